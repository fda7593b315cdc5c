/*
 * Mutable holder for a wheel's position, velocity and index. The constructor ignores its
 * PostWheelView argument. Each static setter only assigns the matching public field of the params
 * object passed in, so a null params throws NullPointerException.
 */
package com.pridevio.common;

import com.pridevio.view.PostWheelView;

public class PostWheelParams {

	public PostWheelParams(PostWheelView postWheelView) {
	}

	public float positionX;
	public float positionY;
	public float velocity;
	public int index;

	public static void setPositionY(PostWheelParams params, float y) {
		params.positionY = y;
	}

	public static void setVelocity(PostWheelParams params, float velocity) {
		params.velocity = velocity;
	}

	public static void setPositionX(PostWheelParams params, float x) {
		params.positionX = x;
	}

	public static void setIndex(PostWheelParams params, int index) {
		params.index = index;
	}

}
