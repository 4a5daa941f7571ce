/*
 * Adds nothing to NoScrollGridView: both constructors pass their arguments straight through, so
 * any change in behaviour belongs there.
 */
package com.syvitia.android.common;

import android.content.Context;
import android.util.AttributeSet;

import com.syvitia.android.ui.widget.NoScrollGridView;

/**
 * The album screens' name for the full-height grid; the behaviour is NoScrollGridView's.
 */
public class MyGridView extends NoScrollGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
