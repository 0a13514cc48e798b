/*
 * Builds Chartboost's and Facebook's Unity player activities with Robolectric under sdk on and sdk
 * off. It checks whether their lifecycle calls reach the stub SDKs and whether the activity
 * finishes itself. The stubs record calls in the static Chartboost.calls and FB.intent, which are
 * reset before every test.
 */
package com.safedk.android.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.unity.CBUnityPlayerActivity;
import com.chartboost.sdk.unity.CBUnityPlayerNativeActivity;
import com.facebook.unity.FB;
import com.facebook.unity.FBUnityPlayerActivity;
import com.safedk.android.Library;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityActivitiesTest {

    @Before
    public void clearCalls() {
        // Static state, so it is reset to keep earlier tests from leaking in.
        Chartboost.calls.clear();
        FB.intent = null;
    }

    @Test
    public void chartboostActivitiesForwardTheLifecycleWhenChartboostIsOn() throws Exception {
        Library.start("com.chartboost", "{\"sdk\":true}");
        // Both Chartboost activity types must behave the same way.
        for (Class<? extends Activity> type : Arrays.asList(CBUnityPlayerActivity.class, CBUnityPlayerNativeActivity.class)) {
            Chartboost.calls.clear();
            // The lifecycle runs create, start, stop and destroy in that order. isFinishing stays
            // false because nothing calls finish.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create().start().stop().destroy();
            assertFalse(controller.get().isFinishing());
            // The recorded order mirrors the lifecycle, and startSession must come right after
            // onStart.
            assertEquals(Arrays.asList("CBPlugin.onCreate", "onStart", "startSession", "onStop", "onDestroy"), Chartboost.calls);
        }
    }

    @Test
    public void chartboostActivitiesRunOnlyTheBaseActivityAndFinishWhenChartboostIsOff() throws Exception {
        Library.start("com.chartboost", "{\"sdk\":false}");
        for (Class<? extends Activity> type : Arrays.asList(CBUnityPlayerActivity.class, CBUnityPlayerNativeActivity.class)) {
            // Only create is run. A blocked activity is expected to call finish from there.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
            assertTrue(controller.get().isFinishing());
            // Destroys the activity so the next type starts without this one still alive.
            controller.destroy();
        }
        // Checked after both types: not even the CBPlugin.onCreate forwarding happened.
        assertTrue(Chartboost.calls.isEmpty());
    }

    @Test
    public void facebookActivityHandsItsIntentToFbOnlyWhenFacebookIsOn() throws Exception {
        Library.start("com.facebook", "{\"sdk\":false}");
        FBUnityPlayerActivity blocked = Robolectric.buildActivity(FBUnityPlayerActivity.class).create().get();
        assertTrue(blocked.isFinishing());
        // A blocked activity never hands its intent over.
        assertNull(FB.intent);

        Library.start("com.facebook", "{\"sdk\":true}");
        FBUnityPlayerActivity allowed = Robolectric.buildActivity(FBUnityPlayerActivity.class).create().get();
        assertFalse(allowed.isFinishing());
        // assertSame requires the activity's own Intent object, not an equal copy.
        assertSame(allowed.getIntent(), FB.intent);
    }
}
