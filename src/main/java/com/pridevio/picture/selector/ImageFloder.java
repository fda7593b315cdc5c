/*
 * A folder of pictures found by the picker (ImageGridActivity): its path, its first picture and
 * how many pictures it holds.
 */
package com.pridevio.picture.selector;

import java.io.Serializable;

public class ImageFloder implements Serializable {

	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
