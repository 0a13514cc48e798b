// Stand-in for Chartboost's Unity proxy activity, with the dispatch members that the Chartboost aspect calls.
package com.chartboost.sdk.unity;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

public class CBUnityPlayerProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chartboost.calls.add("CBUnityPlayerProxyActivity.onCreate");
    }

    public void ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(Bundle bundle) {
        com.safedk.android.aspects.Chartboost.ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerProxyActivity$_onCreate(this,
                bundle);
    }

    public void ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerProxyActivity$onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
