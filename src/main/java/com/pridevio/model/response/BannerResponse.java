/*
 * Reply of /banner.json: the banners of one place (the hall or the home page), in showing order.
 */
package com.pridevio.model.response;

import java.util.List;

/** Filled from JSON by Gson. */
public class BannerResponse {

	public List<Banner> banners;

	public List<Banner> getBanners() {
		return banners;
	}

	/** One banner: its title, its picture and the page it opens. */
	public static class Banner {
		public int id;
		public String title;
		/** Full URL of the picture. */
		public String image;
		/** Page the banner opens; empty for none. */
		public String link;

		public String getTitle() {
			return title;
		}
	}
}
