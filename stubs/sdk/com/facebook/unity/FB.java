// Stand-in for the Facebook Unity plug-in: it keeps the intent it is handed.
package com.facebook.unity;

import android.content.Intent;

public class FB {

    public static Intent intent;

    public static void SetIntent(Intent intent) {
        FB.intent = intent;
    }
}
