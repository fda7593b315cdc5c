/*
 * Extends the item-sort callback with a method that also passes an overtime flag alongside the
 * sorted items and subject.
 */
package com.pridevio.common;

import com.pridevio.model.ItemDefineSortData;

import java.util.List;

public interface ItemSortWithSubjectListener extends ItemSortListener {

	public void onItemsSortedWithSubject(List<ItemDefineSortData> items, SubjectInfo subject, boolean overtime);
}
