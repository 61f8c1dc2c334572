/*
 * Holds one product's details and turns its type string into an integer code through getType. The
 * fields have uneven access: id and price have getters only, timestamp has a setter only, and type
 * is set as a string but read back only as a code.
 */
package com.quadara.elnolin.android.entity;

public class ProductInfo {
	private int id;
	private String name;
	private String price;
	private String country;
	private String type;
	private long timestamp;
	private int additiveCoin;
	private String googleID;
	private String icon;
	private String appToken;
	private int coinType;

	public void setCoinType(int coinType) {
		this.coinType = coinType;
	}

	public int getCoinType() {
		return coinType;
	}

	public void setAdditiveCoin(int additiveCoin) {
		this.additiveCoin = additiveCoin;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The accessor names differ from the googleID field they read and write.
	 */
	public String getGoogleProductID() {
		return googleID;
	}

	public void setGoogleProductID(String googleProductID) {
		this.googleID = googleProductID;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The match is exact and case-sensitive, and null or any unlisted string gives -1. For
	 * example, "google" gives 1 but "Google" gives -1. The codes do not follow the order of the
	 * checks: "lanrevan" maps to 5 and "netbank" to 7.
	 */
	public int getType() {
		// maps the payment channel name to its transaction type code
		if (type == null)
			return -1;
		else if (type.equals("google"))
			return 1;
		else if (type.equals("lanrevan"))
			return 5;
		else if (type.equals("sms"))
			return 2;
		else if (type.equals("mogplay"))
			return 3;
		else if (type.equals("atm"))
			return 4;
		else if (type.equals("otc"))
			return 6;
		else if (type.equals("codapay"))
			return 8;
		else if (type.equals("netbank"))
		        return 7;
		else
			return -1;
	}

	/**
	 * The raw string cannot be read back, because getType returns only the mapped code.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getAdditiveCoin() {
		return additiveCoin;
	}

	public int getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}
}
