/*
 * Periodically posts batched stats to a server for a random sample of users. start builds the
 * report URL, then either schedules a task on a single-thread scheduler every reportInterval
 * seconds starting at once, or turns reporting off so collectors stop buffering. Each run drains
 * the due events, wraps them with device metadata, user id and app uid under "report" and POSTs
 * them as JSON. reportToServer makes up to three attempts with pauses of three seconds.
 */
package com.safedk.android;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    static final String EVENTS = "events";
    static final String META_DATA = "metaData";
    static final String TAG = "StatsReporter";
    static final String APP_UID = "appUid";
    /**
     * Counts retries, not attempts: counter runs 0 to 2, giving three attempts.
     */
    static final int MAX_RETRIES = 2;
    static final int RETRY_INTERVAL = 3000;
    static final String USER_ID = "userId";

    static String reportUrl;

    /**
     * Starts true, so events buffered before start runs are kept; only a failed sample roll turns
     * it off.
     */
    static boolean isUserReportingEnabled = true;

    static ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

    public static void start(final DeviceData deviceData, final String userId, final String appUid, int reportInterval, int sampleUsers,
            String baseReportUrl) {

        reportUrl = baseReportUrl + "/api/v1/reports/";

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "Starting report stats events");
                JSONObject jsonObject = new JSONObject();
                JSONObject reportObj = new JSONObject();
                try {
                    reportObj.put(EVENTS, StatsCollector.getInstance().getReportEvents());
                    // Nothing is sent when no events are due; if building the metadata fails, the
                    // report still goes out with the events.
                    if (reportObj.getJSONArray(EVENTS).length() > 0) {
                        try {
                            Logger.d(TAG, "Reporting " + reportObj.getJSONArray(EVENTS).length() + " events");
                            JSONObject metaData = deviceData.toJSON();
                            metaData.put(StatsReporter.USER_ID, userId);
                            metaData.put(StatsReporter.APP_UID, appUid);
                            reportObj.put(META_DATA, metaData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jsonObject.put("report", reportObj);
                        reportToServer(jsonObject);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        };

        // only a sampled share of users (sampleUsers percent) reports
        Random rand = new Random();
        int sampleRoll = rand.nextInt(100);
        // Example: with sampleUsers 25, rolls 0 to 24 report and 25 to 99 do not; 0 disables every
        // user and 100 enables every one.
        if (sampleRoll < sampleUsers) {
            // One scheduler thread means runs never overlap, but retry pauses can delay the next
            // run.
            service.scheduleAtFixedRate(runnable, 0, reportInterval, TimeUnit.SECONDS);
        } else {
            isUserReportingEnabled = false;
        }

    }


    private static void reportToServer(JSONObject report) {
        HttpURLConnection conn = null;

        for (int counter = 0; counter <= MAX_RETRIES; counter++) {
            try {
                Logger.d(TAG, "Reporting to " + reportUrl);
                URL url = new URL(reportUrl);
                byte[] message = report.toString().getBytes();
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // The body length is fixed in advance from the byte count, so the body is streamed
                // rather than buffered.
                conn.setFixedLengthStreamingMode(message.length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message);
                os.flush();
                conn.connect();
                // Only 200 counts as delivered; any other answer is retried like an IO error.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    break;
                }
                throw new IOException("Server answered " + conn.getResponseCode());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Example: a 500 answer throws here and is retried after the pause; the third
                // failure, or a non-retryable error, ends the loop.
                if ((counter < MAX_RETRIES) && (retryRequest(e))) {
                    try {
                        Logger.d(TAG, "Next retry in " + RETRY_INTERVAL + " ms");
                        Thread.sleep(RETRY_INTERVAL);
                    } catch (InterruptedException ie) {
                        Logger.e(TAG, "Thread interrupted while sleeping: ", ie);
                        // Restores the interrupt flag so the scheduler thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                } else {
                    break;
                }
            } finally {
                // Runs on every attempt, including after the break on success.
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
    }

    /**
     * Socket timeouts are InterruptedIOException subclasses, so they are not retried, and neither
     * are unknown hosts.
     */
    private static boolean retryRequest(IOException exception) {
        boolean retry = true;
        if ((exception instanceof InterruptedIOException)
                || (exception instanceof UnknownHostException)
                || (exception instanceof MalformedURLException)) {
            retry = false;
        }
        return retry;
    }


}
