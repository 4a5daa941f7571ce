/*
 * Dialog with two sort rows, time and click rate, whose views are bound in onCreate. Callers
 * attach click listeners through the two public layout fields and call initview to highlight the
 * current choice. The views exist only after onCreate has run, so both must happen after the
 * dialog is shown. initview reads colors through mcontext, which only the two-argument constructor
 * sets.
 */
package com.syvitia.android.publicchannel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;

public class SelectSortDialog extends Dialog {
	
	private Context mcontext;
	
	public RelativeLayout rl_time_sort;
	public RelativeLayout rl_click_rate_sort;
	private TextView tv_time_title;
	private TextView tv_click_rate_title;
	private ImageView tv_time_img;
	private ImageView tv_click_rate_img;
	
	public SelectSortDialog(Context context, int theme) {
		super(context, theme);
		mcontext = context;
	}

	protected SelectSortDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_publicchannel_selectsort);
		rl_time_sort = (RelativeLayout)findViewById(R.id.rl_time_sort);
		rl_click_rate_sort = (RelativeLayout)findViewById(R.id.rl_click_rate_sort);
		tv_time_title = (TextView)findViewById(R.id.tv_time_title);
		tv_click_rate_title = (TextView)findViewById(R.id.tv_click_rate_title);
		tv_time_img = (ImageView)findViewById(R.id.tv_time_img);
		tv_click_rate_img = (ImageView)findViewById(R.id.tv_click_rate_img);
	}
	
	// sortType: 1 = by time, 2 = by click rate
	public void initview(int sortType){
		// Both rows are first reset to the unselected look, so only the chosen row ends up
		// highlighted. Any sortType other than 1 or 2 leaves both rows unselected.
		rl_time_sort.setBackgroundResource(R.color.white);
		tv_time_title.setTextColor(mcontext.getResources().getColor(R.color.gray_7));
		tv_time_img.setVisibility(View.INVISIBLE);
		rl_click_rate_sort.setBackgroundResource(R.color.white);
		tv_click_rate_title.setTextColor(mcontext.getResources().getColor(R.color.gray_7));
		tv_click_rate_img.setVisibility(View.INVISIBLE);
		switch (sortType) {
		case 1:
			rl_time_sort.setBackgroundResource(R.color.sort_bg);
			tv_time_title.setTextColor(mcontext.getResources().getColor(R.color.titlebar_background));
			tv_time_img.setVisibility(View.VISIBLE);
			break;
		case 2:
			rl_click_rate_sort.setBackgroundResource(R.color.sort_bg);
			tv_click_rate_title.setTextColor(mcontext.getResources().getColor(R.color.titlebar_background));
			tv_click_rate_img.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
