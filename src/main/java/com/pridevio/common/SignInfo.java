package com.pridevio.common;

/**
 * The pupil's sign-in state shown on the home page's sign-in section.
 */
public class SignInfo {
}
