/*
 * Checks that calls into SDK packages switched off by Library.start are skipped and give default
 * results (null, false, an empty string), while calls into switched-on packages run. The stub SDKs
 * write each call into static lists, so an empty list shows that a method body never ran. A toast
 * for a blocked call is shown only when debug messages are enabled.
 */
package com.safedk.android.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.unity.CBPlugin;
import com.flurry.android.FlurryAgent;
import com.safedk.android.Library;
import com.sec.android.iap.lib.helper.SamsungIapHelper;

import org.fmod.FMODAudioDevice;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkSwitchTest {

    private static final String OFF = "{\"sdk\":false}";

    @Before
    public void clearCalls() {
        // The lists are static and outlive a single test, so they are emptied before each one.
        FlurryAgent.calls.clear();
        AppsFlyerLib.calls.clear();
    }

    @Test
    public void callsIntoSwitchedOffSdksAreSkippedWithDefaultResults() throws Exception {
        // Six packages are configured, each one OFF.
        Library.start("com.flurry", OFF, "org.fmod", OFF, "com.chartboost", OFF, "com.appsflyer", OFF,
                "com.amazon.inapp.purchasing", OFF, "com.sec.android.iap", OFF);

        FlurryAgent.setUserId("user-1");
        AppsFlyerLib.setAppsFlyerKey("key");
        CBPlugin.cacheInterstitial("Home");

        assertTrue(FlurryAgent.calls.isEmpty());
        assertTrue(AppsFlyerLib.calls.isEmpty());
        // False here either because caching was skipped or because the query itself was answered
        // with a default.
        assertFalse(CBPlugin.hasCachedInterstitial("Home"));
        // The stub always returns its instance, so null can only come from the block.
        assertNull(com.chartboost.sdk.Chartboost.sharedChartboost());
        // A plain Java constructor expression never yields null, so this shows that creating the
        // object is intercepted as well.
        assertNull(new FMODAudioDevice());
        // The stub returns a random UUID, so an empty string means the blocked default was
        // returned.
        assertEquals("", PurchasingManager.initiateGetUserIdRequest());
        // The getter gives null even though FAILED was passed in, so getters on blocked classes
        // are skipped too.
        assertNull(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null).getPurchaseRequestStatus());
        assertNull(SamsungIapHelper.getInstance(RuntimeEnvironment.getApplication(), 0));
    }

    @Test
    public void callsIntoSwitchedOnSdksProceed() throws Exception {
        // Only com.flurry has a config. AppsFlyer, Chartboost, FMOD, Amazon and Samsung are called
        // without one and are expected to run.
        Library.start("com.flurry", "{\"sdk\":true}");

        FlurryAgent.setUserId("user-1");
        AppsFlyerLib.setAppsFlyerKey("key");
        CBPlugin.cacheInterstitial("Home");
        FMODAudioDevice device = new FMODAudioDevice();
        // start is expected to run, leaving the device reporting isRunning as true.
        device.start();

        assertEquals("setUserId user-1", FlurryAgent.calls.get(0));
        assertEquals("setAppsFlyerKey key", AppsFlyerLib.calls.get(0));
        assertTrue(CBPlugin.hasCachedInterstitial("Home"));
        assertTrue(device.isRunning());
        assertEquals(PurchaseResponse.PurchaseRequestStatus.FAILED,
                new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null).getPurchaseRequestStatus());
        assertNotNull(SamsungIapHelper.getInstance(RuntimeEnvironment.getApplication(), 0));
    }

    @Test
    public void blockedCallShowsToastOnlyInDebugMode() throws Exception {
        Library.start("com.flurry", OFF);
        FlurryAgent.onPageView();
        // The toast is posted to the main thread, so the looper is run before its text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The extra "showDebugMsgs", true pair turns debug messages on for this start.
        Library.start("com.flurry", OFF, "showDebugMsgs", true);
        FlurryAgent.onPageView();
        shadowOf(Looper.getMainLooper()).idle();
        // The message names the SDK as 'Flurry' rather than by its package.
        assertEquals("SDK 'Flurry' blocked by SafeDK", ShadowToast.getTextOfLatestToast());
        // Debug mode only adds the toast; the call itself is still blocked.
        assertTrue(FlurryAgent.calls.isEmpty());
    }
}
