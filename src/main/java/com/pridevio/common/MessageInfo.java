package com.pridevio.common;

/**
 * A message to a class or on a micro course, with its sender and receiver.
 */
public class MessageInfo {

	public int messageId;
	public int classId;
	public int courseId;
	public int senderId;
	public String senderType;
	public String senderName;
	public String senderHeaderUrl;
	public int receiverId;
	public String receiverType;
	public String receiverName;
	public String receiverHeaderUrl;
	public String content;
	public long sendTime;
}
