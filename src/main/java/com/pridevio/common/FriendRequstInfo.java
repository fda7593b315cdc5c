package com.pridevio.common;

/**
 * One friend request: who asked (their IM accounts), when, and its status (PENDING, PASS or
 * REJECT, as the server sends it).
 */
public class FriendRequstInfo {

	/** Id of the request record. */
	public int messageId;
	public int userId;
	public String imUserType;
	public String pupilUsername;
	public String headerPic;
	public long createTime;
	public String status;
	/** IM account of the asker. */
	public ImUserInfo imUserInfo;
	/** IM account on the other side of the request. */
	public ImUserInfo fImUserInfo;
}
