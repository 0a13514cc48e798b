/*
 * An AspectJ aspect that wraps the app's calls into the Samsung in-app purchase library, meaning
 * its helper, item, inbox, purchase and error objects. Each around-advice logs the intercepted
 * signature and asks isSDKEnabled whether the library is switched on in the SafeDKConfig toggles.
 * When it is off, the advice returns a fixed value without running the real method: nothing, null,
 * 0 or an empty string. When it is on, the advice proceeds and may report timing to the shared
 * StartTimeStats singleton, calling startMeasure before the real call and stopMeasure after it
 * only if startMeasure returned true. Any throwable from the real call reaches the caller
 * unchanged through rethrow.
 */
package com.safedk.android.aspects;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;
import com.sec.android.iap.lib.helper.SamsungIapHelper;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Holds no instance state; every advice method reads only the two constants and the SafeDKConfig
 * and StartTimeStats singletons.
 */
@Aspect
public class SamsungInAppPurchase {
    private static final String TAG = "SamsungInAppPurchase";
    /**
     * Serves two purposes: it is the key for looking up this library's toggles and the name under
     * which timings are reported to stopMeasure. It matches the package excluded by every
     * pointcut's within() clause.
     */
    private static final String SDK_PACKAGE_NAME = "com.sec.android.iap";

