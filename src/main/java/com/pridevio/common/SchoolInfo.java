package com.pridevio.common;

/**
 * One school with the city and district it lies in; the school picker lists them level by level.
 */
public class SchoolInfo extends BaseInfo {

	public String city;
	public String district;
	public String school;
}
