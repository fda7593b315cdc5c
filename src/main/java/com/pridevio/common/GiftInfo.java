package com.pridevio.common;

/**
 * The pupil's gift box: counts of each gift, coins, check-in times and the run of check-in days.
 */
public class GiftInfo {

	public int id;
	public String pupilUsername;
	public int milk;
	public int juice;
	public int biscuit;
	public int chocolate;
	public int mysticalBox;
	public int coin;
	public long lastCheckTime;
	public long parentCheckTime;
	public long currentTime;
	public int continousDays;
}
