/*
 * Intercepts, through AspectJ around advice, the calls that code outside the in-app purchasing
 * package makes into that library: its manager requests, response and item getters, receipt and
 * offset methods, status enum helpers and the observer constructor. Each call may run only while
 * the library's toggle is on. Every advice method logs the call signature, asks isSDKEnabled, and
 * if allowed proceeds through a small static helper while StartTimeStats times the call under
 * SDK_PACKAGE_NAME. When the toggle is off, the real call is skipped and the caller gets a
 * fallback: an empty string, null, zero, or nothing for void. Throwables from the real call reach
 * the caller unchanged through rethrow, and aspectOf hands out the single instance built in the
 * static initializer.
 */
package com.safedk.android.aspects;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StartTimeStats;

import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;

@Aspect
public class AmazonInAppPurchase {

    /**
     * Used as the tag for every Logger.d line in this class, so all of its log output, including
     * the enabled flag logged on each check, can be filtered under one name.
     */
    private static final String TAG = "AmazonInAppPurchase";
    /**
     * Serves two roles at once: it is the key under which isSDKEnabled looks up the toggles, and
     * the label under which stopMeasure records timings, so changing it moves both together.
     */
    private static final String SDK_PACKAGE_NAME = "com.amazon.inapp.purchasing";

    // call: java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiatePurchaseUpdatesRequest( com.amazon.inapp.purchasing.Offset  )
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiatePurchaseUpdatesRequest(com.amazon.inapp.purchasing.Offset)) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchasingManagerInitiatePurchaseUpdatesRequest() {}

    /**
     * Replaces every matching call made outside the library package; the !within clause in the
     * pointcut keeps the library's own internal calls unwrapped, so only outside callers are gated
     * and timed.
     */
    @Around(value = "pointcutPurchasingManagerInitiatePurchaseUpdatesRequest()", argNames = "closure")
    public String aroundPurchasingManagerInitiatePurchaseUpdatesRequest(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // Fallback seen by the caller when the toggle is off: an empty string rather than null, so
        // string methods on the result do not throw, but no request is started.
        String ret = "";
        try {
            // The toggle is read on every intercepted call, so a change in the config takes effect
            // on the next call without any re-weaving or restart.
            if(AmazonInAppPurchase.isSDKEnabled()) {
                // The start time is read before startMeasure is called, so the interval handed to
                // stopMeasure covers startMeasure itself plus the whole proceeded call.
                long st = System.currentTimeMillis();
                // startMeasure's boolean decides whether this call gets recorded; stopMeasure is
                // called only when it returned true, keeping start and stop paired.
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchasingManagerInitiatePurchaseUpdatesRequest(closure);
                if(measured) {
                    // If the proceeded call throws, this line is never reached, so a failing call
                    // leaves no timing entry and its throwable goes straight to the catch below.
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            // Written as throw rethrow(t) so the compiler sees the method end here, but rethrow
            // throws t itself first; the caller receives the original exception object, checked or
            // unchecked, with no wrapping.
            throw rethrow(t);
        }
        // Holds either the library's real result or the empty-string fallback from above,
        // depending on the toggle at the time of the call.
        return ret;
    }

    /**
     * proceed continues the intercepted call and returns its result as Object, which is cast to
     * String here; a null result passes the cast unchanged.
     */
    static String proceedPurchasingManagerInitiatePurchaseUpdatesRequest(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: java.util.Set com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getReceipts()
    @Pointcut("(call(java.util.Set com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getReceipts()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseUpdatesResponseGetReceipts() {}

    /**
     * Gates the receipts getter on the updates response; when blocked, the caller gets no set at
     * all, not an empty one.
     */
    @Around(value = "pointcutPurchaseUpdatesResponseGetReceipts()", argNames = "closure")
    public Set aroundPurchaseUpdatesResponseGetReceipts(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // Null fallback: a caller that iterates the result without a null check gets a
        // NullPointerException at its own call site when the toggle is off.
        Set ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // Only reached while enabled; the helper returns whatever the library returned,
                // including null if the library itself returned null.
                ret = proceedPurchaseUpdatesResponseGetReceipts(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    /**
     * The cast targets the raw Set type, so element types are not checked here; a wrong element
     * type would only fail later, where elements are read.
     */
    static Set proceedPurchaseUpdatesResponseGetReceipts(ProceedingJoinPoint closure) throws Throwable {
        return (Set) closure.proceed(new Object[]{});
    }

    // call: java.util.Set com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getRevokedSkus()
    @Pointcut("(call(java.util.Set com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getRevokedSkus()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseUpdatesResponseGetRevokedSkus() {}

    /**
     * Same gating as the receipts getter, applied to the revoked set of the same response; both
     * consult the one SDK_PACKAGE_NAME toggle, so they are blocked or allowed together.
     */
    @Around(value = "pointcutPurchaseUpdatesResponseGetRevokedSkus()", argNames = "closure")
    public Set aroundPurchaseUpdatesResponseGetRevokedSkus(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // A blocked call yields null, which a caller cannot tell apart from a response the library
        // itself returned null for.
        Set ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchaseUpdatesResponseGetRevokedSkus(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    /**
     * Unlike the advice method, this helper declares throws Throwable, so whatever the real call
     * throws reaches the advice's catch block unchanged.
     */
    static Set proceedPurchaseUpdatesResponseGetRevokedSkus(ProceedingJoinPoint closure) throws Throwable {
        return (Set) closure.proceed(new Object[]{});
    }

    // call: com.amazon.inapp.purchasing.Offset com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getOffset()
    @Pointcut("(call(com.amazon.inapp.purchasing.Offset com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getOffset()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseUpdatesResponseGetOffset() {}

    /**
     * A blocked call returns a null Offset. If the caller later passes that value into
     * initiatePurchaseUpdatesRequest, that call is intercepted as well and, with the toggle still
     * off, never reaches the library either.
     */
    @Around(value = "pointcutPurchaseUpdatesResponseGetOffset()", argNames = "closure")
    public Offset aroundPurchaseUpdatesResponseGetOffset(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        Offset ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // The result is stored as-is, with no copy, so the caller holds the same object
                // the library handed back.
                ret = proceedPurchaseUpdatesResponseGetOffset(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static Offset proceedPurchaseUpdatesResponseGetOffset(ProceedingJoinPoint closure) throws Throwable {
        return (Offset) closure.proceed(new Object[]{});
    }

    // call: com.amazon.inapp.purchasing.PurchaseUpdatesResponse$PurchaseUpdatesRequestStatus com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()
    @Pointcut("(call(com.amazon.inapp.purchasing.PurchaseUpdatesResponse$PurchaseUpdatesRequestStatus com.amazon.inapp.purchasing.PurchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseUpdatesResponseGetPurchaseUpdatesRequestStatus() {}

    /**
     * Status getters return null when blocked, so a switch on the result throws
     * NullPointerException, while an equality test against any constant simply evaluates to false.
     */
    @Around(value = "pointcutPurchaseUpdatesResponseGetPurchaseUpdatesRequestStatus()", argNames = "closure")
    public PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus aroundPurchaseUpdatesResponseGetPurchaseUpdatesRequestStatus(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // Null fallback, because no constant of the status enum can be returned without a real
        // call.
        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchaseUpdatesResponseGetPurchaseUpdatesRequestStatus(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus proceedPurchaseUpdatesResponseGetPurchaseUpdatesRequestStatus(ProceedingJoinPoint closure) throws Throwable {
        return (PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus) closure.proceed(new Object[]{});
    }

    // call: void com.amazon.inapp.purchasing.PurchasingManager.registerObserver( com.amazon.inapp.purchasing.PurchasingObserver  )
    @Pointcut("(call(void com.amazon.inapp.purchasing.PurchasingManager.registerObserver(com.amazon.inapp.purchasing.PurchasingObserver)) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchasingManagerRegisterObserver() {}

    /**
     * With no value to return, blocking just drops the call: the library is never given the
     * observer through this path, and the caller gets no signal that anything was skipped.
     */
    @Around(value = "pointcutPurchasingManagerRegisterObserver()", argNames = "closure")
    public void aroundPurchasingManagerRegisterObserver(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // Nothing is stored because the call is void; the only effects kept are the
                // library's own and the timing entry.
                proceedPurchasingManagerRegisterObserver(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            // Any throwable raised while registering reaches the caller even though this method
            // declares no checked exceptions.
            throw rethrow(t);
        }
    }

    static void proceedPurchasingManagerRegisterObserver(ProceedingJoinPoint closure) throws Throwable {
        closure.proceed(new Object[]{});
    }

    // call: com.amazon.inapp.purchasing.PurchaseResponse$PurchaseRequestStatus com.amazon.inapp.purchasing.PurchaseResponse.getPurchaseRequestStatus()
    @Pointcut("(call(com.amazon.inapp.purchasing.PurchaseResponse$PurchaseRequestStatus com.amazon.inapp.purchasing.PurchaseResponse.getPurchaseRequestStatus()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseResponseGetPurchaseRequestStatus() {}

    /**
     * Gates the status getter on a purchase response; a blocked call hands back null in place of a
     * status constant.
     */
    @Around(value = "pointcutPurchaseResponseGetPurchaseRequestStatus()", argNames = "closure")
    public PurchaseResponse.PurchaseRequestStatus aroundPurchaseResponseGetPurchaseRequestStatus(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        PurchaseResponse.PurchaseRequestStatus ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // When the toggle is on, the real status comes back unchanged; the advice never
                // alters a value it received.
                ret = proceedPurchaseResponseGetPurchaseRequestStatus(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static PurchaseResponse.PurchaseRequestStatus proceedPurchaseResponseGetPurchaseRequestStatus(ProceedingJoinPoint closure) throws Throwable {
        return (PurchaseResponse.PurchaseRequestStatus) closure.proceed(new Object[]{});
    }

    // call: com.amazon.inapp.purchasing.Receipt com.amazon.inapp.purchasing.PurchaseResponse.getReceipt()
    @Pointcut("(call(com.amazon.inapp.purchasing.Receipt com.amazon.inapp.purchasing.PurchaseResponse.getReceipt()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseResponseGetReceipt() {}

    /**
     * A blocked call returns null instead of a receipt, so a caller that reads fields from the
     * result without a null check fails at its own call site.
     */
    @Around(value = "pointcutPurchaseResponseGetReceipt()", argNames = "closure")
    public Receipt aroundPurchaseResponseGetReceipt(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        Receipt ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // Only executed while enabled; otherwise ret stays null from its declaration
                // above.
                ret = proceedPurchaseResponseGetReceipt(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static Receipt proceedPurchaseResponseGetReceipt(ProceedingJoinPoint closure) throws Throwable {
        return (Receipt) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.Item.getPrice()
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.Item.getPrice()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutItemGetPrice() {}

    /**
     * Item text getters, including this price getter and the description and title getters below,
     * all fall back to an empty string when blocked, so display code gets blank text instead of
     * null.
     */
    @Around(value = "pointcutItemGetPrice()", argNames = "closure")
    public String aroundItemGetPrice(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // Returns the library's text as-is; no formatting or trimming happens in this
                // advice.
                ret = proceedItemGetPrice(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedItemGetPrice(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.Item.getDescription()
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.Item.getDescription()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutItemGetDescription() {}

    /**
     * Same gating for the description text; its fallback is also an empty string, never null.
     */
    @Around(value = "pointcutItemGetDescription()", argNames = "closure")
    public String aroundItemGetDescription(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedItemGetDescription(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedItemGetDescription(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.Item.getTitle()
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.Item.getTitle()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutItemGetTitle() {}

    /**
     * Title text follows the same pattern: empty string when blocked, the library's value
     * otherwise.
     */
    @Around(value = "pointcutItemGetTitle()", argNames = "closure")
    public String aroundItemGetTitle(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedItemGetTitle(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedItemGetTitle(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: com.amazon.inapp.purchasing.ItemDataResponse$ItemDataRequestStatus com.amazon.inapp.purchasing.ItemDataResponse.getItemDataRequestStatus()
    @Pointcut("(call(com.amazon.inapp.purchasing.ItemDataResponse$ItemDataRequestStatus com.amazon.inapp.purchasing.ItemDataResponse.getItemDataRequestStatus()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutItemDataResponseGetItemDataRequestStatus() {}

    /**
     * Gates the status of an item-data response; a blocked call returns null rather than any
     * status constant.
     */
    @Around(value = "pointcutItemDataResponseGetItemDataRequestStatus()", argNames = "closure")
    public ItemDataResponse.ItemDataRequestStatus aroundItemDataResponseGetItemDataRequestStatus(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        ItemDataResponse.ItemDataRequestStatus ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedItemDataResponseGetItemDataRequestStatus(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static ItemDataResponse.ItemDataRequestStatus proceedItemDataResponseGetItemDataRequestStatus(ProceedingJoinPoint closure) throws Throwable {
        return (ItemDataResponse.ItemDataRequestStatus) closure.proceed(new Object[]{});
    }

    // call: java.util.Map com.amazon.inapp.purchasing.ItemDataResponse.getItemData()
    @Pointcut("(call(java.util.Map com.amazon.inapp.purchasing.ItemDataResponse.getItemData()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutItemDataResponseGetItemData() {}

    /**
     * A blocked call returns null rather than an empty map, so lookups on the result need a null
     * check when the toggle can be off.
     */
    @Around(value = "pointcutItemDataResponseGetItemData()", argNames = "closure")
    public Map aroundItemDataResponseGetItemData(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        Map ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedItemDataResponseGetItemData(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static Map proceedItemDataResponseGetItemData(ProceedingJoinPoint closure) throws Throwable {
        // Cast to the raw Map type; key and value types are not checked by this cast.
        return (Map) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiateItemDataRequest( java.util.Set  )
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiateItemDataRequest(java.util.Set)) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchasingManagerInitiateItemDataRequest() {}

    /**
     * Gates the item-data request that takes a set argument; when blocked, no request is made and
     * the caller gets an empty string back.
     */
    @Around(value = "pointcutPurchasingManagerInitiateItemDataRequest()", argNames = "closure")
    public String aroundPurchasingManagerInitiateItemDataRequest(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // The helper proceeds with an empty argument array, the same way every other
                // helper in this class does.
                ret = proceedPurchasingManagerInitiateItemDataRequest(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedPurchasingManagerInitiateItemDataRequest(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: com.amazon.inapp.purchasing.GetUserIdResponse$GetUserIdRequestStatus com.amazon.inapp.purchasing.GetUserIdResponse.getUserIdRequestStatus()
    @Pointcut("(call(com.amazon.inapp.purchasing.GetUserIdResponse$GetUserIdRequestStatus com.amazon.inapp.purchasing.GetUserIdResponse.getUserIdRequestStatus()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutGetUserIdResponseGetUserIdRequestStatus() {}

    /**
     * Gates the status getter of a user-id response; the fallback when blocked is null.
     */
    @Around(value = "pointcutGetUserIdResponseGetUserIdRequestStatus()", argNames = "closure")
    public GetUserIdResponse.GetUserIdRequestStatus aroundGetUserIdResponseGetUserIdRequestStatus(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        GetUserIdResponse.GetUserIdRequestStatus ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedGetUserIdResponseGetUserIdRequestStatus(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static GetUserIdResponse.GetUserIdRequestStatus proceedGetUserIdResponseGetUserIdRequestStatus(ProceedingJoinPoint closure) throws Throwable {
        return (GetUserIdResponse.GetUserIdRequestStatus) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.GetUserIdResponse.getUserId()
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.GetUserIdResponse.getUserId()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutGetUserIdResponseGetUserId() {}

    /**
     * Gates the user-id getter; a blocked call returns an empty string, which a caller comparing
     * or storing it receives as a normal value.
     */
    @Around(value = "pointcutGetUserIdResponseGetUserId()", argNames = "closure")
    public String aroundGetUserIdResponseGetUserId(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // On the enabled path the library's string is passed through unchanged, including
                // null if the library returned null.
                ret = proceedGetUserIdResponseGetUserId(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedGetUserIdResponseGetUserId(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiatePurchaseRequest( java.lang.String  )
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiatePurchaseRequest(java.lang.String)) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchasingManagerInitiatePurchaseRequest() {}

    /**
     * Gates the purchase request call; when blocked, no purchase is started and the caller gets an
     * empty string back.
     */
    @Around(value = "pointcutPurchasingManagerInitiatePurchaseRequest()", argNames = "closure")
    public String aroundPurchasingManagerInitiatePurchaseRequest(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchasingManagerInitiatePurchaseRequest(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            // A throwable from the purchase call reaches the caller as the original object,
            // because rethrow never wraps it.
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedPurchasingManagerInitiatePurchaseRequest(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // call: java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiateGetUserIdRequest()
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.PurchasingManager.initiateGetUserIdRequest()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchasingManagerInitiateGetUserIdRequest() {}

    /**
     * Gates the user-id request call; it follows the same pattern, with an empty-string fallback
     * when blocked.
     */
    @Around(value = "pointcutPurchasingManagerInitiateGetUserIdRequest()", argNames = "closure")
    public String aroundPurchasingManagerInitiateGetUserIdRequest(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchasingManagerInitiateGetUserIdRequest(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedPurchasingManagerInitiateGetUserIdRequest(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    /**
     * Decides the gate for every advice method in this class. It starts from true, so calls go
     * through while no config singleton exists; once one exists, the toggle stored under
     * SDK_PACKAGE_NAME decides.
     */
    private static boolean isSDKEnabled() {
        boolean enabled = true;
        // The singleton is fetched again rather than kept in a local, so the result reflects the
        // config as it is at this moment.
        if(SafeDKConfig.getInstance() != null) {
            enabled = SafeDKConfig.getInstance().getToggles(SDK_PACKAGE_NAME).isSDKEnabled();
        }
        // Logged on every intercepted call, allowed or not, so the log shows one enabled line per
        // gated call.
        Logger.d(TAG, "Master enabled = " + enabled);
        // enabled can only be false if the config was non-null at the check above, so getInstance
        // is called here only after a non-null instance was seen; && skips isDebug whenever
        // enabled is true.
        if(!enabled && SafeDKConfig.getInstance().isDebug()){
            // A Handler on the main looper is used because the intercepted call may run on any
            // thread, and Toast needs a thread with a Looper; posting also spares the caller from
            // waiting on UI work.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // One runnable is posted per blocked call while isDebug is true, so a burst of
                    // blocked calls queues the same number of toasts.
                    Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), "SDK 'AmazonInAppPurchase' blocked by SafeDK", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The value is returned without caching, so the next call reads the toggle again.
        return enabled;
    }

    /**
     * Holds whatever postClinit threw during class initialization, so aspectOf can report it as
     * the cause instead of losing it.
     */
    private static Throwable initFailureCause;

    /**
     * Set once in the static initializer; it stays null only if construction failed, and both
     * aspectOf and hasAspect depend on that null.
     */
    public static AmazonInAppPurchase instance = null;

    /**
     * Kept separate so the static block can wrap the construction in a try and catch its failure.
     */
    private static void postClinit() {
        instance = new AmazonInAppPurchase();
    }

    static {
        // Catching here keeps a failed construction from turning into an
        // ExceptionInInitializerError for the whole class; the failure shows up later, when
        // aspectOf is called.
        try {
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * The standard AspectJ accessor for a singleton aspect; it either returns the one instance or
     * throws with the stored init failure attached.
     */
    public static AmazonInAppPurchase aspectOf() {
        if (instance == null) {
            // The exception carries this aspect's name string and initFailureCause, which is null
            // if construction never threw but the instance is still missing.
            throw new org.aspectj.lang.NoAspectBoundException("com_safedk_android_aspects_AmazonInAppPurchase", initFailureCause);
        }
        return instance;
    }

    /**
     * Lets a caller check for a usable instance without triggering the exception that aspectOf
     * would throw.
     */
    public static boolean hasAspect()  {
        return instance != null;
    }

    /**
     * Matches calls to values() on the purchase status enum; per the enum contract, each real call
     * returns a new array.
     */
    @Pointcut("(call(com.amazon.inapp.purchasing.PurchaseResponse$PurchaseRequestStatus[] com.amazon.inapp.purchasing.PurchaseResponse$PurchaseRequestStatus.values()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseRequestStatusValues() {}

    @Around(value = "pointcutPurchaseRequestStatusValues()", argNames = "closure")
    public PurchaseResponse.PurchaseRequestStatus[] aroundPurchaseRequestStatusValues(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // When blocked, the caller gets a null array instead of the constants, so indexing or
        // looping over it throws NullPointerException.
        PurchaseResponse.PurchaseRequestStatus[] ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchaseRequestStatusValues(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static PurchaseResponse.PurchaseRequestStatus[] proceedPurchaseRequestStatusValues(ProceedingJoinPoint closure) throws Throwable {
        return (PurchaseResponse.PurchaseRequestStatus[]) closure.proceed(new Object[]{});
    }

    /**
     * Matches ordinal() on the same status enum; a blocked call returns 0, which is also the
     * ordinal of the first declared constant, so the two cases cannot be told apart by value.
     */
    @Pointcut("(call(int com.amazon.inapp.purchasing.PurchaseResponse$PurchaseRequestStatus.ordinal()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutPurchaseRequestStatusOrdinal() {}

    @Around(value = "pointcutPurchaseRequestStatusOrdinal()", argNames = "closure")
    public int aroundPurchaseRequestStatusOrdinal(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // Primitive fallback: an int cannot be null, so 0 stands in when the real ordinal is not
        // fetched.
        int ret = 0;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedPurchaseRequestStatusOrdinal(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    /**
     * proceed returns the ordinal boxed as an Object; Conversions.intValue unboxes it back to the
     * int this join point must return.
     */
    static int proceedPurchaseRequestStatusOrdinal(ProceedingJoinPoint closure) throws Throwable {
        return Conversions.intValue(closure.proceed(new Object[]{}));
    }


    /**
     * Matches a new BasePurchasingObserver(Context) expression made outside the library; the
     * advice below decides what that expression evaluates to.
     */
    @Pointcut("(call(com.amazon.inapp.purchasing.BasePurchasingObserver.new(android.content.Context)) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutBasePurchasingObserverNew() {}

    @Around(value= "pointcutBasePurchasingObserverNew()", argNames = "closure")
    public BasePurchasingObserver aroundBasePurchasingObserverNew(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        // When blocked, the new expression at the call site evaluates to null instead of a
        // constructed object, which Java code could never produce on its own.
        BasePurchasingObserver ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedBasePurchasingObserverNew(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    /**
     * proceed runs the real constructor, and its result, the new object, is returned cast to the
     * observer type.
     */
    static BasePurchasingObserver proceedBasePurchasingObserverNew(ProceedingJoinPoint closure) throws Throwable {
        return (BasePurchasingObserver) closure.proceed(new Object[]{});
    }

    /**
     * Gates the SKU getter on a receipt; a blocked call returns an empty string in place of the
     * SKU.
     */
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.Receipt.getSku()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutReceiptGetSku() {}

    @Around(value = "pointcutReceiptGetSku()", argNames = "closure")
    public String aroundReceiptGetSku(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedReceiptGetSku(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedReceiptGetSku(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    /**
     * Gates the purchase-token getter on a receipt; a blocked call likewise yields an empty
     * string, never null.
     */
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.Receipt.getPurchaseToken()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutReceiptGetPurchaseToken() {}

    @Around(value = "pointcutReceiptGetPurchaseToken()", argNames = "closure")
    public String aroundReceiptGetPurchaseToken(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedReceiptGetPurchaseToken(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static String proceedReceiptGetPurchaseToken(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    /**
     * Gates parsing of an Offset from a string. When blocked, this returns null, and toString
     * below returns an empty string, so a round trip through a disabled toggle ends with null.
     */
    @Pointcut("(call(com.amazon.inapp.purchasing.Offset com.amazon.inapp.purchasing.Offset.fromString(java.lang.String)) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutOffsetFromString() {}

    @Around(value = "pointcutOffsetFromString()", argNames = "closure")
    public Offset aroundOffsetFromString(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        Offset ret = null;
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                // On the enabled path, any exception the parser throws for bad input reaches the
                // caller through the catch and rethrow below.
                ret = proceedOffsetFromString(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    static Offset proceedOffsetFromString(ProceedingJoinPoint closure) throws Throwable {
        return (Offset) closure.proceed(new Object[]{});
    }

    /**
     * Matches explicit toString calls on Offset made outside the library; the fallback when
     * blocked is an empty string.
     */
    @Pointcut("(call(java.lang.String com.amazon.inapp.purchasing.Offset.toString()) && !within(com.amazon.inapp.purchasing..*))")
    public void pointcutOffsetToString() {}

    @Around(value = "pointcutOffsetToString()", argNames = "closure")
    public String aroundOffsetToString(ProceedingJoinPoint closure, JoinPoint.StaticPart jp) {
        Logger.d(TAG, jp.getSignature().toString());
        String ret = "";
        try {
            if(AmazonInAppPurchase.isSDKEnabled()) {
                long st = System.currentTimeMillis();
                boolean measured = StartTimeStats.getInstance().startMeasure();
                ret = proceedOffsetToString(closure);
                if(measured) {
                    StartTimeStats.getInstance().stopMeasure(SDK_PACKAGE_NAME, st, jp.getSignature().toString());
                }
            }

        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        return ret;
    }

    /**
     * The helper returns the library's string cast from Object; null passes the cast and reaches
     * the caller.
     */
    static String proceedOffsetToString(ProceedingJoinPoint closure) throws Throwable {
        return (String) closure.proceed(new Object[]{});
    }

    // Rethrows any throwable without declaring it, so the original exception reaches the caller
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it performs no check at run time; T is
        // inferred as RuntimeException at each call site, which lets checked throwables leave
        // methods that do not declare them.
        throw (T) thrown;
    }
}
