/*
 * Reply of /news/detail.json: one news item with its text, counts and whether the user liked it.
 */
package com.pridevio.model.response.news;

/** Filled from JSON by Gson. */
public class RsNewsContentModel {

	public int id;
	public int type;
	public String title;
	public String content;
	public String cover;
	public String author;
	public long createTime;
	public int likeCount;
	public int commentCount;
	/** Whether the signed-in user likes the item. */
	public boolean liked;
}
