package com.safedk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartDownloadsKeepsAndAnswersTheConfig() throws Exception {
        SafeDKConfig config = SafeDKConfig.getInstance();
        // The same application object must come back, not a copy or a wrapper.
        assertSame(app, config.getApplicationContext());

        SafeDKToggles flurry = config.getToggles("com.flurry");
        assertTrue(flurry.isSDKEnabled());
        // Flurry is on but its camera switch is off; an SDK object without a camera key would give
        // true here instead.
        assertFalse(flurry.isCameraEnabled());
        assertFalse(config.getToggles("com.appsflyer").isNetworkEnabled());
        assertFalse(config.getToggles("com.chartboost").isSDKEnabled());
        assertTrue(config.getToggles("com.facebook").isSDKEnabled());
        assertEquals(10, config.getSettings().getInt(SafeDKConfig.REPORT_INTERVAL));

        SharedPreferences stored = app.getSharedPreferences("SafeDKToggles", Context.MODE_PRIVATE);
        assertFalse(new SafeDKToggles(stored.getString("com.chartboost", null)).isSDKEnabled());
        // The stored text is exactly the toggles object of the criterion that matched.
        assertEquals("{\"sdk\":true,\"camera\":false}", stored.getString("com.flurry", null));
        assertEquals(10, new JSONObject(stored.getString("settings", null)).getInt(SafeDKConfig.REPORT_INTERVAL));
    }

    @Test
    public void criteriaBoundsIncludeTheirValueAndAnyValueMatches() throws Exception {
        DeviceData device = SafeDKConfig.getInstance().deviceData;
        assertEquals(35, device.androidVersion);
        // lte 35 and gte 35 both match version 35, so bounds are inclusive; gte 36 fails.
        assertTrue(device.isMatchingCriteria(new JSONObject("{\"androidVersion\":{\"operator\":\"lte\",\"values\":[35]}}")));
        assertTrue(device.isMatchingCriteria(new JSONObject("{\"androidVersion\":{\"operator\":\"gte\",\"values\":[35]}}")));
        assertFalse(device.isMatchingCriteria(new JSONObject("{\"androidVersion\":{\"operator\":\"gte\",\"values\":[36]}}")));
        // A values list matches when any one element matches the device.
        assertTrue(device.isMatchingCriteria(new JSONObject("{\"deviceModel\":{\"values\":[\"Pixel\",\"robolectric\"]}}")));
        // Every key in a criterion must match: the model matches, but appVersionCode lte 2 fails,
        // so the whole criterion fails.
        assertFalse(device.isMatchingCriteria(new JSONObject(
                "{\"deviceModel\":{\"values\":[\"robolectric\"]},\"appVersionCode\":{\"operator\":\"lte\",\"values\":[2]}}")));
        // A toggles key places no condition on the device, while a null criterion never matches.
        assertTrue(device.isMatchingCriteria(new JSONObject("{\"toggles\":{\"sdk\":false}}")));
        assertFalse(device.isMatchingCriteria(null));
    }

    @Test
    public void countryIsTheSimsOnAnyPhoneThenTheNetworksOnNonCdmaPhones() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceData device = SafeDKConfig.getInstance().deviceData;
        shadowOf(telephony).setSimCountryIso("fr");
        shadowOf(telephony).setNetworkCountryIso("de");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the SIM country is used and upper-cased, so "fr" becomes "FR".
        assertEquals("FR", device.getCountryFromSim(app));

        shadowOf(telephony).setSimCountryIso("");
        // With an empty SIM country on CDMA the result is null, and the network country is not
        // consulted.
        assertNull(device.getCountryFromSim(app));
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The same empty SIM on a GSM phone falls back to the network country, giving "DE".
        assertEquals("DE", device.getCountryFromSim(app));
    }

    @Test
    public void downloadReportsAnErrorForAnUnknownAppAndAFailureWithoutAServer() throws Exception {
        // The handler is an anonymous class and needs an effectively final holder; each
        // synchronous run overwrites it, so every assertion sees only the latest outcome.
        final AtomicReference<String> outcome = new AtomicReference<String>();
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void success(HashMap<String, SafeDKToggles> toggles, boolean isAlive, boolean isUserActive,
                    boolean showDebugMsgs, JSONObject settings) {
                outcome.set("success");
            }

            @Override
            public void error(String message) {
                outcome.set("error");
            }

            @Override
            public void failure(String message) {
                outcome.set("failure");
            }
        };
        // The unknown app id gets a non-200 answer (error), port 1 refuses the connection
        // (failure), and a null URL fails before any connection is made (failure).
        new ConfigDownload(handler, SERVER + "/apps/cfg/no-such-app").run();
        assertEquals("error", outcome.get());
        new ConfigDownload(handler, "http://127.0.0.1:1/apps/cfg/example-app").run();
        assertEquals("failure", outcome.get());
        new ConfigDownload(handler, null).run();
        assertEquals("failure", outcome.get());
        new ConfigDownload(handler, SERVER + "/apps/cfg/example-app").run();
        assertEquals("success", outcome.get());
    }
}
