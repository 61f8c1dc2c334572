/*
 * A bean for one country entry as returned by CountryManager.getCountryList. The registration
 * screens read it to list and filter countries and to check a phone number.
 */
package com.quadara.elnolin.android.entity;

/**
 * One entry of assets/countrycode/code.ini: name, dialling code such as "+62", the pattern a local
 * phone number must match, and its minimum length.
 */
public class Country {
	private String countryName;
	/**
	 * Compared with equals against the code the user chose, so its exact form matters.
	 */
	private String countryCode;
	/**
	 * Used with Matcher.find(), so it matches anywhere in the number unless the pattern itself is
	 * anchored.
	 */
	private String countryPhoneMatch;
	private int minLength;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryPhoneMatch() {
		return countryPhoneMatch;
	}

	public void setCountryPhoneMatch(String countryPhoneMatch) {
		this.countryPhoneMatch = countryPhoneMatch;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
}
