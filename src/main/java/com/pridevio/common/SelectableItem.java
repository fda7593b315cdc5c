/*
 * Plain data holder for a selectable list entry, with an id, title, URL and two flags.
 */
package com.pridevio.common;

public class SelectableItem {

	public SelectableItem() {

	}

	public String id;
	public String title;
	public String url;
	public boolean selected;
	public boolean enabled;
}
