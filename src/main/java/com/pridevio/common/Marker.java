/*
 * Declares an empty interface with no methods, so implementing it adds nothing.
 */
package com.pridevio.common;

public interface Marker {
}
