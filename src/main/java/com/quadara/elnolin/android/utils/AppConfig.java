/*
 * Stores string settings in a private SharedPreferences file through static put and get calls.
 * initDefaultConfig must run first, because it saves the Context that both calls use to open the
 * file; without it they throw NullPointerException.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AppConfig {
	private static final String TAG = "AppConfig";
	private static final String PREFERENCES_NAME = "gamesdkconfi";
	public static final String FACEBOOK_APPLICATIONID = "com.facebook.sdk.applicationid";
	public static final String ELNOLIN_AD_APPID = "elnolin_ad_appid";
	public static final String GOOGLE_IAB_ID = "google_iab_id";
	public static final String LANREVAN_ID = "lanrevan_id";
    public static final String LANREVAN_KEY = "lanrevan_key";
	public static final String APP_TOKEN = "elnolin_app_token";
	public static final String DATEEYE_KEY = "dateEye_key";
	public static final String APPSFLYER_KEY = "appsflyer_key";
	public static final String APPSFLYER_CHANNEL = "appsflyer_channel";
	public static final String APPNAME = "app_name";
	public static final String APPICON = "app_icon";
	public static final String TIMESTAMP = "time_stamp";
	/**
	 * Set only by initDefaultConfig; put and get dereference it without a null check.
	 */
	public static Context mContex = null;

	public static void initDefaultConfig(Context ctx){
		mContex = ctx;
		SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(AppConfig.PREFERENCES_NAME,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Commits an editor with no changes, so the call only opens the preferences file.
		editor.commit();
	}


	private static String getUid() {
		Random random = new Random();
		// nextInt(10000) gives 0 to 9999, so the id lies between 10002389 and 10012388.
		int ran = 10002389 + random.nextInt(10000);
		return String.valueOf(ran);
	}
	
	public static void put(String key,String value){
		SharedPreferences sp = mContex.getApplicationContext().getSharedPreferences(AppConfig.PREFERENCES_NAME,mContex.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when put returns.
		editor.commit();
	}
	
	public static String get(String key){
		SharedPreferences sp = mContex.getApplicationContext().getSharedPreferences(AppConfig.PREFERENCES_NAME,mContex.MODE_PRIVATE);
		// A missing key yields an empty string rather than null.
		return sp.getString(key, "");
	}
	
}
