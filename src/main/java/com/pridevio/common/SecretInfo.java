package com.pridevio.common;

import java.io.Serializable;

/**
 * A secret note sent to another user, with a cover picture; it opens at showTime.
 */
public class SecretInfo implements Serializable {

	public String secretFrom;
	public String secretTo;
	public String secretContent;
	public long createTime;
	/** Time (ms) from which the receiver can read it. */
	public long showTime;
	/** Cache key of the cover picture. */
	public String cover;
	public String coverUrl;
	public boolean readable;
}
