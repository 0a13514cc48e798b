/*
 * Unity player activity whose creation is gated by a SafeDK Facebook aspect. If the aspect reports
 * the SDK disabled, onCreate hands creation to the aspect and finishes; otherwise it runs the
 * normal Unity onCreate and passes the launch intent to FB. Later intents are forwarded to FB as
 * well. The two public dispatch methods give the aspect entry points to this class's onCreate
 * handling and to the superclass onCreate.
 */
package com.facebook.unity;

import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.Logger;
import com.safedk.android.aspects.Facebook;
import com.unity3d.player.UnityPlayerActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Deprecated
public class FBUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * Description of onCreate, built once in the static initializer, whose signature text is
     * logged on each creation.
     */
    private static final JoinPoint.StaticPart onCreateJoinPoint;

    static {
        Factory factory = new Factory("<Unknown>", FBUnityPlayerActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.facebook.unity.FBUnityPlayerActivity", "android.os.Bundle",
                "savedInstanceState", "", "void"), 0);
    }

    // Called by the SafeDK Facebook aspect
    public void ajc$interMethodDispatch2$com_safedk_android_aspects_Facebook$_onCreate(Bundle bundle) {
        Facebook.ajc$interMethod$com_safedk_android_aspects_Facebook$com_facebook_unity_FBUnityPlayerActivity$_onCreate(this,
                bundle);
    }

    // Lets the SafeDK Facebook aspect reach the superclass onCreate
    public void ajc$superDispatch$com_facebook_unity_FBUnityPlayerActivity$onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the aspect instance; throws if it is not available
        Facebook.aspectOf();
        Logger.d("Facebook", onCreateJoinPoint.getSignature().toString());
        if (!Facebook.ajc$privMethod$com_safedk_android_aspects_Facebook$com_safedk_android_aspects_Facebook$isSDKEnabled())
        {
            Facebook.ajc$interMethodDispatch1$com_safedk_android_aspects_Facebook$com_facebook_unity_FBUnityPlayerActivity$_onCreate(this, savedInstanceState);
            // On this branch the method never calls super.onCreate itself, and the activity closes
            // right after the aspect's handler returns.
            finish();
        }
        else {
            super.onCreate(savedInstanceState);
            // FB receives the intent only after Unity's onCreate has completed.
            FB.SetIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent (Intent intent)
    {
        // Each intent delivered to the running activity is forwarded to FB after the superclass
        // has handled it.
        super.onNewIntent(intent);
        FB.SetIntent(intent);
    }
}
