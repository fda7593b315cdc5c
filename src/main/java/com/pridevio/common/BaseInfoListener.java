/*
 * Callback that delivers loaded BaseInfo lists and answers item counts by id.
 */
package com.pridevio.common;

import java.util.List;

public interface BaseInfoListener extends Marker {
	
	public void onBaseInfoLoaded(List<BaseInfo> baseInfos);
	public int getItemCountFor(int id);
}
