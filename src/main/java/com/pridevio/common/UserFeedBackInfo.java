/*
 * Holds one feedback entry in private fields behind plain getters and setters, with no checks, so
 * any field may be null or empty as the caller left it.
 */
package com.pridevio.common;

/**
 * One piece of user feedback: its type, text and how to reach the user.
 */
public class UserFeedBackInfo {

	/**
	 * Stays 0 until setId is called, so 0 may mean no id was set.
	 */
	private int id;
	private String feedbackType;
	private String feedbackContent;
	private String userContactWay;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getUserContactWay() {
		return userContactWay;
	}

	public void setUserContactWay(String userContactWay) {
		this.userContactWay = userContactWay;
	}
}
