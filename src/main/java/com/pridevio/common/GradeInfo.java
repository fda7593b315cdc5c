package com.pridevio.common;

/**
 * One school grade: its server id (1-3 senior high, 4-9 junior high, 10-15 primary, 16
 * university, 17 other) and its name.
 */
public class GradeInfo {

	public int id;
	public String name;
}
