package com.pridevio.common;

import java.io.Serializable;

/**
 * The signed-in account: the pupil's and the parent's data as the server returns them and as the
 * user table stores them (ProviderContract.UserColumns), plus the IM fields of a friend entry.
 * Fields are public and unchecked; ids are -1 and strings "" when the server sends none.
 */
public class UserInfo implements Serializable {

	/** 1 = pupil, 2 = parent. */
	public int userType;

	public int pupilId;
	public String pupilUsername;
	/** Column pupilName. */
	public String pupilRealName;
	public String pupilPhoneNumber;
	public String pupilPassword;
	public String pupilHeaderPic;
	public String pupilNickName;
	public long pupilRegisterTime;
	public String region;
	public String province;
	public String city;
	public String district;
	public String school;
	/** Grade name, e.g. "五年级"; the login cuts off a trailing term. */
	public String grade;
	public String pupilClass;
	public String classCode;
	public String signature;
	public String gender;
	/** Cache key of the pupil's QR code picture (column qr_code). */
	public String qrCode;
	/** "1" when the profile is complete, as text. */
	public String infoComplete;
	/** Set only for accounts of the partner platform, otherwise null. */
	public String jjwUserId;

	public int parentId;
	public String parentUsername;
	/** Column parentName. */
	public String parentRealName;
	public String parentPhoneNumber;
	public String parentPassword;
	public String parentHeaderPic;
	public String parentNickName;
	public long parentRegisterTime;

	/** Stored columns of the user table. */
	public String userBelongs;
	public int loginStatus;
	public String channelId;

	/** IM account (accid) of a friend entry. */
	public String account;
	public String alias;
	public String imUserType;
}
