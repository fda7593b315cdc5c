/*
 * Holds one scan record in private fields reached only through setters and getters, which store
 * and return values unchecked, so null strings pass straight through.
 */
package com.pridevio.common;

/**
 * One scan of the pupil's QR code: who scanned it, from which phone.
 */
public class ScanInfo {

	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private String userName;
	private String phoneNumber;
	private String imei;
	private String scaner;

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getScaner() {
		return scaner;
	}

	public void setScaner(String scaner) {
		this.scaner = scaner;
	}
}
