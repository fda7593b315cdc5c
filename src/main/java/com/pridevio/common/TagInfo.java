package com.pridevio.common;

/**
 * One tag of a subject (a topic tag with its tag type), as stored in the tag table.
 * category and categoryUsername hold the subject and user the tag list was fetched for.
 */
public class TagInfo {

	public String id;
	public String subjectType;
	public String userName;
	public String topicTag;
	public String tagId;
	public String tagTypeId;
	public String typeName;
	public String alias;
	public String id_typeName;
	public String category;
	public String categoryUsername;
}
