/*
 * Wraps a UserInfo as an AbstractContact. The id, display name and type overrides return null or
 * 0, and only getHeaderUrl reads the wrapped user's picture field.
 */
package com.pridevio.common;

import com.uikit.contact.core.model.AbstractContact;

public class ContactUserItem extends AbstractContact {

	private UserInfo userInfo;

	public ContactUserItem(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String getContactId() {
		return null;
	}

	@Override
	public int getContactType() {
		return 0;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	public String getHeaderUrl() {
		return userInfo.pupilHeaderPic;
	}

}
