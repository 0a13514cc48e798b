/*
 * Defines an AspectJ singleton aspect for FBUnityPlayerActivity. Its inter-type methods route the
 * activity's _onCreate call into the superclass onCreate through a super-dispatch accessor on the
 * activity. A privileged accessor exposes the isSDKEnabled check, which reads the "com.facebook"
 * toggles from SafeDKConfig and, when the SDK is blocked in debug mode, posts a Toast. The single
 * instance is built in the static initializer; if that throws, the cause is kept and aspectOf
 * reports it inside NoAspectBoundException.
 */
package com.safedk.android.aspects;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.unity.FBUnityPlayerActivity;
import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

/**
 * This class is an aspect for the Facebook Unity activity, which calls it directly
 */
@ajcPrivileged
@Aspect
public class Facebook {

    private static final String TAG = "Facebook";

    private static final String SDK_PACKAGE_NAME = "com.facebook";

    // runs the base Activity.onCreate, bypassing the SDK's override
    public static void ajc$interMethod$com_safedk_android_aspects_Facebook$com_facebook_unity_FBUnityPlayerActivity$_onCreate(FBUnityPlayerActivity activity,
                                                                                                                               Bundle bundle) {
        activity.ajc$superDispatch$com_facebook_unity_FBUnityPlayerActivity$onCreate(bundle);
    }

    public static void ajc$interMethodDispatch1$com_safedk_android_aspects_Facebook$com_facebook_unity_FBUnityPlayerActivity$_onCreate(FBUnityPlayerActivity activity,
                                                                                                                                        Bundle bundle) {
        // Calls the dispatch method woven into the activity, which in turn reaches the _onCreate
        // inter-type method above.
        activity.ajc$interMethodDispatch2$com_safedk_android_aspects_Facebook$_onCreate(bundle);
    }

    //region Safe
    private static boolean isSDKEnabled() {

        // With no SafeDKConfig yet the SDK counts as enabled, so Facebook runs normally before the
        // library starts.
        boolean isEnabled = true;

        //use the SDK toggle from the SafeDK config when it is available
        if (SafeDKConfig.getInstance() != null) {
            isEnabled = SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
        }

        Logger.d(TAG, "Master enabled = " + isEnabled);

        // isEnabled can be false only after the toggle lookup above ran on an existing instance,
        // so the debug check runs only in that case.
        if (!isEnabled && SafeDKConfig.getInstance().isDebug()) {
            // Toast needs a looper thread; posting to the main looper lets this check be called
            // from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), "SDK 'Facebook' blocked by SafeDK", Toast.LENGTH_SHORT).show();
                }
            });
        }

        return isEnabled;
    }

    public static boolean ajc$privMethod$com_safedk_android_aspects_Facebook$com_safedk_android_aspects_Facebook$isSDKEnabled() {
        return isSDKEnabled();
    }

    //endregion

    public static final Facebook aspectOf() {
        // A null instance means the static initializer failed; the stored cause is passed along
        // for diagnosis.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_safedk_android_aspects_Facebook", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static Facebook ajc$perSingletonInstance = null;

    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable t) {
            ajc$initFailureCause = t;
        }
    }

    private static void ajc$postClinit() {
        Facebook.ajc$perSingletonInstance = new Facebook();
    }
}
