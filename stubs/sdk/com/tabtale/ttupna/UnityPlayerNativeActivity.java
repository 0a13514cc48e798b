// Stand-in for the game's launcher activity, whose lifecycle the library times during launch.
package com.tabtale.ttupna;

import android.os.Bundle;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerNativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
