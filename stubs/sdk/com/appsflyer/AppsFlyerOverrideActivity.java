// Stand-in for AppsFlyer's Unity activity, with the dispatch member that the AppsFlyer aspect calls.
package com.appsflyer;

import android.app.Activity;
import android.os.Bundle;

public class AppsFlyerOverrideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsFlyerLib.calls.add("AppsFlyerOverrideActivity.onCreate");
    }

    public void ajc$superDispatch$com_appsflyer_AppsFlyerOverrideActivity$onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
