/*
 * Holds the app's monitoring configuration: per-SDK toggles, alive/active/debug flags and a JSON
 * settings object. The single instance first loads the last saved values from the "SafeDKToggles"
 * preferences file, reads the app id and URL prefixes from manifest metadata, and starts a
 * device-counter thread. init then downloads fresh configuration on a background thread, and a
 * ResponseHandler applies and saves it. The first caller of getToggles may block for up to 2000 ms
 * waiting for that download, coordinated through the instance's monitor and completedDownloads.
 * Toggles already handed out to an SDK are not replaced in memory by a later download.
 */
package com.safedk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App specific configuration.
 */
public class SafeDKConfig {

    private static final String MANIFEST_APP_ID = "com.safedk.AppID";
    private static final String MANIFEST_PREFIX = "com.safedk.ConfigPrefix";
    private static final String SHOW_DEBUG_MSGS = "showDebugMsgs";
    private static final String TAG = "SafeDKConfig";
    private static final String DOWNLOAD_TIME_KEY = "lastDownloadTime";
    /**
     * On and off the UI thread the wait is the same 2000 ms, so shouldWaitForDownload returns 2000
     * on either branch.
     */
    private static final int WAIT_FOR_DOWNLOAD_ON_UI_THREAD_TIME_MS = 2000;
    private static final int WAIT_FOR_DOWNLOAD_DEFAULT_TIME_MS = 2000;
    /**
     * With a period of 0, the "recent" test in shouldWaitForDownload (now - lastDownloadTime < 0)
     * only passes if the clock has gone back.
     */
    private static final long RECENT_CONFIGURATION_PERIOD = 0;
    private static final String IS_SAFEDK_ALIVE = "isAlive";
    private static final String IS_USER_ACTIVE = "isActive";
    static final String REPORT_INTERVAL = "statsReportInterval";
    private static final String DEFAULT_API_URL = "https://api.safedk.com";
    private static final String MANIFEST_API_PREFIX = "com.safedk.APIPrefix";
    private static final String SETTINGS = "settings";
    private static final String DEFAULT_CONFIG_URL = "https://config.safedk.com/";
    private static final String USER_UUID_KEY = "userUUID";
    /**
     * Evaluates to 300 and is passed as the report interval to StatsReporter when settings lack
     * statsReportInterval.
     */
    static final int DEFAULT_REPORT_INTERVAL = 60 * 5;
    static final String SAMPLE_USERS_PERC = "sampleUsersPercent";
    static final String SAMPLE_REQUESTS_PERC = "sampleRequetsPercent";


    /**
     * These statics are filled by setConfigURL during construction; if package lookup fails they
     * keep their previous values (null, 0 or false on first use).
     */
    private static String appUUID;
    private static String apiURL;
    private static String basePrefixURL;
    private static int appVersion;
    private static boolean debuggable;

    private static Context context;
    private long lastDownloadTime;

    private static String configURL;
    /**
     * Keyed by SDK name; filled from preferences at startup, by downloads through setToggles, and
     * with defaults in getLatestToggles.
     */
    private HashMap<String, SafeDKToggles> toggles = new HashMap<String, SafeDKToggles>();
    /**
     * SDK names whose toggles were already returned; setToggles skips these so an SDK keeps the
     * object it first received.
     */
    private HashSet<String> isConfigUsed = new HashSet<String>();
    /**
     * Counts finished download attempts (success, error or failure); zero means callers of
     * getLatestToggles may still wait.
     */
    private int completedDownloads = 0;
    private String userId = null;
    private String appUid = null;
    private JSONObject settings = new JSONObject();
    /**
     * Cached on first use by getRequestsSample, so a later settings download does not change it.
     */
    Integer sampleRequests = null;

    private static SafeDKConfig instance = null;

    /**
     * Cleared by the first getLatestToggles call, so only that call can wait for the download.
     */
    private boolean shouldWait = true;
    private boolean isActive = true;
    private boolean isAlive = true;
    private boolean showDebugMsgs = false;
    private String androidId;
    DeviceData deviceData = null;

