package com.pridevio.common;

/**
 * A user's IM account: the accid, the user id and the user type behind it.
 */
public class ImUserInfo {

	public String account;
	public int userId;
	public String userType;
}
