/*
 * Tests FlurryPluginUtils against a Robolectric UnityPlayerActivity created before each test, with
 * toasts switched on. The tests cover reading the app's version name and manifest meta-data,
 * looking up classes by name, manifest checks for activities, receivers and permissions, and
 * toasts for failed checks and log messages. Toasts are posted to the main looper, so each test
 * idles it before reading ShadowToast.
 */
package com.evvivan.u3d.plugins.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlurryPluginUtilsTest {

    @Before
    public void startUnity() {
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        // The flag is static and one test turns it off, so it is set again before every test.
        FlurryPluginUtils.toastEnabled = true;
    }

    @Test
    public void readsTheAppOfTheCurrentUnityActivity() {
        assertEquals("1.2", FlurryPluginUtils.getVersionName());
        assertEquals("example-app", FlurryPluginUtils.getMetaDataString("com.safedk.AppID"));
        // A missing meta-data key gives null, not an empty string.
        assertNull(FlurryPluginUtils.getMetaDataString("no.such.key"));
        assertTrue(FlurryPluginUtils.classExists("com.flurry.android.FlurryAgent"));
        assertFalse(FlurryPluginUtils.classExists("com.flurry.android.NoSuchClass"));
    }

    @Test
    public void declaredComponentsPassAndMissingOnesWarnWithAToast() {
        assertTrue(FlurryPluginUtils.checkActivity("com.tabtale.ttupna.UnityPlayerNativeActivity", true, null));
        assertTrue(FlurryPluginUtils.checkReceiver("com.appsflyer.MultipleInstallBroadcastReceiver", true, null));
        // The camera permission check fails, but with false as its second argument no toast is
        // expected; the null check after idling covers all three calls above.
        assertFalse(FlurryPluginUtils.checkPermission(Manifest.permission.CAMERA, false, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the flag true and "ads" as the reason, the failed check's toast names the activity
        // and ends with that reason; startsWith allows any trailing text.
        assertFalse(FlurryPluginUtils.checkActivity("com.flurry.android.FlurryFullscreenTakeoverActivity", true, "ads"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                "EvviVan-Flurry-Analytics Error: Activity \"com.flurry.android.FlurryFullscreenTakeoverActivity\" is not declared in AndroidManifest.xml, ads."));
    }

    @Test
    public void logMessageToastsUnlessToastsAreOff() {
        FlurryPluginUtils.logMessage("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        FlurryPluginUtils.toastEnabled = false;
        FlurryPluginUtils.logMessage("quiet");
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays 1, since only "hello" was shown and the "quiet" call added no toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
