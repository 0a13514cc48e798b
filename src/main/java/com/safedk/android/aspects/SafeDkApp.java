/*
 * Hooks application startup to set up the library and to mark launch phases in StartTimeStats.
 * Before the body of any Application subclass's onCreate runs, it marks the Application launch
 * phase as active and creates and initialises the SafeDKConfig singleton that NotificationsAspect
 * reads. When onCreate ends, the phase is cleared. A second set of advices marks the
 * launcher-activity phase as active before UnityPlayerNativeActivity.onCreate. That phase is
 * cleared after the activity's onStart and again before its onDestroy.
 */
package com.safedk.android.aspects;

import android.app.Application;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@ajcPrivileged
@Aspect
public class SafeDkApp {

    private static final String TAG = SafeDkApp.class.getSimpleName();

    /**
     * Intercept the host app's Application "onCreate".
     */
    @Pointcut("execution(void android.app.Application+.onCreate()) && this(application)")
    public void ApplicationOnCreate(Application application) {
    }

    /**
     * Starts the launch and the library before the app's own onCreate body runs.
     */
    @Before("ApplicationOnCreate(application)")
    public void beforeApplicationOnCreate(final Application application, final JoinPoint.StaticPart thisJoinPointStaticPart){
        Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
        // The launch flag is set before the config is created, so setup time falls inside the
        // Application launch phase.
        StartTimeStats.getInstance().setLaunching(true, StartTimeStats.LaunchStatus.Application);
        // createInstance must come before init. Once this line has run, the other aspects find a
        // config instance instead of falling back to their defaults.
        SafeDKConfig.createInstance(application).init();
    }

    @After("ApplicationOnCreate(application)")
    public void afterApplicationOnCreate(final Application application, final JoinPoint.StaticPart thisJoinPointStaticPart){
        Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.Application);
    }

    /**
     * Intercept TabTale Unity player "onCreate".
     */
    @Pointcut("execution(void com.tabtale.ttupna.UnityPlayerNativeActivity.onCreate(android.os.Bundle))")
    public void UnityPlayerNativeActivityOnCreate() {
    }

    /**
     * Opens the launcher-activity phase before the activity's own onCreate body runs.
     */
    @Before("UnityPlayerNativeActivityOnCreate()")
    public void beforeUnityPlayerNativeActivityOnCreate(final JoinPoint.StaticPart thisJoinPointStaticPart){
        Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
        StartTimeStats.getInstance().setLaunching(true, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    /**
     * Intercept TabTale Unity player "onStart".
     */
    @Pointcut("execution(void com.tabtale.ttupna.UnityPlayerNativeActivity.onStart())")
    public void UnityPlayerNativeActivityOnStart() {
    }

    /**
     * Runs after onStart returns or throws, ending the launcher-activity phase.
     */
    @After("UnityPlayerNativeActivityOnStart()")
    public void afterUnityPlayerNativeActivityOnStart(final JoinPoint.StaticPart thisJoinPointStaticPart){
        Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    /**
     * Intercept TabTale Unity player "onDestroy".
     */
    @Pointcut("execution(void com.tabtale.ttupna.UnityPlayerNativeActivity.onDestroy())")
    public void UnityPlayerNativeActivityOnDestroy() {
    }

    /**
     * Ends the same phase again before destruction, which also covers an activity destroyed before
     * onStart completes.
     */
    @Before("UnityPlayerNativeActivityOnDestroy()")
    public void beforeUnityPlayerNativeActivityOnDestroy(final JoinPoint.StaticPart thisJoinPointStaticPart){
        Logger.d(TAG, thisJoinPointStaticPart.getSignature().toString());
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }
}
