/*
 * A picture of the picker; ImageGridActivity declares a list of them but uses no member.
 */
package com.pridevio.picture.selector;

public class ImageItem {
}
