/*
 * Adapts the Unity player activity so that the Chartboost SDK sees each lifecycle step. onStart
 * and onStop call the shared Chartboost instance directly, while onCreate and onDestroy hand off
 * to static advice methods. Each advice method logs the join point signature and asks the SafeDK
 * Chartboost aspect whether the SDK is enabled. It then runs either the private body method or the
 * aspect's own dispatch method for that callback.
 */
package com.chartboost.sdk.unity;

import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.safedk.android.Logger;
import com.unity3d.player.UnityPlayerActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Wrapper around the UnityPlayerActivity class that forwards the activity lifecycle
 * events to the Chartboost SDK.
 * onCreate and onDestroy are routed through the SafeDK Chartboost aspect, which skips
 * the SDK calls when the SDK is disabled.
 */
public class CBUnityPlayerActivity extends UnityPlayerActivity {

	private static JoinPoint.StaticPart onCreateJoinPoint = null;
	private static JoinPoint.StaticPart onDestroyJoinPoint = null;

	static {
		// Filling both join point fields in the static initializer means they are set before any
		// lifecycle callback passes them to an advice method, which reads them on its first line.
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("<Unknown>", CBUnityPlayerActivity.class);
		// The string arguments give, in order, the modifiers, method name, declaring type,
		// parameter types, parameter names, exception types and return type of the described
		// method.
		onCreateJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreate", "com.chartboost.sdk.unity.CBUnityPlayerActivity",
				"android.os.Bundle", "savedInstance", "", "void"), 0);
		onDestroyJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onDestroy", "com.chartboost.sdk.unity.CBUnityPlayerActivity", "", "", "",
				"void"), 0);
	}

	/**
	 * super.onCreate runs first, so CBPlugin is handed an activity whose platform setup has
	 * already been done.
	 */
	private void onCreateBody(Bundle savedInstance) {
		super.onCreate(savedInstance);
		CBPlugin.onCreate(this);
	}

	/**
	 * This is the reverse order of onCreateBody: Chartboost lets go of the activity before the
	 * Unity player is torn down.
	 */
	private void onDestroyBody() {
		Chartboost.sharedChartboost().onDestroy(this);
		super.onDestroy();
	}

	public void ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onCreate(Bundle bundle) {
		com.safedk.android.aspects.Chartboost.ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onCreate(this,
				bundle);
	}

	public void ajc$interMethodDispatch2$com_safedk_android_aspects_Chartboost$_onDestroy() {
		com.safedk.android.aspects.Chartboost.ajc$interMethod$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onDestroy(this);
	}

	public void ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerActivity$onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public void ajc$superDispatch$com_chartboost_sdk_unity_CBUnityPlayerActivity$onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		onCreateAdvice(this, savedInstance, com.safedk.android.aspects.Chartboost.aspectOf(), savedInstance, this, null,
				onCreateJoinPoint);
	}

	@Override
	public void onDestroy() {
		onDestroyAdvice(this, com.safedk.android.aspects.Chartboost.aspectOf(), this, null, onDestroyJoinPoint);
	}

	private static void onCreateAdvice(CBUnityPlayerActivity self, Bundle savedInstance,
			com.safedk.android.aspects.Chartboost aspect, Bundle targetBundle, CBUnityPlayerActivity target,
			AroundClosure closure, JoinPoint.StaticPart joinPoint) {
		Logger.d("Chartboost", joinPoint.getSignature().toString());

		// The enabled check is made on every call, so each create or destroy event can take a
		// different branch.
		if (com.safedk.android.aspects.Chartboost.ajc$privMethod$com_safedk_android_aspects_Chartboost$com_safedk_android_aspects_Chartboost$isSDKEnabled()) {
			target.onCreateBody(targetBundle);
		} else {
			// When the SDK is disabled, the aspect's dispatch method gets the activity and bundle
			// instead of onCreateBody, and the activity is then asked to finish right after
			// creation.
			com.safedk.android.aspects.Chartboost.ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onCreate(target,
					targetBundle);
			target.finish();
		}
	}

	private static void onDestroyAdvice(CBUnityPlayerActivity self,
			com.safedk.android.aspects.Chartboost aspect, CBUnityPlayerActivity target,
			AroundClosure closure, JoinPoint.StaticPart joinPoint) {
		Logger.d("Chartboost", joinPoint.getSignature().toString());

		if (com.safedk.android.aspects.Chartboost.ajc$privMethod$com_safedk_android_aspects_Chartboost$com_safedk_android_aspects_Chartboost$isSDKEnabled()) {
			target.onDestroyBody();
		} else {
			// There is no finish call here, because the activity is already being destroyed.
			com.safedk.android.aspects.Chartboost.ajc$interMethodDispatch1$com_safedk_android_aspects_Chartboost$com_chartboost_sdk_unity_CBUnityPlayerActivity$_onDestroy(target);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// startSession follows onStart, so Chartboost knows of the activity before a session
		// begins; onStop mirrors this by telling Chartboost before the platform stop.
		Chartboost.sharedChartboost().onStart(this);
		Chartboost.sharedChartboost().startSession();
	}

	@Override
	public void onStop() {
		Chartboost.sharedChartboost().onStop(this);
		super.onStop();
	}
}
