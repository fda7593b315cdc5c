package com.pridevio.common;

/**
 * The pupil's sign-in state shown on the home page's sign-in section.
 */
public class SignInfo {

	/** Whether the pupil has signed in today. */
	public boolean signed;
	/** Days signed in one after another, today included. */
	public int continousDays;
	/** Time (ms) of the last sign-in. */
	public long lastCheckTime;
	/** Gift counters after the sign-in (each day's sign-in gives a milk). */
	public int milk;
}