    private SafeDKConfig(final Context context) {

        SafeDKConfig.context = context;

        deviceData = new DeviceData(context);

        SharedPreferences prefs = context.getSharedPreferences("SafeDKToggles", Context.MODE_PRIVATE);

        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // These two keys in the shared preferences file belong to DeviceCounter and must not
            // be parsed as toggles.
            if (entry.getKey().equals(DeviceCounter.LAST_REPORT) || entry.getKey().equals(DeviceCounter.LAST_VERSION)) {
                continue;   //special values, not SDK toggles
            } else if (entry.getKey().equals(DOWNLOAD_TIME_KEY)) {
                lastDownloadTime = prefs.getLong(DOWNLOAD_TIME_KEY, 0);
            } else if (entry.getKey().equals(USER_UUID_KEY)) {
                userId = prefs.getString(USER_UUID_KEY, null);
            } else if (entry.getKey().equals(IS_SAFEDK_ALIVE)) {
                isAlive = prefs.getBoolean(IS_SAFEDK_ALIVE, true);
            } else if (entry.getKey().equals(IS_USER_ACTIVE)) {
                isActive = prefs.getBoolean(IS_USER_ACTIVE, true);
            } else if (entry.getKey().equals(SHOW_DEBUG_MSGS)) {
                showDebugMsgs = prefs.getBoolean(SHOW_DEBUG_MSGS, false);
            } else if (entry.getKey().equals(SETTINGS)) {
                try {
                    settings = new JSONObject(prefs.getString(SETTINGS, "{}"));
                } catch (JSONException e) {
                    settings = new JSONObject();
                    e.printStackTrace();
                }
            } else {
                //not a special value, we expect it to be an SDK
                try {
                    // Every key not matched above is treated as an SDK name whose value is a
                    // serialized toggles string; a non-string or unparsable value is logged and
                    // skipped.
                    toggles.put(entry.getKey(), new SafeDKToggles((String) entry.getValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (userId == null) {
            createUserId(prefs);
        }
        // Must run before DeviceCounter is created, because it fills apiURL, appUUID, appVersion
        // and debuggable, which are passed to it.
        setConfigURL(context);
        new Thread(new DeviceCounter(apiURL, appUUID, appVersion, debuggable, prefs)).start();
    }

    private void setConfigURL(Context context) {
        ApplicationInfo ai;
        PackageInfo pi;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "Bad URL; won't update toggles");
            return;
        }

        debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // appUUID and appUid come from the same metadata key; appUid is used for the config URL
        // and the stats reporter.
        appUUID = ai.metaData.getString(MANIFEST_APP_ID);
        apiURL = ai.metaData.getString(MANIFEST_API_PREFIX, DEFAULT_API_URL);
        appVersion = pi.versionCode;
        appUid = ai.metaData.getString(MANIFEST_APP_ID);
        basePrefixURL = ai.metaData.getString(MANIFEST_PREFIX);
        if (basePrefixURL == null) {
            basePrefixURL = DEFAULT_CONFIG_URL;
            configURL = DEFAULT_CONFIG_URL + appUid;
        } else {
            // Ensures exactly one separator before the path, e.g. prefix "base" becomes "base/"
            // and then "base/apps/cfg/" followed by the app id.
            if (!basePrefixURL.endsWith(File.separator)) {
                basePrefixURL += File.separator;
            }
            configURL = basePrefixURL + "apps/cfg/" + appUid;
        }
    }

    private void createUserId(final SharedPreferences prefs) {
        // Random UUID created once per install; commit writes it synchronously so the
        // constructor's later reads see it.
        userId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_UUID_KEY, userId);
        editor.commit();
    }

    /**
     * Lazily creates the one instance; later calls return it and ignore their context argument.
     * getInstance returns null until this has run.
     */
    public static SafeDKConfig createInstance(final Context context) {
        if (instance == null) {
            instance = new SafeDKConfig(context);
        }
        return instance;
    }

    public static SafeDKConfig getInstance() {
        return instance;
    }

    public boolean shouldMonitorRequest() {
        // nextInt(100) yields 0 to 99, so a sample of 25 passes for 0 to 24 (about 25% of
        // requests); 100 passes all and 0 none.
        int num = new Random().nextInt(100);
        return num < getRequestsSample();
    }

    public int getRequestsSample() {
        if (sampleRequests == null) {
            // optInt falls back to 100 when the key is missing or not numeric.
            sampleRequests = settings.optInt(SAMPLE_REQUESTS_PERC, 100);
        }
        return sampleRequests.intValue();
    }

    private synchronized void setToggles(final HashMap<String, SafeDKToggles> newToggles) {
        for (String key : newToggles.keySet()) {
            if (!isConfigUsed.contains(key)) {
                // Only SDKs that have not yet read their toggles get the downloaded object; others
                // keep the old one and the skip is logged.
                toggles.put(key, newToggles.get(key));
            } else {
                Logger.d(TAG, "Not updating toggles for " + key);
            }
        }
    }

    public SafeDKToggles getToggles(final String sdkName) {
        // When the config is dead or the user inactive, a fresh default object is returned without
        // being stored or marking the SDK as used.
        if (isAlive && isActive) {
            return getLatestToggles(sdkName);
        } else {
            return new SafeDKToggles();
        }
    }

    public JSONObject getSettings() {
        return settings;
    }

    public String getAllToggles() {
        StringBuilder str = new StringBuilder();
        // Joins each SDK's toggles string with a trailing newline; the order follows the hash map,
        // not insertion.
        for (SafeDKToggles value : toggles.values()) {
            str.append(value.getToggles());
            str.append("\n");
        }
        return str.toString();
    }

    public void firstInit() {

        Logger.d(TAG, "Initializing SafeDK, url: " + configURL);
        Logger.d(TAG, "Downloading configuration");
        final ResponseHandler handler = new ResponseHandler() {
            @Override
            public void success(final HashMap<String, SafeDKToggles> newToggles,
                                final boolean isAlive,
                                final boolean isUserActive,
                                final boolean showDebugMsgs,
                                final JSONObject settings) {
                Logger.d(TAG, "Configuration download succeeded");
                // Set before updateConfigData so the saved lastDownloadTime is this download's
                // time.
                lastDownloadTime = System.currentTimeMillis();
                updateConfigData(newToggles, isAlive, isUserActive, showDebugMsgs, settings);
                complete();
            }

            @Override
            public void error(final String message) {
                Logger.e(TAG, "Config download error: " + message);
                complete();
            }

            @Override
            public void failure(final String message) {
                Logger.e(TAG, "Config download failed: " + message);
                complete();
            }

            // Runs after success, error and failure alike. The first completion starts the
            // reporter exactly once, and the increment, under the lock, wakes threads waiting in
            // getLatestToggles.
            public void complete() {
                Logger.d(TAG, "Configuration download completed");
                if (completedDownloads == 0) {
                    startReporterThread();
                }
                synchronized (SafeDKConfig.this) {
                    completedDownloads++;
                    SafeDKConfig.this.notifyAll();
                }
            }
        };
        new Thread(new ConfigDownload(handler, configURL)).start();
        // Read after the download thread is started, so getAdvertisingIdInfo returns null until
        // firstInit has run.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void startReporterThread() {
        // After a successful download these read the new settings; after an error or failure they
        // read the settings loaded from preferences.
        int reportInterval = getSettings().optInt(REPORT_INTERVAL, DEFAULT_REPORT_INTERVAL);
        int sampleUsers = getSettings().optInt(SAMPLE_USERS_PERC, 100);
        StatsReporter.start(deviceData, getUserId(), appUid, reportInterval, sampleUsers, apiURL);
    }

    private void updateConfigData(final HashMap<String, SafeDKToggles> newToggles,
                                  final boolean isAlive,
                                  final boolean isActive,
                                  final boolean showDebugMsgs,
                                  final JSONObject settings) {
        // Applies the toggles first, then the flags and settings, then persists all of them.
        setToggles(newToggles);
        this.isActive = isActive;
        this.isAlive = isAlive;
        this.showDebugMsgs = showDebugMsgs;
        this.settings = settings;
        // The full newToggles map is saved, including SDKs skipped in memory, so the next process
        // start loads the downloaded values for them.
        updateSharedPreferences(newToggles, isAlive, isActive, showDebugMsgs, settings);
    }

    private void updateSharedPreferences(final HashMap<String, SafeDKToggles> newToggles,
                                         final boolean isAlive,
                                         final boolean isActive,
                                         final boolean showDebugMsgs,
                                         final JSONObject settings) {
        SharedPreferences prefs = context.getSharedPreferences("SafeDKToggles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Each key is overwritten; SDK keys absent from this download keep their old saved value.
        for (String sdk : newToggles.keySet()) {
            SafeDKToggles t = newToggles.get(sdk);
            editor.putString(sdk, t.getToggles());
        }
        editor.putBoolean(IS_SAFEDK_ALIVE, isAlive);
        editor.putBoolean(IS_USER_ACTIVE, isActive);
        editor.putLong(DOWNLOAD_TIME_KEY, lastDownloadTime);
        editor.putBoolean(SHOW_DEBUG_MSGS, showDebugMsgs);
        editor.putString(SETTINGS, settings.toString());
        editor.commit();
    }

    public String getAdvertisingIdInfo() {
        return androidId;
    }

    /**
     * Synchronized and polling with wait(100), so each pass releases the monitor and rechecks
     * completedDownloads at least every 100 ms until the first download completes or timeToWait
     * runs out.
     */
    private synchronized SafeDKToggles getLatestToggles(final String sdkName) {
        // With no network there is no waiting, and the SDK gets whatever toggles were loaded from
        // preferences or a default.
        if (completedDownloads == 0 && isNetworkConnected()) {
            final long timeToWait = shouldWaitForDownload();
            if (timeToWait != 0) {
                long startTime = System.currentTimeMillis();

                // Example: called at time t, if the download completes at t+700, complete() calls
                // notifyAll and the loop exits; if nothing completes by t+2000 the loop ends on
                // time.
                while (completedDownloads == 0 && System.currentTimeMillis() - startTime < timeToWait) {
                    try {
                        Logger.d(TAG, sdkName + ": " + "waiting for configuration download" + ".......");
                        wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Cleared whether or not a wait happened, so shouldWaitForDownload returns 0 for every
        // later call.
        shouldWait = false;

        if (!toggles.containsKey(sdkName)) {
            // A default object is stored here and, once marked used below, a later download will
            // not replace it.
            toggles.put(sdkName, new SafeDKToggles());
        }
        if (!isConfigUsed.contains(sdkName)) {
            Logger.d(TAG, "Marking " + sdkName + " as used");
            isConfigUsed.add(sdkName);
        }
        return toggles.get(sdkName);
    }

    private long shouldWaitForDownload() {

        long result = 0;
        // Returns 0 (no wait) once shouldWait has been cleared, otherwise the wait length chosen
        // by the thread type.
        if (shouldWait) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastDownloadTime < SafeDKConfig.RECENT_CONFIGURATION_PERIOD) {
                Logger.d(TAG, "Configuration is recent, don't wait for new configuration");
            } else {
                if (isRunningOnUiThread()) {
                    result = SafeDKConfig.WAIT_FOR_DOWNLOAD_ON_UI_THREAD_TIME_MS;
                } else {
                    result = SafeDKConfig.WAIT_FOR_DOWNLOAD_DEFAULT_TIME_MS;
                }
            }
        }
        return result;
    }

    private boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Set to true before the check, so if the permission check throws SecurityException
            // the method still reports connected and callers may wait.
            result = true;
            try {
                if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected()) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (SecurityException e) {
                Logger.d(TAG, "App does not hold permission to check network state");
            }
        }
        return result;
    }

    private boolean isRunningOnUiThread() {
        // True only on the thread that owns the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public String getUserId() {
        return userId;
    }

    public void init() {
        if (!isAlive) {
            Logger.d(TAG, "SafeDK is disabled.");
            // Counting a completion here means getLatestToggles never waits, and no download or
            // reporter thread is started.
            completedDownloads++;
        } else {
            firstInit();
        }
    }

    public Context getApplicationContext() {
        return context;
    }

    public boolean isDebug() {
        return showDebugMsgs;
    }
}
