/*
 * Plain holder for application configuration strings: an icon, an app token, several service IDs
 * and keys, a timestamp, an id and an app name. Each field has a matching getter and setter that
 * store and return the value unchanged, with no validation. Any field that has not been set reads
 * as null.
 */
package com.quadara.elnolin.android.entity;

public class ApplicationConfig {
	private String icon;
	private String appToken;
	private String lanrevanID;
	private String lanrevanKey;
	private String googlepayID;
	/**
	 * Kept as a String, so any parsing or comparison as a time is left to callers.
	 */
	private String timestamp;
	private String appsflyerKey;
	private String appsflyerChannel;
	private String facebookID;
	/**
	 * A String here, unlike the int id in ProductInfo.
	 */
	private String id;
	private String appName;
	private String umengKey;

	public String getUmengKey() {
		return umengKey;
	}

	public void setUmengKey(String umengKey) {
		this.umengKey = umengKey;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppsflyerChannel() {
		return appsflyerChannel;
	}

	public String getAppsflyerKey() {
		return appsflyerKey;
	}

	public String getAppToken() {
		return appToken;
	}

	public String getLanrevanID() {
		return lanrevanID;
	}

	public String getLanrevanKey() {
		return lanrevanKey;
	}

	public String getFacebookID() {
		return facebookID;
	}

	public String getGooglepayID() {
		return googlepayID;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppsflyerChannel(String appsflyerChannel) {
		this.appsflyerChannel = appsflyerChannel;
	}

	public void setAppsflyerKey(String appsflyerKey) {
		this.appsflyerKey = appsflyerKey;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public void setLanrevanID(String lanrevanID) {
		this.lanrevanID = lanrevanID;
	}

	public void setLanrevanKey(String lanrevanKey) {
		this.lanrevanKey = lanrevanKey;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public void setGooglepayID(String googlepayID) {
		this.googlepayID = googlepayID;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