    // Master enabled flag check
    private static boolean isSDKEnabled() {
        // Starts as enabled, so when no SafeDKConfig instance exists yet, every intercepted call
        // goes through to the library.
        boolean enabled = true;

        if (SafeDKConfig.getInstance() != null) {
            // The toggle is read again on each intercepted call, so a change in the config takes
            // effect on the next call without rebuilding anything.
            enabled = SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
        }

        Logger.d(TAG, "Master enabled = " + enabled);

        // The toast is shown only when the library is blocked and the config is in debug mode; a
        // release build blocks silently apart from the debug log line.
        if (!enabled && SafeDKConfig.getInstance().isDebug()) {
            // Toasts must be shown from the main thread, and the advice runs on whatever thread
            // the app called from, so the toast is posted to the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), "SDK 'SamsungInAppPurchase' blocked by SafeDK", Toast.LENGTH_SHORT).show();
                }
            };
            // post only queues the runnable, so the blocked call returns at once instead of
            // waiting for the toast to appear.
            mainHandler.post(myRunnable);
        }

        return enabled;
    }

    @Pointcut("(call(void com.sec.android.iap.lib.helper.SamsungIapHelper.getItemList(java.lang.String, int, int, java.lang.String, int, com.sec.android.iap.lib.listener.OnGetItemListener)) && !within(com.sec.android.iap..*))")
    public void SamsungIapHelperGetItemList8113d0188a305dfd0ac427d6de700aee() {}
    @Around("SamsungIapHelperGetItemList8113d0188a305dfd0ac427d6de700aee()")
    public void aroundSamsungIapHelperGetItemList(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            // When blocked, the real getItemList is not run at all, and the caller gets no error,
            // only an early return.
            if (!isSDKEnabled())
                return;

            // The wall-clock start is taken before startMeasure, so any time spent in startMeasure
            // itself falls inside the measured span.
            long startTime = System.currentTimeMillis();
            // The return value decides whether this particular call gets reported; it is kept in a
            // local so that stopMeasure runs only for calls that startMeasure accepted.
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            // Proceeds with the caller's original arguments and target, unchanged.
            joinPoint.proceed();
            // If proceed throws, this line is never reached, so a failed call produces no
            // stopMeasure report; the throwable goes to the catch instead.
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return;
        } catch (Throwable th) {
         // rethrow never returns normally. Writing throw in front of it lets the compiler see that
         // the method ends here, so no dummy return is needed after the catch.
         throw rethrow(th);
        }
    }

    
    /**
     * Unlike the void cases, this one must hand a helper object back to the caller.
     */
    @Pointcut("(call(com.sec.android.iap.lib.helper.SamsungIapHelper com.sec.android.iap.lib.helper.SamsungIapHelper.getInstance(android.content.Context, int)) && !within(com.sec.android.iap..*))")
    public void SamsungIapHelperGetInstance8914622af13cfe5c3f1ee2aae0912743() {}
    @Around("SamsungIapHelperGetInstance8914622af13cfe5c3f1ee2aae0912743()")
    public SamsungIapHelper aroundSamsungIapHelperGetInstance(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            // A blocked getInstance yields null, so a caller that uses the helper straight away
            // must cope with a null reference while the library is switched off.
            if (!isSDKEnabled())
                return null;

            long startTime = System.currentTimeMillis();
            SamsungIapHelper _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            // proceed returns Object, so the library's result is cast back to the helper type
            // before it is returned.
            _result = (SamsungIapHelper) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Gates binding to the purchase service; when blocked the bind is not attempted.
     */
    @Pointcut("(call(void com.sec.android.iap.lib.helper.SamsungIapHelper.bindIapService(com.sec.android.iap.lib.listener.OnIapBindListener)) && !within(com.sec.android.iap..*))")
    public void SamsungIapHelperBindIapServicec7d5b9f4339f9ea29a2d7c5cdd710753() {}
    @Around("SamsungIapHelperBindIapServicec7d5b9f4339f9ea29a2d7c5cdd710753()")
    public void aroundSamsungIapHelperBindIapService(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return;

            long startTime = System.currentTimeMillis();
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Gates startPayment; when blocked no payment flow is started by this call.
     */
    @Pointcut("(call(void com.sec.android.iap.lib.helper.SamsungIapHelper.startPayment(java.lang.String, java.lang.String, boolean, com.sec.android.iap.lib.listener.OnPaymentListener)) && !within(com.sec.android.iap..*))")
    public void SamsungIapHelperStartPaymenta378992fe1c450a5e7a515fd29abd8d3() {}
    @Around("SamsungIapHelperStartPaymenta378992fe1c450a5e7a515fd29abd8d3()")
    public void aroundSamsungIapHelperStartPayment(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return;

            long startTime = System.currentTimeMillis();
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * The only int-valued advice; the blocked value is 0.
     */
    @Pointcut("(call(int com.sec.android.iap.lib.vo.ErrorVo.getErrorCode()) && !within(com.sec.android.iap..*))")
    public void ErrorVoGetErrorCode59fc917ca28815354afdb562094a5073() {}
    @Around("ErrorVoGetErrorCode59fc917ca28815354afdb562094a5073()")
    public int aroundErrorVoGetErrorCode(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return 0;

            long startTime = System.currentTimeMillis();
            int _result = 0;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            // The Object from proceed is cast straight to int, which unboxes the Integer that the
            // library method returned.
            _result = (int) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    /**
     * Gates the price string of an item. The String-valued advice methods share one shape: blocked
     * calls get a new empty string rather than null, so caller code that concatenates or measures
     * the value keeps running.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.ItemVo.getItemPriceString()) && !within(com.sec.android.iap..*))")
    public void ItemVoGetItemPriceString5800ef0117dde142c3e068ef572f9519() {}
    @Around("ItemVoGetItemPriceString5800ef0117dde142c3e068ef572f9519()")
    public String aroundItemVoGetItemPriceString(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the item name getter.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.ItemVo.getItemName()) && !within(com.sec.android.iap..*))")
    public void ItemVoGetItemNamec454fcfc8b4756b409a99580760260b9() {}
    @Around("ItemVoGetItemNamec454fcfc8b4756b409a99580760260b9()")
    public String aroundItemVoGetItemName(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the item description getter.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.ItemVo.getItemDesc()) && !within(com.sec.android.iap..*))")
    public void ItemVoGetItemDesc461c4bfd5d3ee397e5683c0082927677() {}
    @Around("ItemVoGetItemDesc461c4bfd5d3ee397e5683c0082927677()")
    public String aroundItemVoGetItemDesc(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the item id getter on the item object; the inbox and
     * purchase objects have separate pointcuts for their own item id getters.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.ItemVo.getItemId()) && !within(com.sec.android.iap..*))")
    public void ItemVoGetItemId1d6459adbed4a9281ee6f01dde6d3d8b() {}
    @Around("ItemVoGetItemId1d6459adbed4a9281ee6f01dde6d3d8b()")
    public String aroundItemVoGetItemId(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the error text getter. A blocked caller sees an empty
     * message here next to an error code of 0 from the advice above.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.ErrorVo.getErrorString()) && !within(com.sec.android.iap..*))")
    public void ErrorVoGetErrorString80e02b09109c3075c8c35d0956b314bd() {}
    @Around("ErrorVoGetErrorString80e02b09109c3075c8c35d0956b314bd()")
    public String aroundErrorVoGetErrorString(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the inbox entry's type getter.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.InboxVo.getType()) && !within(com.sec.android.iap..*))")
    public void InboxVoGetType4636fb1ad9f4cf3928fcc2315ae952c1() {}
    @Around("InboxVoGetType4636fb1ad9f4cf3928fcc2315ae952c1()")
    public String aroundInboxVoGetType(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the inbox entry's item id getter; it is kept separate
     * because the pointcut names the declaring class exactly.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.InboxVo.getItemId()) && !within(com.sec.android.iap..*))")
    public void InboxVoGetItemId7e9390b793498994356a732b1d008e79() {}
    @Around("InboxVoGetItemId7e9390b793498994356a732b1d008e79()")
    public String aroundInboxVoGetItemId(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the inbox entry's JSON text getter. When blocked, callers
     * that parse this value receive an empty string.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.InboxVo.getJsonString()) && !within(com.sec.android.iap..*))")
    public void InboxVoGetJsonString70b1925aed28a89c12945b0208f8d840() {}
    @Around("InboxVoGetJsonString70b1925aed28a89c12945b0208f8d840()")
    public String aroundInboxVoGetJsonString(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the purchase object's item id getter.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.PurchaseVo.getItemId()) && !within(com.sec.android.iap..*))")
    public void PurchaseVoGetItemId107284273013eb5b3566047a8fb11159() {}
    @Around("PurchaseVoGetItemId107284273013eb5b3566047a8fb11159()")
    public String aroundPurchaseVoGetItemId(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Same String pattern, applied to the purchase id getter.
     */
    @Pointcut("(call(java.lang.String com.sec.android.iap.lib.vo.PurchaseVo.getPurchaseId()) && !within(com.sec.android.iap..*))")
    public void PurchaseVoGetPurchaseIdccefbe59d70636f4d242be8913be56fa() {}
    @Around("PurchaseVoGetPurchaseIdccefbe59d70636f4d242be8913be56fa()")
    public String aroundPurchaseVoGetPurchaseId(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return new String();

            long startTime = System.currentTimeMillis();
            String _result = null;
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            _result = (String) joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return _result;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    
    /**
     * Gates the inbox list request with the same void pattern as getItemList; when blocked the
     * request is not made.
     */
    @Pointcut("(call(void com.sec.android.iap.lib.helper.SamsungIapHelper.getItemInboxList(java.lang.String, int, int, java.lang.String, java.lang.String, com.sec.android.iap.lib.listener.OnGetInboxListener)) && !within(com.sec.android.iap..*))")
    public void SamsungIapHelperGetItemInboxListf754be54b329fb6d535f47d1c243b22d() {}
    @Around("SamsungIapHelperGetItemInboxListf754be54b329fb6d535f47d1c243b22d()")
    public void aroundSamsungIapHelperGetItemInboxList(ProceedingJoinPoint joinPoint) {
        try {
            Logger.d(TAG, joinPoint.getSignature().toString());
            if (!isSDKEnabled())
                return;

            long startTime = System.currentTimeMillis();
            boolean shouldSendStats = StartTimeStats.getInstance().startMeasure();
            joinPoint.proceed();
            if (shouldSendStats)
                StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, startTime, joinPoint.getSignature().toString());
            return;
        } catch (Throwable th) {
         throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the caller need not declare
        // checked exceptions. Because generics are erased, the cast performs no check at run time,
        // and the original throwable is thrown with its own type and stack trace.
        throw (T) thrown;
    }
}
