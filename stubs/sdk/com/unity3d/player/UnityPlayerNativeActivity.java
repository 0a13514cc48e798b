// Stand-in for the Unity engine's native player activity: it only makes itself the current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set directly, and no UnityPlayer or view is made, unlike Unity.
        UnityPlayer.currentActivity = this;
    }
}
