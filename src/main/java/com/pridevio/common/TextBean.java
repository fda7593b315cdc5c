/*
 * Holds four public string fields, each with a getter and setter. The constructor sets every field
 * to an empty string, so a fresh instance returns non-null values until a setter stores null.
 */
package com.pridevio.common;

public class TextBean {
	public String label;
	public String subtitle;
	public String note;
	public String link;

	public TextBean() {
		super();
		this.label = "";
		this.subtitle = "";
		this.note = "";
		this.link = "";
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
