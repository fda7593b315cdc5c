/*
 * Reply of /comment/list.json: one page of the comments on a news item, newest first.
 */
package com.pridevio.model.response.news;

import java.util.List;

/** Filled from JSON by Gson. */
public class RsNewsCommentModel {

	public List<Comment> list;

	/** Number of comments on the item, over all pages. */
	public int total;

	/** One comment. */
	public static class Comment {
		public int id;
		public int newsId;
		public int userId;
		public String userName;
		public String headerPic;
		public String content;
		public long createTime;
		public int likeCount;
	}
}
