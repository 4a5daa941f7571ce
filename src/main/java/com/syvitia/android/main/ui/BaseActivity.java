package com.syvitia.android.main.ui;

import com.syvitia.android.main.BaseFragmentActivity;

/**
 * Base of the app's screens: BaseFragmentActivity (status bar, layout, views, data, title and the
 * app's broadcasts) plus clearCache, which a screen overrides to drop what it shows when the user
 * clears the cache (the "cache_clear" broadcast).
 */
public abstract class BaseActivity extends BaseFragmentActivity {

	/**
	 * Nothing is cached here; subclasses empty their own lists.
	 */
	public void clearCache() {
	}
}
