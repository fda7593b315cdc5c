/*
 * The tag query under the name CreateTagActivity declares its field with; it is TagsRequest.
 */
package com.pridevio.request;

import android.content.Context;

/** Same job and codes as TagsRequest. */
public class TagQueryRequest extends TagsRequest {

	public TagQueryRequest(Context context, String subjectType, String userName) {
		super(context, subjectType, userName);
	}
}
