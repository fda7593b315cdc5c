/*
 * Reply of /news/list.json: one page of news items of a type, and how many there are in all.
 */
package com.pridevio.model.response.news;

import java.io.Serializable;
import java.util.List;

/** Filled from JSON by Gson. */
public class RsNewsListModel {

	public List<News> list;

	/** Number of news items of the type, over all pages. */
	public int total;

	public List<News> getList() {
		return list;
	}

	/** One news item as the list shows it. */
	public static class News implements Serializable {
		public int id;
		/** 1 interest tribe (兴趣部落), 2 study tips (学神攻略). */
		public int type;
		public String title;
		public String summary;
		/** File name of the cover picture on the server (after downloadUrlPrefix). */
		public String cover;
		public String author;
		public long createTime;
		public int likeCount;
		public int commentCount;
	}
}
