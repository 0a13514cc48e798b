/*
 * Intercepts content-provider calls made from code inside a fixed set of SDK package prefixes and
 * decides whether each one may run. The intercepted calls are queries, inserts, updates, deletes,
 * batch operations, provider clients, file and stream opens, change notifications, observers and
 * CursorLoader construction. Every advice first asks checkUri whether the target looks like one of
 * the personal-data URIs in uriList. Only then does it consult isPIMEnabled, which maps the
 * caller's package to its SDK prefix and reads that prefix's toggle from the config singleton.
 * Allowed calls proceed with the original arguments; refused ones return null, 0 or nothing, or
 * throw FileNotFoundException for the open methods. The prefix list appears both in sdksPackages
 * and in every pointcut's within clauses, so the two must be edited together.
 */
package com.safedk.android.aspects;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;

/**
 * A single shared instance is created by the static block at the end of the class and handed out
 * by aspectOf; all lookup state lives in static fields.
 */
@Aspect
public class PIMAspect{

    /**
     * Base log tag; isPIMEnabled puts the SDK display name in front of it to build a separate tag
     * per SDK.
     */
    private static String TAG = "PIMAspect";
    /**
     * Maps a caller's package name to its matched SDK prefix, so the prefix scan in isPIMEnabled
     * runs once per package. It is concurrent because advice runs on whatever thread makes the
     * provider call; two threads racing on one package store the same value. Only matched packages
     * are stored, so callers outside every prefix are rescanned on each call.
     */
    private static ConcurrentHashMap<String,String> callPackageToSdkPackage = new ConcurrentHashMap<String,String>();
    /**
     * Display names used in log tags and the debug toast, filled once by the static block below
     * and only read afterwards. A prefix missing here would appear as the text "null" in those
     * strings, because concatenation renders a null lookup that way.
     */
    private static HashMap<String,String> sdkPackageToName = new HashMap<String,String>();


    /**
     * Prefixes tested with startsWith against the caller's package. They must name the same
     * packages as the within clauses of the pointcuts. A package woven by a pointcut but absent
     * here finds no prefix, so isPIMEnabled lets every one of its calls through.
     */
    private static HashSet<String> sdksPackages = new HashSet<String>(Arrays.asList(
       "com.amazon.inapp.purchasing",
       "org.fmod",
       "com.sec.android.iap",
       "com.flurry",
       "com.chartboost",
       "com.facebook",
       "com.appsflyer"));


    /**
     * Runs during class initialization, in textual order before the singleton is created at the
     * end of the class.
     */
    static
    {
        sdkPackageToName.put("com.amazon.inapp.purchasing", "AmazonInAppPurchase");
        sdkPackageToName.put("org.fmod", "Fmod");
        sdkPackageToName.put("com.sec.android.iap","SamsungInAppPurchase");
        sdkPackageToName.put("com.flurry", "Flurry");
        sdkPackageToName.put("com.chartboost", "Chartboost");
        sdkPackageToName.put("com.facebook", "Facebook");
        sdkPackageToName.put("com.appsflyer", "AppsFlyer");

    }

