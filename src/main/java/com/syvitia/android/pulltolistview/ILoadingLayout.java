package com.syvitia.android.pulltolistview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows for the modification of the state of the Layout in
 * {@link LoadingLayout}.
 * @hide
 */
public interface ILoadingLayout {
	/**
	 * Set the text to display when the user has released and they are needing
	 * to refresh.
	 * 
	 * @param releaseLabel - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the text to display when the user is pulling.
	 * 
	 * @param pullLabel - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the text to display when the the Widget is actually Refreshing the
	 * content.
	 * 
	 * @param refreshingLabel - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the Drawable used in the LoadingLayout to be displayed when it's in
	 * it's Loading/Refreshing State.
	 * 
	 * @param drawable
	 *            - Drawable to be displayed
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * Set the text that is displayed next to the timestamp of the last update.
	 * 
	 * @param dateLabel - CharSequence to display
	 */
	public void setLastUpdatedLabel(CharSequence dateLabel);
	
	/**
	 * Sets the typeface of the text shown in the ILoadingLayout.
	 * 
	 * @param tf - tyepface of the text shown
	 */
	public void setTextTypeface(Typeface tf);
}
