/*
 * Drives Facebook login with a profile fetch, Facebook publish-permission requests, and builds a
 * plain-text share message for Twitter. Both Facebook flows first make sure the Facebook SDK is
 * initialized, re-entering themselves from the init callback. Each then either answers at once
 * from the current access token, or registers a LoginManager callback on the caller's
 * CallbackManager and starts the login. A successful login leads into makeMeRequest, whose
 * asynchronous Graph /me result is flattened into strings for OnGetFbInfo.
 */
package com.quadara.elnolin.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.util.DateFormatterUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ShareTools {
	public static final String TAG = ShareTools.class.getSimpleName();

	public interface OnFacebookLogin{
		void onLogin(boolean btn);
	}

	/**
	 * Results of loginFacebook: onLogin fires once a token is available, before the profile
	 * request returns, and onGetInfo follows with the profile, or with every argument null on
	 * cancel, error or an empty response.
	 */
	public interface OnGetFbInfo{
		void onLogin();
		void onGetInfo(String fbId, String birthday, String email, String gender, String name, String token);//null for cancel
	}

	/**
	 * Outcome of requestFacebookPublish; error is null unless the user cancels ("User cancel") or
	 * the login fails (the exception message).
	 */
	public interface OnGetPublish{
		void onGetPublish(boolean hasPublishPermission, String error);
	}

	public static void shareToFacebook(String text, List<String> imageLink, final String link, final String location, final double latitude, final double longitude){
	}

	/**
	 * Builds Graph request parameters rather than permissions: the "fields" list tells the /me
	 * request which profile fields to return.
	 */
	public static Bundle getFacebookPermission() {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
		return parameters;
	}

	/**
	 * Fetches the logged-in user's profile asynchronously; the callback runs when the Graph
	 * response arrives, after this method has returned.
	 */
	private static void makeMeRequest(AccessToken accessToken, final OnGetFbInfo onGetFbInfo) {
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject jsonObject,
											GraphResponse graphResponse) {
						if (jsonObject != null) {
							UetLog.i("dai","facebook json = "+jsonObject);
							String mFBId;
							String mFBEmail;
							String mFBGender;
							String mFBName;
							String mFBBirthday;
							// optString yields an empty string for absent fields, so missing
							// values reach the callback as "" rather than null.
							mFBId = jsonObject.optString("id");
							mFBBirthday = jsonObject.optString("birthday");
							// Only non-empty birthdays are reformatted; an absent birthday stays
							// "".
							if (!TextUtils.isEmpty(mFBBirthday)) {
								mFBBirthday = DateFormatterUtils.formatDate(mFBBirthday);
							}
							mFBEmail = jsonObject.optString("email");
							mFBGender = jsonObject.optString("gender");
							mFBName = jsonObject.optString("first_name");
							// The space is added only after a non-empty first name, so "Ann" and
							// "Lee" give "Ann Lee", while an empty first name gives just "Lee".
							if (!TextUtils.isEmpty(mFBName)) {
								mFBName += " ";
							}
							mFBName += jsonObject.optString("last_name");
							// An empty gender falls back to FEMALE, so the gender argument on this
							// path is never empty.
							if (TextUtils.isEmpty(mFBGender)) {
								mFBGender = Gender.FEMALE.toString();
							}
							if (onGetFbInfo != null) {
								onGetFbInfo.onGetInfo(mFBId,mFBBirthday,mFBEmail,mFBGender,mFBName,accessToken.getToken());
							}
						} else {
							// A null JSON object is reported as all-null arguments, the same
							// signal used for a cancelled login.
							if (onGetFbInfo != null) {
								onGetFbInfo.onGetInfo(null,null,null,null,null,null);
							}
						}
					}

				});

		// The field list is attached before executeAsync so it is sent with the request.
		Bundle parameters = getFacebookPermission();
		request.setParameters(parameters);
		request.executeAsync();
	}

	public static void loginFacebook(final Activity activity, final CallbackManager callbackManager, final OnGetFbInfo callback) {
		// Until the SDK is initialized no Facebook call can run, so init is started and the method
		// re-enters itself from the completion callback; the early return keeps the rest from
		// running now.
		if (!FacebookSdk.isInitialized()) {
			ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
				@Override
				public void onInitialized() {
					LoginManager.getInstance().logOut();
					loginFacebook(activity,callbackManager,callback);
				}
			});
			return;
		}
        // Any existing Facebook session is logged out before the token check and the fresh login.
        LoginManager.getInstance().logOut();
		// A current token that already holds both email and user_birthday skips the login dialog
		// and goes straight to the profile request.
		if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("email")
				&& AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday")) {
			if (callback != null) {
				callback.onLogin();
			}
			makeMeRequest(AccessToken.getCurrentAccessToken(), callback);
			return;
		}
		// The callback is registered on the caller's CallbackManager, so it fires only when the
		// activity passes its onActivityResult to that manager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				if (callback != null) {
					callback.onLogin();
				}
				UetLog.e(TAG,"facebook login onSuccess ");
				// The profile is read with the token the SDK has just made current after login.
				makeMeRequest(AccessToken.getCurrentAccessToken(), callback);
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onGetInfo(null,null,null,null,null,null);
				}
				UetLog.e(TAG,"facebook login onCancel ");
			}

			@Override
			public void onError(FacebookException error) {
				if (callback != null) {
					callback.onGetInfo(null,null,null,null,null,null);
				}
				UetLog.e(TAG,"facebook login error "+error.getMessage());
			}
		});
		// Starts the login UI asking for read permissions; the outcome arrives later through the
		// callback registered above, which is why registration comes first.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email","user_birthday","user_friends"));
	}

	public static void requestFacebookPublish(final Activity activity, final CallbackManager callbackManager, final OnGetPublish callback){
		// Same init-then-retry pattern as loginFacebook, but initializing through FacebookSdk
		// directly and without logging out.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
				@Override
				public void onInitialized() {
					requestFacebookPublish(activity,callbackManager,callback);
				}
			});
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// Answers at once, without any dialog, when the current token already grants
		// publish_actions.
		if (accessToken != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
			if (callback != null) {
				callback.onGetPublish(true, null);	//has publish permission
			}
			return;
		}
		UetLog.e("tubing","requestFacebookPublish: registerCallback:start");
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				UetLog.e("tubing","requestFacebookPublish: onSuccess");
				// Success is decided by whether the result carries an access token; a result
				// without one is reported as false with no error text.
				if (loginResult.getAccessToken() != null) {
					if (callback != null) {
						callback.onGetPublish(true, null);	//has publish permission
					}
				} else {
					if (callback != null) {
						callback.onGetPublish(false, null);
					}
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onGetPublish(false, "User cancel");
				}
			}

			@Override
			public void onError(FacebookException e) {
				if (callback != null) {
					callback.onGetPublish(false, e.getMessage());
				}
			}
		});
		ArrayList<String> per = new ArrayList<>();
		per.add("publish_actions");
		// Asks for publish_actions through the publish-permission login; results come back through
		// the callback registered just above.
		LoginManager.getInstance().logInWithPublishPermissions(activity, per);
	}

	/**
	 * Builds the share text in the order text, location, photo marker, link; e.g. text "Hi",
	 * location "Paris", one image and link "L" give "Hi ( At Paris )  [pic]  - L".
	 */
	public static String getTwitterString(Context context,String text,List<String> imageLink,String link,String location){
		StringBuilder send = new StringBuilder();

		if (!TextUtils.isEmpty(text)) {
			// Text longer than 100 characters is cut to its first 99 characters plus "...", so a
			// 150-character text yields 102 characters.
			if (text.length() > 100) {
				send.append(text.substring(0,99));
				send.append("...");
			} else {
				send.append(text);
			}
			// Location is bracketed after the text; without text it is written alone as " At
			// <location> ".
			if (!TextUtils.isEmpty(location)) {
				send.append(" ( At "+location+" ) ");
			}
		} else if (!TextUtils.isEmpty(location)) {
			send.append(" At "+location+" ");
		}
		if (imageLink != null && imageLink.size() > 0) {
			// Images add the share_photo string when nothing else has been written, otherwise a "
			// [pic] " marker after the text.
			if (send.length() <= 0) {
				send.append(context.getString(R.string.share_photo));
			} else {
				send.append(" [pic] ");
			}
		}
		if (!TextUtils.isEmpty(link)) {
			send.append(" - ");
			send.append(link);
		}
		return send.toString();
	}

	public static void shareToTwitter(final String text,final List<String> localImageLink, final String link, final String location, double latitude, double longitude){

	}
}
