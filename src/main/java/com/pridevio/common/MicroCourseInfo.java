package com.pridevio.common;

import java.io.Serializable;

/**
 * One micro course (a short teaching video set): author, subject, knowledge point, videos,
 * cover, price and rating.
 */
public class MicroCourseInfo implements Serializable {

	public int courseId;
	public String courseCode;
	public String title;
	public String description;
	public long createTime;
	public String subjectName;
	/** Comma list. */
	public String knowledgePoint;
	/** Comma list of question picture file ids. */
	public String questionIds;
	/** Comma list of video ids. */
	public String videoIds;
	public String videoPaths;
	public String coverId;
	public double price;
	/** 0 for a draft, 1 otherwise. */
	public int isDraft;
	public int userId;
	/** 1 teacher, 2 head master, 3 education admin. */
	public int userType;
	/** File id of the author's head picture; -1 when there is none. */
	public int headUrlId;
	public String sendUserName;
	public String sendUserSchool;
	public int score;
	/** Sum of all votes, as text. */
	public String totalScore;
	public int numberOfVotes;
}
