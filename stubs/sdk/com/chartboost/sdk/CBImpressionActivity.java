// Stand-in for Chartboost's ad activity, with the dispatch members that the Chartboost aspect calls.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike the SDK's activity, it shows no ad: its onCreate and onDestroy only record themselves in
 * Chartboost.calls.
 */
public class CBImpressionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chartboost.calls.add("CBImpressionActivity.onCreate");
    }

    @Override
    protected void onDestroy() {
        Chartboost.calls.add("CBImpressionActivity.onDestroy");
        super.onDestroy();
    }

    public void ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(Bundle bundle) {
        com.safedk.android.aspects.Chartboost.ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onCreate(this,
                bundle);
    }

    public void ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onDestroy() {
        com.safedk.android.aspects.Chartboost.ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_CBImpressionActivity$_onDestroy(this);
    }

    public void ajc$superDispatch$com_chartboost_sdk_CBImpressionActivity$onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void ajc$superDispatch$com_chartboost_sdk_CBImpressionActivity$onDestroy() {
        super.onDestroy();
    }
}
