/*
 * Plain record for one ranking row: student id, name, avatar URL, rank and accumulated time;
 * toString prints every field.
 */
package com.pridevio.common;

public class RankingInfo {

	public int stuId;
	public long sumTime;
	public String stuHeaderUrl;
	public String stuName;
	public int rank;

	@Override
	public String toString() {
		return "RankingInfo [stuId=" + stuId + ", sumTime=" + sumTime + ", stuHeaderUrl=" + stuHeaderUrl + ", stuName=" + stuName + ", rank="
				+ rank + "]";
	}
	
}
