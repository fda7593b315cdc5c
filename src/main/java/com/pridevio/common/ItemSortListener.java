/*
 * Callback that receives a sorted ItemDefineSortData list together with its subject.
 */
package com.pridevio.common;

import com.pridevio.model.ItemDefineSortData;

import java.util.List;

public interface ItemSortListener extends Marker {

	public void onItemsSorted(List<ItemDefineSortData> items, SubjectInfo subject);
}
