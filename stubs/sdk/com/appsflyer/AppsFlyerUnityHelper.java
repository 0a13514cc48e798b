// Stand-in for AppsFlyer's Unity helper.
package com.appsflyer;

import android.content.Context;

/**
 * Registers no listener, so no conversion data ever reaches the named Unity object.
 */
public class AppsFlyerUnityHelper {

    public static void createConversionDataListener(Context context, String objectName, String methodName) {
        AppsFlyerLib.calls.add("createConversionDataListener " + objectName + "." + methodName);
    }
}
