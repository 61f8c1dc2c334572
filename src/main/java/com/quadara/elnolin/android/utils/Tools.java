/*
 * Mixed app helpers: a lazily created singleton, a cached portrait-oriented screen size, device
 * and API-level checks, toasts, and coin formatting. It also keeps a per-user store of Google Play
 * purchases as a JSON array in SharedPreferences.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.utils.inapp.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Tools {
	private static Tools	mInstance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static Tools getInstance() {
		if (mInstance == null) {
			mInstance = new Tools();
		}
		return mInstance;
	}

	private static Point sDisplaySize;
	/**
	 * Computed once and cached for the process; x is always the shorter side, so a 1920x1080
	 * landscape display is stored as x=1080, y=1920 whatever the current rotation.
	 */
	public static Point getDisplaySize(Context context) {
		if (sDisplaySize == null) {
			sDisplaySize = new Point();
			DisplayMetrics display = context.getResources().getDisplayMetrics();
			if (display.widthPixels < display.heightPixels) {
				sDisplaySize.x = display.widthPixels;
				sDisplaySize.y = display.heightPixels;
			} else {
				sDisplaySize.x = display.heightPixels;
				sDisplaySize.y = display.widthPixels;
			}
		}
		return sDisplaySize;
	}

	/**
	 * True only for Samsung devices on API 21 or 22 (Lollipop and Lollipop MR1).
	 */
	public static boolean isBrokenSamsungDevice() {
		return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
		        && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
	}

	/**
	 * Both bounds are inclusive.
	 */
	public static boolean isBetweenAndroidVersions(int min, int max) {
		return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
	}

	public static void showToast(Context context,int rid){
		// A null context is ignored instead of showing a toast.
		if (context == null) {
			return;
		}
		Toast.makeText(context,rid,Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context,String text){
		Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds grouping separators and shows no fraction digits, e.g. "1234567" becomes "1,234,567" in
	 * an English locale; a non-numeric string makes parseDouble throw NumberFormatException.
	 */
	public static String getDecimalCoins(String coins){
		DecimalFormat df =  new DecimalFormat("###,###");
		return df.format(Double.parseDouble(coins));
	}


	public static void setSPPurchase(Context context,Purchase purchase) {
		// Purchases without an order id, and calls without a context, are not stored.
		if (purchase == null || TextUtils.isEmpty(purchase.getOrderId())){
			return;
		}
		if (context == null) {
			return;
		}
		List<Purchase> purchases = new ArrayList<>();
		// Each user id gets its own preferences file, so purchases of different accounts stay
		// apart.
		SharedPreferences settings = context.getSharedPreferences("google_play" + ElnolinSdk2.getInstance().getAccessToken().getUid(),Context.MODE_PRIVATE);//If perform an exception at this line, please check whether the login.
		String sp = settings.getString("googlePlayOrder",null);
		// Stored purchases are read back from the JSON array so the new one is appended rather
		// than overwriting them; there is no duplicate check, so saving the same order twice
		// stores it twice.
		if (sp != null) {
			Gson gson = new Gson();
			JsonArray jsonElements = new JsonParser().parse(sp).getAsJsonArray();
			for (JsonElement element :jsonElements) {
				purchases.add( gson.fromJson(element, Purchase.class));
			}
		}
		purchases.add(purchase);
		Log.e("tubing", "setSPPurchase: succes");
		Gson gson = new Gson();
		String json = gson.toJson(purchases);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("googlePlayOrder",json);
		// apply writes to disk asynchronously, while the in-memory preferences already hold the
		// new list for the next read.
		editor.apply();
	}
}
