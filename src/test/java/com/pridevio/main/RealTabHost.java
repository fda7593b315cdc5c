package com.pridevio.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code under Robolectric, whose built-in shadows keep
 * the tabs in a list and never put their indicators into the TabWidget (so there is nothing to
 * tap).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** TabSpec's own code, likewise. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
