/*
 * Intercepts network-related calls made from code in a fixed set of package prefixes, using
 * AspectJ around advice, and for each call either lets it run or makes it look as if there is no
 * network, based on a per-prefix toggle from SafeDKConfig. Each advice first asks
 * isNetworkEnabled, which maps the calling package to its prefix (cached in
 * callPackageToSdkPackage) and reads the toggle; blocked calls get null, false, -1 or an empty
 * array, or a thrown exception, while blocked WebView loads are skipped without error. Several
 * allowed HTTP paths are timed and handed to monitorRequest, which sends a Network event with url,
 * latency and request type to StatsCollector. WebView loads are timed across two join points:
 * loadUrl stores a start time in webViewRequests under the view's id, and onPageFinished later
 * removes and reports it, so the load must come before the finish callback on a view with the same
 * id. Exceptions from allowed calls leave through rethrow unchanged.
 */
package com.safedk.android.aspects;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.Toast;

import com.safedk.android.Logger;
import com.safedk.android.SafeDKConfig;
import com.safedk.android.StatsCollector;
import com.safedk.android.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class NetworkAspect {
	/**
	 * Log tag; isNetworkEnabled prefixes it with the display name of the matched prefix, so each
	 * prefix logs under its own tag.
	 */
	private static String TAG = NetworkAspect.class.getSimpleName();
	
	/**
	 * Pending WebView loads keyed by View id, each holding the start time in ms and the URL.
	 * aroundLoadUrl puts an entry and aroundOnPageFinished removes it, so an entry lives only from
	 * an allowed loadUrl to the matching page-finished callback. A second loadUrl on the same id
	 * replaces the first start time, and views with no id set all return View.NO_ID and share one
	 * slot.
	 */
	private static HashMap<Integer, Pair<Long, String>> webViewRequests = new HashMap<Integer, Pair<Long, String>>();
	/**
	 * Cache from a caller's full package name to its matching prefix in sdksPackages, filled by
	 * isNetworkEnabled and read by monitorRequest. Only matched packages are stored, so a package
	 * that matches no prefix is rescanned on every call.
	 */
	private static ConcurrentHashMap<String, String> callPackageToSdkPackage = new ConcurrentHashMap<String, String>();
	/**
	 * Display names per prefix, used only for log tags and the debug toast text. Its keys must
	 * stay the same as the entries of sdksPackages; a missing key looks up as null and string
	 * concatenation then puts the text null into the tag.
	 */
	private static HashMap<String, String> sdkPackageToName = new HashMap<String, String>();
		
	/**
	 * Prefixes whose calls are governed. The same seven prefixes are written out by hand in every
	 * pointcut's within clause below, so a change here must also be made in sdkPackageToName and
	 * in each pointcut; a pointcut match whose package is absent from this set is treated as
	 * allowed.
	 */
	private static HashSet<String> sdksPackages = new HashSet<String>(
		Arrays.asList("com.amazon.inapp.purchasing", // Amazon in-app purchases SDK 
			"org.fmod", // FMOD Audio SDK
			"com.sec.android.iap", // Samsung IAP SDK 
			"com.flurry", // Flurry SDK
			"com.chartboost", // Chartboost SDK
			"com.facebook", // Facebook SDK
			"com.appsflyer" // Appsflyer SDK
	));
	
	static {
		// Runs once at class load, before any advice can call isNetworkEnabled, adding one name
		// per prefix in sdksPackages.
		sdkPackageToName.put("com.amazon.inapp.purchasing", "AmazonInAppPurchase");
		sdkPackageToName.put("org.fmod", "Fmod");
		sdkPackageToName.put("com.sec.android.iap", "SamsungInAppPurchase");
		sdkPackageToName.put("com.flurry", "Flurry");
		sdkPackageToName.put("com.chartboost", "Chartboost");
		sdkPackageToName.put("com.facebook", "Facebook");
		sdkPackageToName.put("com.appsflyer", "AppsFlyer");
	}

	/**
	 * Decides whether the call at one join point may go ahead: the caller's package comes from the
	 * enclosing type in the static part, is resolved to a prefix, and that prefix's toggle is
	 * returned. The method label only feeds the log lines. It returns true when the package
	 * matches no prefix or when SafeDKConfig has no instance yet, so calls are allowed by default.
	 */
	private static boolean isNetworkEnabled(StaticPart staticPart, String method) {

		// getWithinType is the type containing the intercepted call, or the executing method for
		// execution join points; a class in a subpackage of a listed prefix gives that
		// subpackage's full name here and is matched by prefix below.
		String fullPackageName = staticPart.getSourceLocation().getWithinType().getPackage().getName();
		String sdkPackage = callPackageToSdkPackage.get(fullPackageName);
		
		if(sdkPackage == null){ 
			// Linear scan on a cache miss; the first prefix the package starts with wins. For a
			// package named p.internal where p is a listed prefix, startsWith(p) matches and p is
			// cached for later calls.
			for(String sdkPackagePrefix : sdksPackages){ 
				if(fullPackageName.startsWith(sdkPackagePrefix)){ 
					sdkPackage = sdkPackagePrefix;
					break;
				}
			}
			
			if(sdkPackage == null){
				Logger.d(TAG,"sdkPackage is null");
				// Packages outside every prefix are allowed and left out of the cache.
				return true;
			}
			
			// The map is concurrent, so advice on several threads can fill it; two threads racing
			// on one package both compute and store the same prefix.
			callPackageToSdkPackage.put(fullPackageName, sdkPackage);
		}
		
		boolean networkEnabled = true;
		// Until SafeDKConfig has an instance no toggle can be read, and the call is allowed
		// without logging.
		if(SafeDKConfig.getInstance() != null){
			// The toggle is looked up by the resolved prefix, not the full package, so every
			// subpackage of a prefix shares one setting.
			networkEnabled = SafeDKConfig.getInstance().getToggles(sdkPackage).isNetworkEnabled();
			final String sdkName = sdkPackageToName.get(sdkPackage);
			Logger.d(sdkName +TAG, method + " caller:" + staticPart.getSourceLocation().toString());
			Logger.d(sdkName +TAG, method + " callee:" +  staticPart.getSignature().toString());
			Logger.d(sdkName +TAG, "Network enabled = " + networkEnabled);
			
			// In debug mode a blocked call also logs at info level and shows a short toast.
			if(SafeDKConfig.getInstance().isDebug() && !networkEnabled){
				final String blockedMessage = "SDK="+sdkName + " Toggle=" + "network" + " blocked by SafeDK"; 
				Logger.i(sdkName +TAG, blockedMessage);
				// Advice can run on any thread, including one without a Looper, so the toast is
				// posted to the main looper instead of shown here; the post returns at once and
				// the intercepted call is not held up.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// SafeDKConfig is read again when the runnable runs on the main thread,
						// later than the checks above.
						Toast.makeText(SafeDKConfig.getInstance().getApplicationContext(), blockedMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		return networkEnabled;
	}
	
	/**
	 * Shorthand used by every caller except aroundOnPageFinished, which passes its own request
	 * type.
	 */
	private static void monitorRequest(long startTime, String requestURL, StaticPart staticPart) {
		monitorRequest(startTime, requestURL, staticPart, "http");
	}
	
	/**
	 * Reports one Network event to StatsCollector. Latency is now minus startTime, so it covers
	 * only the intercepted call, or the span up to page-finished for WebViews. For example, a
	 * startTime of 1000 with an end of 1001 gives 1 and is dropped, while an end of 1002 gives 2
	 * and is reported. Nothing is reported while SafeDKConfig has no instance yet.
	 */
	private static void monitorRequest(long startTime, String requestURL,
			StaticPart staticPart, String requestMode){
	
		// Logged on every call, even when monitoring is off or the request is too short to report.
		Logger.d("caught url", requestURL);
		
		// Monitoring has its own switch, separate from the network toggle, read from SafeDKConfig
		// on each call.
		if(SafeDKConfig.getInstance() != null && SafeDKConfig.getInstance().shouldMonitorRequest()){
			Logger.d("report url", requestURL);
			// End time is taken here, after the intercepted call has returned, so latency also
			// includes work done between proceed and this call, such as reading the connection's
			// URL.
			long endTime = System.currentTimeMillis();
			// Report only requests that took longer than 1 ms
			if((endTime - startTime) > 1){
				// The prefix comes from the cache that isNetworkEnabled fills; for a package never
				// stored there, get returns null and null is what StatsCollector receives.
				String fullPackageName = staticPart.getSourceLocation().getWithinType().getPackage().getName();
				String sdkPackage = callPackageToSdkPackage.get(fullPackageName);
				// A fresh map per event; latency is boxed as a Long number of ms.
				HashMap<String, Object> parameters = new HashMap<String, Object>();//url, latency, requestType
				parameters.put("url", requestURL);
				parameters.put("latency", endTime-startTime);
				parameters.put("requestType", requestMode);//okHttp can be requestMode = "http"
				StatsCollector.getInstance().addEvent(sdkPackage, StatsCollector.EventType.Network, parameters);
			}
		}
	}
	
	// Rethrows the given throwable unchanged, without wrapping checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as it is,
		// checked or not. The RuntimeException return type is never produced; it lets callers
		// write throw rethrow(e) so the compiler sees that the catch branch ends.
		throw (T) thrown;
	}
	
	/**
	 * Every pointcut below pairs one call or execution pattern with the same within clause over
	 * the seven listed prefixes, so only code in those packages is woven and calls from other
	 * packages are left alone.
	 */
	@Pointcut("(" +
			"call(android.net.NetworkInfo android.net.ConnectivityManager.getActiveNetworkInfo())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"
			+ ")")
	void getActiveNetworkInfo() {}

	/**
	 * When blocked the caller gets null, the value the platform returns when no network is active,
	 * so it takes its offline path instead of failing.
	 */
	@Around("getActiveNetworkInfo()")
	public NetworkInfo aroundGetActiveNetworkInfo(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "getActiveNetworkInfo");
		if (!networkEnabled) {
			return null;
		} else {
			try {
				// Allowed: the real call runs, and any Throwable it raises leaves through rethrow
				// unchanged. Every pass-through branch below works the same way.
				return (NetworkInfo) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(android.net.NetworkInfo[] android.net.ConnectivityManager.getAllNetworkInfo())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"
			+ ")")
	void getAllNetworkInfo() {}

	/**
	 * A blocked caller gets an empty array rather than null, so loops over the result run zero
	 * times.
	 */
	@Around("getAllNetworkInfo()")
	public NetworkInfo[] aroundGetAllNetworkInfo(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "getAllNetworkInfo");
		if (!networkEnabled) {
			return new NetworkInfo[0];
		} else {
			try {
				return (NetworkInfo[]) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(android.net.NetworkInfo android.net.ConnectivityManager.getNetworkInfo(int))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"
			+ ")")
	void getNetworkInfo() {}

	/**
	 * Like getActiveNetworkInfo, a blocked lookup by network type returns null.
	 */
	@Around("getNetworkInfo()")
	public NetworkInfo aroundGetNetworkInfo(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "getNetworkInfo");
		if (!networkEnabled) {
			return null;
		} else {
			try {
				return (NetworkInfo) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(boolean android.net.ConnectivityManager.requestRouteToHost(int, int))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))" 
			+ ")")
	void requestRouteToHost() {}

	/**
	 * A blocked route request reports failure with false and never reaches the platform.
	 */
	@Around("requestRouteToHost()")
	public boolean aroundRequestRouteToHost(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "requestRouteToHost");
		if (!networkEnabled) {
			return false;
		} else {
			try {
				return (Boolean) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(int android.net.ConnectivityManager.startUsingNetworkFeature(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void startUsingNetworkFeature() {}

	/**
	 * A blocked call returns -1 without calling the platform.
	 */
	@Around("startUsingNetworkFeature()")
	public int aroundStartUsingNetworkFeature(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "startUsingNetworkFeature");
		if (!networkEnabled) {
			return -1;
		} else {
			try {
				return (Integer) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(boolean android.net.ConnectivityManager.isNetworkTypeValid(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void isNetworkTypeValid() {}

	/**
	 * A blocked check reports the network type as not valid.
	 */
	@Around("isNetworkTypeValid()")
	public boolean aroundIsNetworkTypeValid(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "isNetworkTypeValid");
		if (!networkEnabled) {
			return false;
		} else {
			try {
				return (Boolean) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	/**
	 * This pointcut and the two after it act on NetworkInfo objects the caller already holds, so
	 * an object obtained before the toggle was turned off still reports as unavailable or
	 * disconnected.
	 */
	@Pointcut("(" +
			"call(boolean android.net.NetworkInfo.isAvailable())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void isAvailable() {}

	/**
	 * Blocked returns false, as for an unavailable network.
	 */
	@Around("isAvailable()")
	public boolean aroundIsAvailable(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "isAvailable");
		if (!networkEnabled) {
			return false;
		} else {
			try {
				return (Boolean) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(boolean android.net.NetworkInfo.isConnected())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void isConnected() {}

	/**
	 * Blocked returns false, as for a disconnected network.
	 */
	@Around("isConnected()")
	public boolean aroundIsConnected(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "isConnected");
		if (!networkEnabled) {
			return false;
		} else {
			try {
				return (Boolean) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call(boolean android.net.NetworkInfo.isConnectedOrConnecting())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void isConnectedOrConnecting() {}

	/**
	 * Blocked returns false, so connecting states are hidden too.
	 */
	@Around("isConnectedOrConnecting()")
	public boolean aroundIsConnectedOrConnecting(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "isConnectedOrConnecting");
		if (!networkEnabled) {
			return false;
		} else {
			try {
				return (Boolean) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	/**
	 * Matches every URL constructor call, so a denial happens before any connection object exists.
	 */
	@Pointcut("(" +
			"call (java.net.URL.new(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void url() {}

	@Around("url()")
	public URL aroundUrl(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws MalformedURLException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "url");
		if (!networkEnabled) {
			// MalformedURLException is the checked exception URL constructors declare, so caller
			// code that already catches it handles a denial with no change.
			throw new MalformedURLException("Network access denied.");
		} else {
			try {
				return (URL) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.net.URLConnection java.net.URL.openConnection(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void openConnection() {}

	@Around("openConnection()")
	public URLConnection aroundOpenConnection(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		// Several URLConnection advices share this label, so their log lines differ only in the
		// logged signature.
		boolean networkEnabled = isNetworkEnabled(staticPart, "URLConnection");
		if (!networkEnabled) {
			// IOException is what openConnection declares, so the denial lands in the caller's
			// normal error handling.
			throw new IOException("Network access denied.");
		} else {
			try {
				return (URLConnection) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.io.InputStream java.net.URL.openStream())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void openStream() {}
	
	/**
	 * target(url) binds the URL the stream is opened on so it can be reported after the call.
	 */
	@Around("(target(url) && openStream())")
	public InputStream aroundOpenStream(URL url, final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "InputStream");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {				
				// Latency covers only opening the stream, not reading from it; if proceed throws,
				// nothing is reported.
				long timeStart = System.currentTimeMillis();
				InputStream inputStream = (InputStream) joinPoint.proceed();
				monitorRequest(timeStart,  url.toString(), staticPart);
				return inputStream;
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.URLConnection.connect(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void connect() {}
	
	/**
	 * target binds the connection so its URL can be read once connect has returned.
	 */
	@Around("(target(urlConnection) && connect())")
	public void aroundConnect(URLConnection urlConnection, final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "URLConnection");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				long timeStart = System.currentTimeMillis();
				joinPoint.proceed();
				// The URL is read after proceed; a failed connect throws first and nothing is
				// reported.
				String requestURL = urlConnection.getURL().toString();
				monitorRequest(timeStart, requestURL, staticPart);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.io.InputStream java.net.URLConnection.getInputStream(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void urlConnGetInputStream() {}

	@Around("(target(urlConnection) && urlConnGetInputStream())")
	public InputStream aroundUrlConnGetInputStream(URLConnection urlConnection, final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "URLConnection");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				long timeStart = System.currentTimeMillis();
				// Reads the protected "connected" field through reflection before the call. The
				// request is reported only when this call made it. This same rule is repeated in
				// the getResponseCode and getResponseMessage advice.
				boolean connected = (Boolean) Utils.getReflectionFieldValue(urlConnection, "connected");
				InputStream inputStream = (InputStream) joinPoint.proceed();
				// Example: on a fresh connection connected reads false, proceed connects, and the
				// request is reported; a later getResponseCode on the same object reads true and
				// reports nothing, so one request yields one event.
				if (!connected) {
					String requestURL = urlConnection.getURL().toString();
					monitorRequest(timeStart, requestURL, staticPart);
				}
				return inputStream;
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (int java.net.HttpURLConnection.getResponseCode(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void urlConnGetResponseCode() {}
	
	
	
	/**
	 * Same connected check, so a request whose first network call is getResponseCode is still
	 * reported once.
	 */
	@Around("(target(urlConnection) && urlConnGetResponseCode())")
	public int aroundUrlConnGetResponseCode(URLConnection urlConnection, final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "URLConnection");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				long timeStart = System.currentTimeMillis();
				// The cast unboxes the reflected value; if that value is null, unboxing throws
				// NullPointerException, which the catch passes on to the caller.
				boolean connected = (Boolean) Utils.getReflectionFieldValue(urlConnection, "connected");
				int responseCode =  (Integer) joinPoint.proceed();
				if (!connected) {
					String requestURL = urlConnection.getURL().toString();
					monitorRequest(timeStart, requestURL, staticPart);
				}
				return responseCode;
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.lang.String java.net.HttpURLConnection.getResponseMessage(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void urlConnGetResponseMessage() {}
	
	/**
	 * Same single-report rule as getResponseCode, applied to the status message.
	 */
	@Around("(target(urlConnection) && urlConnGetResponseMessage())")
	public String aroundUrlConnGetResponseMessage(URLConnection urlConnection, final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "URLConnection");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				long timeStart = System.currentTimeMillis();
				boolean connected = (Boolean) Utils.getReflectionFieldValue(urlConnection, "connected");
				String responseMessage = (String) joinPoint.proceed();
				if (!connected) {
					String requestURL = urlConnection.getURL().toString();
					monitorRequest(timeStart, requestURL, staticPart);
				}
				return responseMessage;
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	/**
	 * Covers every Socket constructor, including those that connect at once.
	 */
	@Pointcut("(" +
			"call (java.net.Socket.new(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void socket() {}

	@Around("socket()")
	public Socket aroundSocket(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IllegalArgumentException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "socket");
		if (!networkEnabled) {
			// IllegalArgumentException is unchecked, so it can leave any Socket constructor,
			// including the no-argument one that declares no checked exception.
			throw new IllegalArgumentException("Network access denied.");
		} else {
			try {
				return (Socket) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.Socket.connect(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void socketConnect() {}

	/**
	 * Socket connect, bind and the stream getters below are only gated, never timed or reported.
	 */
	@Around("socketConnect()")
	public void aroundSocketConnect(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "socketConnect");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.Socket.bind(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void socketBind() {}

	@Around("socketBind()")
	public void aroundSocketBind(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		// A blocked bind throws IOException before any local address is taken.
		boolean networkEnabled = isNetworkEnabled(staticPart, "socketBind");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.io.InputStream java.net.Socket.getInputStream())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void getInputStream() {}

	/**
	 * Gating the stream getters stops traffic on a socket created before the toggle was turned
	 * off.
	 */
	@Around("getInputStream()")
	public InputStream aroundGetInputStream(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "getInputStream");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				return (InputStream) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.io.OutputStream java.net.Socket.getOutputStream())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void getOutputStream() {}

	/**
	 * The same gate on the output side of a socket.
	 */
	@Around("getOutputStream()")
	public OutputStream aroundGetOutputStream(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "getOutputStream");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				return (OutputStream) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.net.ServerSocket.new(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void serversocket() {}

	/**
	 * ServerSocket constructors declare IOException, so the denial uses it.
	 */
	@Around("serversocket()")
	public ServerSocket aroundServerSocket(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "serversocket");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				return (ServerSocket) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.net.Socket java.net.ServerSocket.accept(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void ServerSocketAccept() {}

	/**
	 * A blocked accept throws at once instead of waiting for a client.
	 */
	@Around("ServerSocketAccept()")
	public Socket aroundServerSocketAccept(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "ServerSocketaccept");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				return (Socket) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.ServerSocket.bind(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void ServerSocketBind() {}

	/**
	 * A blocked server-socket bind throws IOException without binding.
	 */
	@Around("ServerSocketBind()")
	public void aroundServerSocketBind(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "ServerSocketbind");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.net.DatagramSocket.new(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void datagramsocket() {}

	@Around("datagramsocket()")
	public DatagramSocket aroundDatagramSocket(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws SocketException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "datagramsocket");
		if (!networkEnabled) {
			// SocketException is what DatagramSocket constructors declare, so the denial fits
			// their signatures.
			throw new SocketException("Network access denied.");
		} else {
			try {
				return (DatagramSocket) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.DatagramSocket.connect(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void DatagramSocketConnect() {}

	/**
	 * Datagram connect and bind also deny with SocketException.
	 */
	@Around("DatagramSocketConnect()")
	public void aroundDatagramSocketConnect(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws SocketException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "DatagramSocketConnect");
		if (!networkEnabled) {
			throw new SocketException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.DatagramSocket.bind(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void DatagramSocketBind() {}

	@Around("DatagramSocketBind()")
	public void aroundDatagramSocketBind(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws SocketException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "DatagramSocketbind");
		if (!networkEnabled) {
			throw new SocketException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (java.net.MulticastSocket.new(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void multicastsocket() {}

	/**
	 * MulticastSocket constructors declare IOException rather than SocketException, so this denial
	 * uses IOException.
	 */
	@Around("multicastsocket()")
	public MulticastSocket aroundMulticastSocket(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "multicastsocket");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {
				return (MulticastSocket) joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.MulticastSocket.connect(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void MulticastSocketConnect() {}

	/**
	 * Multicast connect and bind deny with SocketException, as the datagram ones do.
	 */
	@Around("MulticastSocketConnect()")
	public void aroundMulticastSocketConnect(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws SocketException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "MulticastSocketConnect");
		if (!networkEnabled) {
			throw new SocketException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void java.net.MulticastSocket.bind(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void MulticastSocketBind() {}

	@Around("MulticastSocketBind()")
	public void aroundMulticastSocketBind(final ProceedingJoinPoint joinPoint, StaticPart staticPart) throws SocketException {
		
		boolean networkEnabled = isNetworkEnabled(staticPart, "MulticastSocketbind");
		if (!networkEnabled) {
			throw new SocketException("Network access denied.");
		} else {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	/**
	 * target(webview) binds the WebView the load runs on; its id keys the pending-load entry.
	 */
	@Pointcut("(" +
			"target(webview) && "
			+ "(call(void android.webkit.WebView.loadUrl(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*))))))))"+
			")")
	void loadUrl(WebView webview) {}
	

	@Around("loadUrl(webview)")
	public void aroundLoadUrl(WebView webview, final ProceedingJoinPoint joinPoint, StaticPart staticPart, JoinPoint thisJoinPoint) {
		
		// Both loadUrl overloads take the URL string first, so argument 0 is the URL in each case.
		String requestURL = (String) thisJoinPoint.getArgs()[0];
		boolean networkEnabled = isNetworkEnabled(staticPart, "loadUrl");
		// Unlike the socket advice, a blocked load throws nothing: the call is skipped and the
		// WebView keeps its current content.
		if (networkEnabled) {
			try {
				int clientID = webview.getId();
				long timeStart = System.currentTimeMillis();
				Pair<Long, String> timeWithUrl = new Pair<Long, String>(timeStart, requestURL);
				// The start time is stored before proceed so it is in place before any
				// page-finished callback. Example: stored at 5000 ms, finished at 5300 ms, and 300
				// ms is reported.
				webViewRequests.put(clientID, timeWithUrl);
				Logger.d("webview load", "" + clientID);
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void android.webkit.WebView.loadData(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void loadData() {}

	@Around("loadData()")
	public void aroundLoadData(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		// A blocked loadData is dropped without error and, being untimed, is never reported.
		boolean networkEnabled = isNetworkEnabled(staticPart, "loadData");
		if (networkEnabled) {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void android.webkit.WebView.loadDataWithBaseURL(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void loadDataWithBaseURL() {}

	@Around("loadDataWithBaseURL()")
	public void aroundLoadDataWithBaseURL(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		// Gated like loadData and not timed.
		boolean networkEnabled = isNetworkEnabled(staticPart, "loadDataWithBaseURL");
		if (networkEnabled) {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	@Pointcut("(" +
			"call (void android.webkit.WebView.postUrl(..))"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void postUrl() {}

	@Around("postUrl()")
	public void aroundPostUrl(final ProceedingJoinPoint joinPoint, StaticPart staticPart) {
		
		// postUrl is gated the same way and not timed.
		boolean networkEnabled = isNetworkEnabled(staticPart, "postUrl");
		if (networkEnabled) {
			try {
				joinPoint.proceed();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
	}
	
	/**
	 * An execution pointcut, not call: it matches the body of an onPageFinished override declared
	 * in one of the listed packages, and args binds the view and URL passed in.
	 */
	@Pointcut("(" +
			"execution(void android.webkit.WebViewClient.onPageFinished(android.webkit.WebView, java.lang.String)) && args(view, url)"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void onPageFinished(WebView view, String url) {}
	@Around("onPageFinished(view, url)")
	public void aroundOnPageFinished(WebView view, String url, final ProceedingJoinPoint joinPoint, StaticPart staticPart) {

		Logger.d("pageFinished", "" + view.getId());
		try {
			// Only a view with a pending entry reports, and remove makes that happen once per
			// load; a second finish for the same load, or a finish with no earlier loadUrl,
			// reports nothing.
			if (webViewRequests.containsKey(view.getId())) {
				Pair<Long, String> timeWithUrl = webViewRequests.remove(view.getId());
				// Reports the URL stored at loadUrl rather than the url argument, with request
				// type webview.
				monitorRequest(timeWithUrl.first, timeWithUrl.second, staticPart, "webview");
			}
			// The report is made before proceed, so the override's own work is not counted in the
			// latency.
			joinPoint.proceed();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * args binds the HttpUriRequest of any execute overload that takes it first; the return type
	 * wildcard covers both response and handler-typed results.
	 */
	@Pointcut("(" +
			"call(* org.apache.http.client.HttpClient.execute(org.apache.http.client.methods.HttpUriRequest, ..)) && args(httpUriRequest, ..)"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void executeMethod(HttpUriRequest httpUriRequest) {
		
	}
	
	@Around("executeMethod(httpUriRequest)")
	public Object aroundExecuteMethod(HttpUriRequest httpUriRequest, ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException  {
		
		// response stays null only when proceed throws, and then rethrow leaves the method first.
		Object response = null;
		boolean networkEnabled = isNetworkEnabled(staticPart, "ApacheHttpClient execute");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			
			try {
				// The URL is taken from the request's URI before the call runs.
				String requestURL = httpUriRequest.getURI().toString();
				long timeStart = System.currentTimeMillis();
				response = joinPoint.proceed();
				// Latency spans the whole execute call; with a ResponseHandler overload that
				// includes the handler's processing, which runs inside execute.
				monitorRequest(timeStart, requestURL, staticPart);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
		return response;
	}
	
	/**
	 * Matches the execute overloads that send a request to an explicit host.
	 */
	@Pointcut("(" +
			"call(* org.apache.http.client.HttpClient.execute(org.apache.http.HttpHost, org.apache.http.HttpRequest, ..)) && args(httpHost, httpRequest, ..)"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void executeMethod2(HttpHost httpHost, HttpRequest httpRequest) {
		
	}
	
	@Around("executeMethod2(httpHost, httpRequest)")
	public Object aroundExecuteMethod2(HttpHost httpHost, HttpRequest httpRequest, ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException  {
		
		Object response = null;
		boolean networkEnabled = isNetworkEnabled(staticPart, "ApacheHttpClient execute2");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			try {		
				// No URI object exists here, so the URL is joined from the host's toURI text, a
				// slash, and the request-line URI exactly as they are.
				String requestURL = httpHost.toURI() + "/" + httpRequest.getRequestLine().getUri();
				long timeStart = System.currentTimeMillis();
				response = joinPoint.proceed();
				monitorRequest(timeStart, requestURL, staticPart);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
		return response;
	}
	
	/**
	 * Matches HttpInstrumentation.execute calls that take the client and then the request, so
	 * requests sent through that wrapper are gated and timed like direct HttpClient calls.
	 */
	@Pointcut("(" +
			"call(* com.newrelic.agent.android.instrumentation.HttpInstrumentation.execute(org.apache.http.client.HttpClient, org.apache.http.client.methods.HttpUriRequest, ..)) && args(httpClient, httpUriRequest, ..)"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void HttpInstrumentationExecute(HttpClient httpClient, HttpUriRequest httpUriRequest) {

	}
	
	@Around("HttpInstrumentationExecute(httpClient, httpUriRequest)")
	public Object aroundHttpInstrumentationExecute(HttpClient httpClient, HttpUriRequest httpUriRequest, ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException  {
		Object response = null;
		boolean networkEnabled = isNetworkEnabled(staticPart, "HttpInstrumentation execute");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			
			try {
				String requestURL = httpUriRequest.getURI().toString();
				long timeStart = System.currentTimeMillis();
				response = joinPoint.proceed();
				monitorRequest(timeStart, requestURL, staticPart);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
		
		return response;
	}
	
	/**
	 * Wrapper form of the host-and-request overload; the URL is joined the same way as in
	 * aroundExecuteMethod2.
	 */
	@Pointcut("(" +
			"call(* com.newrelic.agent.android.instrumentation.HttpInstrumentation.execute(org.apache.http.client.HttpClient, org.apache.http.HttpHost, org.apache.http.HttpRequest, ..)) && args(httpClient, httpHost, httpRequest, ..)"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	void HttpInstrumentationExecute2(HttpClient httpClient, HttpHost httpHost, HttpRequest httpRequest) {

	}
	
	@Around("HttpInstrumentationExecute2(httpClient, httpHost, httpRequest)")
	public Object aroundHttpInstrumentationExecute2(HttpClient httpClient, HttpHost httpHost, HttpRequest httpRequest, ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException  {
		Object response = null;
		boolean networkEnabled = isNetworkEnabled(staticPart, "HttpInstrumentation execute");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			
			try {
				String requestURL = httpHost.toURI() + "/" + httpRequest.getRequestLine().getUri();
				long timeStart = System.currentTimeMillis();
				response = joinPoint.proceed();
				monitorRequest(timeStart, requestURL, staticPart);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
		
		return response;
	}
	
	/**
	 * Gates and times OkHttp Call.execute calls made from the listed packages.
	 */
	@Pointcut("(" +
			"call (java.lang.Object com.squareup.okhttp.Call.execute())"
			+ " && (within(com.amazon.inapp.purchasing..*) || (within(org.fmod..*) || "
			+ "(within(com.sec.android.iap..*) || (within(com.flurry..*) || (within(com.chartboost..*) || "
			+ "(within(com.facebook..*) || within(com.appsflyer..*)))))))"+
			")")
	public void OkHttpCallExecute() {

	}
	
	@Around("OkHttpCallExecute()")
	public Object aroundOkHttpCallExecute(ProceedingJoinPoint joinPoint, StaticPart staticPart) throws IOException  {
		
		Object response = null;
		boolean networkEnabled = isNetworkEnabled(staticPart, "OkHttpCallExecute");
		if (!networkEnabled) {
			throw new IOException("Network access denied.");
		} else {
			
			try {
				long timeStart = System.currentTimeMillis();
				response = joinPoint.proceed();
				// No request object is bound here, so the URL goes out as an empty string; latency
				// and the http request type are still reported.
				monitorRequest(timeStart, "", staticPart);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
		return response;
	}
}