    /**
     * Returns whether the SDK that owns the calling code may touch personal data. It takes the
     * package of the type enclosing the join point and resolves it to an SDK prefix through the
     * cache or a startsWith scan. It then reads that prefix's toggle and logs caller, callee and
     * decision. For example, a caller in package P.ads, where P is a listed prefix, resolves to P
     * and is cached as P.ads to P. It then logs under the tag made of P's display name followed by
     * "PIMAspect". No matching prefix, or no config instance yet, both yield true, so the call is
     * let through.
     */
    private static boolean isPIMEnabled(JoinPoint.StaticPart thisJoinPointStaticPart, String action) {
        // Despite the variable name this holds a package name, and that string is also the cache
        // key.
        String className = thisJoinPointStaticPart.getSourceLocation().getWithinType().getPackage().getName();
        String sdkPackage = callPackageToSdkPackage.get(className);
        if(sdkPackage == null){
            // Stops at the first prefix that matches; with the current list no prefix is itself a
            // prefix of another, so at most one entry can match a given package.
            for(String currSdk : sdksPackages){
                if(className.startsWith(currSdk)){
                    sdkPackage = currSdk;
                    break;
                }
            }
            if(sdkPackage == null){
                Logger.d(TAG, "sdkPackage is null");
                return true;
            }
            // Stored only after a successful match, so later calls from the same package skip the
            // scan.
            callPackageToSdkPackage.put(className, sdkPackage);
        }
        boolean pimEnabled = true;
        // Without a config instance the default of true stands, and nothing is logged or shown.
        if(SafeDKConfig.getInstance() != null){
            // The same prefix string that the cache holds is the key for the per-SDK toggles.
            pimEnabled = SafeDKConfig.getInstance().getToggles(sdkPackage).isPIMEnabled();
            final String specificLogTag = sdkPackageToName.get(sdkPackage) + TAG;
            Logger.d(specificLogTag, action + " caller:" + thisJoinPointStaticPart.getSourceLocation().toString());
            Logger.d(specificLogTag, action + " callee:" + thisJoinPointStaticPart.getSignature().toString());
            Logger.d(specificLogTag, "PIM enabled = " + pimEnabled);
            // The toast appears only in debug mode and only when access is refused; otherwise a
            // refusal leaves nothing behind but the log lines.
            if(SafeDKConfig.getInstance().isDebug() && !pimEnabled){
                final String msg = "SDK=" + sdkPackageToName.get(sdkPackage) + " Toggle=user data blocked by SafeDK";
                Logger.i(specificLogTag, msg);
                // Toast should be executed on the UI thread (or some thread that has a looper)
                Handler handler = new Handler(Looper.getMainLooper());
                // The method returns pimEnabled at once; the toast shows later, when the main
                // thread runs this posted task. msg is final so the anonymous runnable can capture
                // it.
                handler.post(new Runnable(){
                    public void run(){
                        // The application context is fetched when the runnable runs, not when it
                        // is posted.
                        Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return pimEnabled;
    }

    /**
     * Protected targets, used in full by checkUri and by authority alone in aroundApplyBatch. Both
     * calendar entries share one authority, and so do both contacts-contract entries, so the
     * authority test in checkUri covers any path under them.
     */
    private static List<Uri> uriList = Arrays.asList(CalendarContract.Events.CONTENT_URI,
        CalendarContract.CONTENT_URI,
        Browser.BOOKMARKS_URI,
        Browser.SEARCHES_URI,
        Contacts.CONTENT_URI,
        CallLog.CONTENT_URI,
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        ContactsContract.AUTHORITY_URI);
    private static boolean checkUri(Uri inUri){
        Logger.d(TAG, "Checking uri: " + inUri);
        for(Uri uri : uriList){
            if(inUri != null && (inUri.equals(uri) ||
                    (inUri.getAuthority() != null && inUri.getAuthority().equals(uri.getAuthority())) ||
                    uri.toString().contains(inUri.toString()) ||
                    inUri.toString().contains(uri.toString()))){
                return true;
            }
        }
        return false;
    }

    /**
     * Matches construction of a CursorLoader from a package that starts with android and ends in
     * content, through the six-argument constructor, when the call site lies in one of the listed
     * SDK packages. args binds each argument by name so the advice receives them.
     */
    @Pointcut("(call(android*..content.CursorLoader.new(..)) && " +
        "(args(context, uri, projection, selection, selectionArgs, sortOrder) && " +
        "(within(com.amazon.inapp.purchasing..*) || " +
        "(within(org.fmod..*) || " +
        "(within(com.sec.android.iap..*) || " +
        "(within(com.flurry..*) || " +
        "(within(com.chartboost..*) || " +
        "(within(com.facebook..*) || " +
        "within(com.appsflyer..*)))))))))")
    void cursorLoader(Context context, Uri uri, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder){};
    /**
     * Around construction, returning null means the caller's new expression yields null instead of
     * a loader when access is refused.
     */
    @Around(value = "cursorLoader(context, uri, projection, selection, selectionArgs, sortOrder)",
            argNames = "context,uri," +
                    "projection," +
                    "selection," +
                    "selectionArgs," +
                    "sortOrder," +
                    "aroundClosure")
    public Object aroundCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder,
                                      ProceedingJoinPoint aroundClosure,
                                      JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            Object result = null;
            // The URI test runs first, so calls on unprotected URIs never reach the toggle lookup,
            // its logging or the debug toast.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "cursorLoader")){
                // proceed takes the bound arguments in the pointcut's order; changing the args
                // list means changing this array to match.
                result = aroundClosure.proceed(new Object[]{context, uri, projection, selection, selectionArgs, sortOrder});
            }
            return result;
        } catch (Throwable t) {
            // rethrow lets checked exceptions from proceed escape unchanged; the throw keyword
            // here only tells the compiler the path ends, since rethrow never returns normally.
            throw rethrow(t);
        }
    };

    /**
     * call(* query(..)) names no declaring type. It covers any method named query, in any class,
     * whose five arguments bind to these types, as long as the call comes from a listed package.
     */
    @Pointcut("(call(* query(..)) && " +
            "(args(uri, projection, selection, selectionArgs, sortOrder) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void anyQueryGeneral(Uri uri, String[] projection, String selection,
                 String[] selectionArgs, String sortOrder){};
    @Around(value = "anyQueryGeneral(uri, projection, selection, selectionArgs, sortOrder)",
            argNames = "uri," +
            "projection," +
            "selection," +
            "selectionArgs," +
            "sortOrder," +
            "aroundClosure")
    public Object aroundAnyQueryGeneral(Uri uri, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder,
                          ProceedingJoinPoint aroundClosure,
                          JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            Object result = null;
            // A refused query returns null instead of a cursor or other result.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "anyQueryGeneral")){
                result = aroundClosure.proceed(new Object[]{uri, projection, selection, selectionArgs, sortOrder});
            }

            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    /**
     * args requires exactly four arguments, so only the update(Uri, ContentValues, String,
     * String[]) form is matched.
     */
    @Pointcut("(call(int android.content.ContentResolver.update(..)) && " +
        "(args(uri, values, where, selectionArgs) && " +
        "(within(com.amazon.inapp.purchasing..*) || " +
        "(within(org.fmod..*) || " +
        "(within(com.sec.android.iap..*) || " +
        "(within(com.flurry..*) || " +
        "(within(com.chartboost..*) || " +
        "(within(com.facebook..*) || " +
        "within(com.appsflyer..*)))))))))")
    void getContentResolverUpdate(Uri uri, ContentValues values, String where,
                                  String[] selectionArgs){};
    @Around(value = "getContentResolverUpdate(uri, values, where, selectionArgs)",
            argNames = "uri," +
                    "values," +
                    "where," +
                    "selectionArgs," +
                    "aroundClosure")
    public int aroundGetContentResolverUpdate(Uri uri, ContentValues values, String where,
                                          String[] selectionArgs,
                                          ProceedingJoinPoint aroundClosure,
                                          JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            // A refused update reports 0 rows changed; Conversions.intValue unboxes the Integer
            // that proceed returns.
            int result = 0;
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "getContentResolverUpdate")){
                result = Conversions.intValue(aroundClosure.proceed(new Object[]{uri, values, where, selectionArgs}));
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };


    /**
     * The bound argument here is a provider name string rather than a Uri, so the advice parses it
     * before the URI test.
     */
    @Pointcut("(call(android.content.ContentProviderClient android.content.ContentResolver.acquireContentProviderClient(..)) && " +
            "(args(name) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void acquireContentProviderClient(String name){};
    @Around(value = "acquireContentProviderClient(name)",
            argNames = "name," +
                    "aroundClosure")
    public ContentProviderClient aroundAcquireContentProviderClient(String name,
                                                              ProceedingJoinPoint aroundClosure,
                                                              JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            ContentProviderClient result = null;
            // Logs the raw name because the parsed form can lose its authority, as the bare-name
            // example at checkUri shows.
            Logger.d(TAG, "name = " + name);
            // A refused acquire hands the caller a null client instead of a connection to the
            // provider.
            if(!checkUri(Uri.parse(name)) || isPIMEnabled(thisJoinPointStaticPart, "acquireContentProviderClient")){
                result = (ContentProviderClient)aroundClosure.proceed(new Object[]{name});
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    @Pointcut("(call(android.content.ContentProviderResult[] android.content.ContentResolver.applyBatch(..)) && " +
            "(args(authority, operations) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void applyBatch(String authority, ArrayList<ContentProviderOperation> operations){};
    @Around(value = "applyBatch(authority, operations)",
            argNames = "authority," +
                    "operations," +
                    "aroundClosure")
    public ContentProviderResult[] aroundApplyBatch(String authority, ArrayList<ContentProviderOperation> operations,
                                                ProceedingJoinPoint aroundClosure,
                                                JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            ContentProviderResult[] result = null;
            // Only the authority string is compared, by exact equality with each list entry's
            // authority. The loop keeps going after a hit, but the flag only ever moves to true. A
            // null authority equals none of them, so that batch proceeds. For example,
            // "com.android.contacts" equals the authority of the last two list entries, so the
            // toggle is consulted.
            boolean protectedUri = false;
            for(Uri uri : uriList){
                if(uri.getAuthority().equals(authority)){
                    protectedUri = true;
                }
            }
            // A refused batch returns a null result array and applies none of the operations.
            if(!protectedUri || isPIMEnabled(thisJoinPointStaticPart, "applyBatch")){
                result = (ContentProviderResult[])aroundClosure.proceed(new Object[]{authority, operations});
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    @Pointcut("(call(int android.content.ContentResolver.bulkInsert(..)) && " +
            "(args(uri, values) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void bulkInsert(Uri uri, ContentValues[] values){};
    @Around(value = "bulkInsert(uri, values)",
            argNames = "uri," +
                    "values," +
                    "aroundClosure")
    public int aroundBulkInsert(Uri uri, ContentValues[] values,
                                                ProceedingJoinPoint aroundClosure,
                                                JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            int result = 0;
            // Logs the target before deciding, whatever the outcome.
            Logger.d(TAG, " uri=" + uri);
            // A refused bulk insert reports 0 rows inserted.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "bulkInsert")){
                result = Conversions.intValue(aroundClosure.proceed(new Object[]{uri, values}));
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    /**
     * The first bound argument must be a Uri, so only the Uri-based four-argument form of
     * ContentResolver.call is matched.
     */
    @Pointcut("(call(android.os.Bundle android.content.ContentResolver.call(..)) && " +
            "(args(uri, method, arg, extras) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void ContentResolverCall(Uri uri, String method, String arg, Bundle extras){};
    @Around(value = "ContentResolverCall(uri, method, arg, extras)",
            argNames = "uri," +
                    "method, " +
                    "arg," +
                    "extras," +
                    "aroundClosure")
    public Bundle aroundContentResolverCall(Uri uri, String method, String arg, Bundle extras,
                                    ProceedingJoinPoint aroundClosure,
                                    JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            Bundle result = null;
            // A refused call returns a null Bundle and the provider method never runs.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "ContentResolverCall")){
                result = (Bundle)aroundClosure.proceed(new Object[]{uri, method, arg, extras});
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    /**
     * Matches the three-argument delete taking a where clause and selection args.
     */
    @Pointcut("(call(int android.content.ContentResolver.delete(..)) && " +
            "(args(uri, where, selectionArgs) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void delete(Uri uri, String where, String[] selectionArgs){};
    @Around(value = "delete(uri, where, selectionArgs)",
            argNames = "uri," +
                    "where," +
                    "selectionArgs," +
                    "aroundClosure")
    public int aroundDelete(Uri uri, String where, String[] selectionArgs,
                                                    ProceedingJoinPoint aroundClosure,
                                                    JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            int result = 0;
            // A refused delete reports 0 rows removed.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "delete")){
                result = Conversions.intValue(aroundClosure.proceed(new Object[]{uri, where, selectionArgs}));
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };


    @Pointcut("(call(android.net.Uri android.content.ContentResolver.insert(..)) && " +
            "(args(uri, values) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void insert(Uri uri, ContentValues values){};
    @Around(value = "insert(uri, values)",
            argNames = "uri," +
                    "values," +
                    "aroundClosure")
    public Uri aroundInsert(Uri uri, ContentValues values,
                              ProceedingJoinPoint aroundClosure,
                              JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            Uri result = null;
            // A refused insert returns null instead of the new row's Uri.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "insert")){
                result = (Uri)aroundClosure.proceed(new Object[]{uri, values});
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };


    @Pointcut("(call(void android.content.ContentResolver.notifyChange(..)) && " +
            "(args(uri, observer) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void notifyChange(Uri uri, ContentObserver observer){};
    @Around(value = "notifyChange(uri, observer)",
            argNames = "uri," +
                    "observer," +
                    "aroundClosure")
    public void aroundNotifyChange(Uri uri, ContentObserver observer,
                            ProceedingJoinPoint aroundClosure,
                            JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            // A refused notification is dropped silently, so observers of that URI are never told
            // of the change.
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "notifyChange")){
                aroundClosure.proceed(new Object[]{uri, observer});
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    @Pointcut("(call(android.content.res.AssetFileDescriptor android.content.ContentResolver.openAssetFileDescriptor(..)) && " +
            "(args(uri, mode) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void openAssetFileDescriptor(Uri uri, String mode){};
    @Around(value = "openAssetFileDescriptor(uri, mode)",
            argNames = "uri," +
                    "mode," +
                    "aroundClosure")
    public AssetFileDescriptor aroundOpenAssetFileDescriptor(Uri uri, String mode,
                        ProceedingJoinPoint aroundClosure,
                        JoinPoint.StaticPart thisJoinPointStaticPart) throws FileNotFoundException {
        try {
            // Here the test is inverted and refusal throws. FileNotFoundException is the checked
            // exception this method already declares, so callers treat a refused open like a
            // missing file.
            if(checkUri(uri) && !isPIMEnabled(thisJoinPointStaticPart, "openAssetFileDescriptor")){
                throw new FileNotFoundException("Access to PIM denied");
            }
            return (AssetFileDescriptor)aroundClosure.proceed(new Object[]{uri, mode});
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };


    @Pointcut("(call(android.os.ParcelFileDescriptor android.content.ContentResolver.openFileDescriptor(..)) && " +
            "(args(uri, mode) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void openFileDescriptor(Uri uri, String mode){};
    @Around(value = "openFileDescriptor(uri, mode)",
            argNames = "uri," +
                    "mode," +
                    "aroundClosure")
    public ParcelFileDescriptor aroundOpenFileDescriptor(Uri uri, String mode,
                                                   ProceedingJoinPoint aroundClosure,
                                                   JoinPoint.StaticPart thisJoinPointStaticPart) throws FileNotFoundException {
        try {
            // Same refusal-by-exception rule as for openAssetFileDescriptor.
            if(checkUri(uri) && !isPIMEnabled(thisJoinPointStaticPart, "openFileDescriptor")){
                throw new FileNotFoundException("Access to PIM denied");
            }
            return (ParcelFileDescriptor)aroundClosure.proceed(new Object[]{uri, mode});
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    @Pointcut("(call(java.io.InputStream android.content.ContentResolver.openInputStream(..)) && " +
            "(args(uri) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void openInputStream(Uri uri){};
    @Around(value = "openInputStream(uri)",
            argNames = "uri," +
                    "aroundClosure")
    public InputStream aroundOpenInputStream(Uri uri,
                                                         ProceedingJoinPoint aroundClosure,
                                                         JoinPoint.StaticPart thisJoinPointStaticPart) throws FileNotFoundException {
        try {
            // The thrown exception passes through the catch block and rethrow unchanged, so
            // callers see this FileNotFoundException itself.
            if(checkUri(uri) && !isPIMEnabled(thisJoinPointStaticPart, "openInputStream")){
                throw new FileNotFoundException("Access to PIM denied");
            }
            return (InputStream)aroundClosure.proceed(new Object[]{uri});
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };


    @Pointcut("(call(void android.content.ContentResolver.registerContentObserver(..)) && " +
            "(args(uri, notifyForDescendents, observer) && " +
            "(within(com.amazon.inapp.purchasing..*) || " +
            "(within(org.fmod..*) || " +
            "(within(com.sec.android.iap..*) || " +
            "(within(com.flurry..*) || " +
            "(within(com.chartboost..*) || " +
            "(within(com.facebook..*) || " +
            "within(com.appsflyer..*)))))))))")
    void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer){};
    @Around(value = "registerContentObserver(uri, notifyForDescendents, observer)",
            argNames = "uri," +
                    "notifyForDescendents," +
                    "observer," +
                    "aroundClosure")
    public void aroundRegisterContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer,
                                 ProceedingJoinPoint aroundClosure,
                                 JoinPoint.StaticPart thisJoinPointStaticPart) {
        try {
            if(!checkUri(uri) || isPIMEnabled(thisJoinPointStaticPart, "registerContentObserver")){
                // proceed takes Object[], so the primitive flag is boxed with
                // Conversions.booleanObject. A refused registration leaves the observer
                // unregistered.
                aroundClosure.proceed(new Object[]{uri, Conversions.booleanObject(notifyForDescendents), observer});
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    };

    // Rethrows any throwable unchanged without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time. At each call site T is inferred as
        // RuntimeException, so the compiler needs no throws clause while the original Throwable,
        // checked or not, propagates as is.
        throw (T) thrown;
    }

    /**
     * Creates the one instance; called only from the static block at the end of the class.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new PIMAspect();
    }

    /**
     * Returns the one instance. If creating it failed, it throws NoAspectBoundException carrying
     * the stored cause instead of returning null.
     */
    public static PIMAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_safedk_android_aspects_PIMAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // Lets callers test for the instance without risking the exception that aspectOf throws.
        return ajc$perSingletonInstance != null;
    }

    /**
     * Holds whatever postClinit threw, so aspectOf can report it.
     */
    private static Throwable initFailureCause;

    /**
     * Static initializers run in textual order, so this assignment runs before the block below.
     * Placed after that block, it would reset the instance to null.
     */
    public static PIMAspect ajc$perSingletonInstance = null;

    static {
        try {
            // Any failure is stored rather than thrown, so the class still loads and the error
            // surfaces on the first aspectOf call.
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }
}
