/*
 * Shows a message page whose only behaviour is a back button that closes it. The back and title
 * views are found inside the title bar view, and no broadcasts are registered.
 */
package com.syvitia.android.main.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;

public class StoreMessageActivity extends BaseActivity {

	private ImageView iback;
	private TextView title_name;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_store_message;
	}

	@Override
	protected void findViewById() {
		// Searching through the title bar view limits the id lookup to that bar, so matching ids
		// elsewhere in the layout are not picked up.
		View view = (View) findViewById(R.id.store_message_title_bar);
		iback = (ImageView) view.findViewById(R.id.back);
		iback.setOnClickListener(mOnClickListener);
		title_name = (TextView) view.findViewById(R.id.tv_title_name);
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
}
