package com.pridevio.model;

/**
 * One item of a user-defined sort, as ItemSortListener delivers them.
 */
public class ItemDefineSortData {
}
