package com.safedk.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceData {

	private final static String TAG = "DEVICE_DATA";

	private static final String JSON_OPERATOR_NAME = "operator";
	private static final String JSON_VALUES_NAME = "values";

	private static final String COMPARISON_LTE = "lte";
	private static final String COMPARISON_GTE = "gte";

	// only fields names that are in the criteria enum can be used for criteria
	private static enum CriteriaField {
		deviceModel, manufacturer, country, appVersionCode, androidVersion
	}
	
	private static final String APP_VERSION_NAME = "appVersionName";

	String deviceModel;
	String manufacturer;
	int androidVersion;
	String country;
	String appVersionName;
	int appVersionCode;
	
	public DeviceData(Context context) {
		deviceModel = android.os.Build.MODEL;
		// Lowercased, so equality criteria on manufacturer only match lowercase values.
		manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
		androidVersion = android.os.Build.VERSION.SDK_INT;
		country = getCountry(context);
		
		// If the package lookup fails, appVersionName stays null and appVersionCode stays 0.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionName = pInfo.versionName;
			appVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * checks whether the device data matches the passed criteria
	 * 
	 * @param jsonObject
	 *            must be a json object that is a criteria from the server
	 * @return true/false depending on if the device matchs the criteria
	 */
	public boolean isMatchingCriteria(JSONObject jsonObject) {
		// A null criteria object never matches. An empty one always matches.
		boolean isMatch = false;
		if (jsonObject != null) {
			isMatch = true;
			Iterator<String> iter = jsonObject.keys();
			// go on to the next field if the criteria fails for this field
			while (iter.hasNext() && isMatch) {
				String field = iter.next();
				// The toggles key, unknown keys and fields with a null value such as a missing
				// country are skipped and do not fail the match.
				if (!field.equals("toggles")) {
					Object fieldValue = getFieldValue(field);
					if (fieldValue != null) {
						try {
							// If this entry is not an object with a values array, the exception
							// leaves isMatch true, so the field counts as matching.
							JSONObject criteriaObj = jsonObject.getJSONObject(field);
							JSONArray fieldValues = criteriaObj.getJSONArray(JSON_VALUES_NAME);
							// The values are ORed: any single value that satisfies the operator
							// makes the field match.
							isMatch = false;
							for (int i = 0; i < fieldValues.length(); i++) {
								String boolOperator = criteriaObj.optString(JSON_OPERATOR_NAME);
								// lte and gte include the bound. For example, androidVersion 21
								// matches lte [21] and gte [21].
								if (boolOperator.equals(COMPARISON_LTE) && (Integer) fieldValue <= fieldValues.getInt(i)) {
									isMatch = true;
								} else if (boolOperator.equals(COMPARISON_GTE) && (Integer) fieldValue >= fieldValues.getInt(i)) {
									isMatch = true;
								} else if (isEqualsOperator(boolOperator) && fieldValues.get(i).equals(fieldValue.toString())) {
									isMatch = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return isMatch;
	}

	private boolean isEqualsOperator(String operator) {
		// A missing or empty operator means equals.
		return TextUtils.isEmpty(operator) || operator.equals("equals");
	}

	/**
	 * get the field value from the device data. return null if cant be found
	 * 
	 * @param fieldName
	 *            must be a field that is in the CriteriaField enum
	 * @return null if field is not in enum or value is not set in device data
	 */
	private Object getFieldValue(String fieldName) {
		Object returnValue = null;
		try {
			// An unknown name makes valueOf throw IllegalArgumentException, which is logged, and
			// null is returned.
			CriteriaField field = CriteriaField.valueOf(fieldName);
			switch (field) {
			case deviceModel:
				returnValue = this.deviceModel;
				break;
			case manufacturer:
				returnValue = this.manufacturer;
				break;
			case country:
				returnValue = country;
				break;
			case appVersionCode:
				returnValue = appVersionCode;
				break;
			case androidVersion:
				returnValue = this.androidVersion;
				break;
			}
		} catch (Exception ex) {
			Logger.e(TAG, ex.getMessage(), ex);
		}
		return returnValue;
	}

	public String getCountry(Context context) {
		return getCountryFromSim(context);
	}


	/**
	 * Picks the most accurate fix from the last 30 minutes (1,800,000 ms). If there is none, it
	 * falls back to the newest older fix, and a later fresh fix replaces that fallback.
	 */
	static Location getLastKnownLocation(Context context) {

		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = 0;

		// last known location within 30 minutes
		long minTime = System.currentTimeMillis() - 30 * 60 * 1000;

		try {
			
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> matchingProviders = locationManager.getProviders(true);

			for (String provider : matchingProviders) {
				Location location = locationManager.getLastKnownLocation(provider);

				if (location != null) {
					float accuracy = location.getAccuracy();
					long time = location.getTime();

					if (time > minTime && accuracy < bestAccuracy) {
						bestResult = location;
						bestAccuracy = accuracy;
						bestTime = time;
					} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
						bestResult = location;
						bestTime = time;
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

		return bestResult;
	}

	public String getCountryFromSim(Context context) {
		try {
			TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String simCountry = tm.getSimCountryIso();
			
			// The SIM country comes first, on any phone. Only two-letter codes are accepted, and
			// Locale.US keeps the uppercasing independent of the device locale.
			if (simCountry != null && simCountry.length() == 2) {
				return simCountry.toUpperCase(Locale.US);
			}
			// the network country is only read on non-CDMA phones
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				
				String networkCountry = tm.getNetworkCountryIso();
				 if (networkCountry != null && networkCountry.length() == 2) {
					 return networkCountry.toUpperCase(Locale.US);
				 }
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();
		try {
			// The keys are the criteria field names plus appVersionName, so this object uses the
			// same names the criteria use.
			jsonObj.put(CriteriaField.deviceModel.toString(), deviceModel);
			jsonObj.put(CriteriaField.manufacturer.toString(), manufacturer);
			jsonObj.put(CriteriaField.country.toString(), country);
			jsonObj.put(CriteriaField.appVersionCode.toString(), appVersionCode);
			jsonObj.put(APP_VERSION_NAME, appVersionName);
			jsonObj.put(CriteriaField.androidVersion.toString(), androidVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
