/*
 * Builds its children in code from a list of Information items. autoLayoutChild walks the list
 * once and adds a thin divider between items, a cover item for the first and a row item for each
 * other item. Each item gets a click listener that opens its URL. The data and the image loader
 * are set beforehand through their setters and are read only during that walk, so later changes to
 * the list show only after the children are rebuilt.
 */
package com.syvitia.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.db.jz.Information;
import com.syvitia.android.parenting.UMengPushDetailActivity;
import com.syvitia.android.utils.ImageLoader;

import java.util.List;

/**
 * The items of one parenting-information issue, laid out like an article digest: the first item
 * as a wide cover with its title over it, each further item as a row with the title on the left
 * and a small cover on the right. A tap opens the item's page.
 */
public class CustomAutoLinearLayout extends LinearLayout {

	private ImageLoader mImageLoader;
	/**
	 * Read by autoLayoutChild; it must be set before that call.
	 */
	private List<Information> mDatas;

	public CustomAutoLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setDatas(List<Information> datas) {
		mDatas = datas;
	}

	/**
	 * Adds one child per item of the data last set; the caller removes the old children first.
	 */
	public void autoLayoutChild() {
		// With three items the children become: cover, divider, row, divider, row.
		for (int i = 0; i < mDatas.size(); i++) {
			// Final so each click listener keeps its own item.
			final Information information = mDatas.get(i);
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(0xFFE5E5E5);
				// One pixel high and as wide as the layout.
				addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			View child = i == 0 ? createCoverItem(information) : createRowItem(information);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openInformation(information);
				}
			});
			addView(child);
		}
	}

	private View createCoverItem(Information information) {
		FrameLayout item = new FrameLayout(getContext());
		// Fixed height of 170 dp; at a density of 2 that is 340 pixels.
		item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(170)));

		ImageView cover = new ImageView(getContext());
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadCover(information, cover);

		TextView title = new TextView(getContext());
		title.setText(information.getTitle());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		// A half-transparent dark strip, so the white title reads over any cover.
		title.setBackgroundColor(0x80000000);
		title.setPadding(dp(10), dp(6), dp(10), dp(6));
		item.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return item;
	}

	private View createRowItem(Information information) {
		LinearLayout item = new LinearLayout(getContext());
		item.setOrientation(HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(dp(10), dp(8), dp(10), dp(8));
		item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(getContext());
		title.setText(information.getTitle());
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setMaxLines(2);
		title.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1: the title takes whatever width is left after the 56 dp cover and
		// its 10 dp margin.
		LayoutParams titleLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		titleLp.rightMargin = dp(10);
		item.addView(title, titleLp);

		ImageView cover = new ImageView(getContext());
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.addView(cover, new LayoutParams(dp(56), dp(56)));
		loadCover(information, cover);
		return item;
	}

	private void loadCover(Information information, ImageView cover) {
		// Items without a cover URL keep an empty image view; the loader is used only when a URL
		// is present.
		if (!TextUtils.isEmpty(information.getCover_url())) {
			mImageLoader.get(information.getCover_url(), cover);
		}
	}

	/**
	 * Opens the item's page in the web page screen that push messages of type "issue" use.
	 */
	private void openInformation(Information information) {
		// Items without a URL can still be tapped, but the tap opens nothing.
		if (TextUtils.isEmpty(information.getUrl())) {
			return;
		}
		Intent intent = new Intent(getContext(), UMengPushDetailActivity.class);
		intent.putExtra("info", information.getUrl());
		intent.putExtra("activity", "issue");
		// Starting an activity from a context that is not an Activity requires a new task.
		if (!(getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}

	private int dp(int value) {
		// The result is truncated toward zero: 5 dp at a density of 1.5 is 7.5 and becomes 7
		// pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
