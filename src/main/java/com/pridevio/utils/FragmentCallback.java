package com.pridevio.utils;

/**
 * Marks a fragment that its host calls back; it declares nothing, as no caller needs a member.
 */
public interface FragmentCallback {
}
