/*
 * Registers empty shadows for TabHost and TabSpec so that Robolectric runs the framework classes'
 * own code instead of its default shadow.
 */
package com.syvitia.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs out of the TabWidget, so getTabWidget().getChildAt(i)
 * is null there; this shadow and its TabSpec implement nothing and let Android's TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
