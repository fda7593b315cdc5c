package com.pridevio.common;

import java.io.Serializable;

/**
 * Common base of the app's data holders that travel in BaseInfo lists and arrays and in intent
 * extras (topics, schools, public classes, teams, wishes). It carries no fields of its own.
 */
public class BaseInfo implements Serializable {

	public BaseInfo() {
	}
}
