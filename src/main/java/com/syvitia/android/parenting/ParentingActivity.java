/*
 * Shows a screen titled by initTitle whose two actions, tapping the title or pressing back, both
 * set result code 10011 and close the activity; MainTabsFragmentActivity returns the same code on
 * back.
 */
package com.syvitia.android.parenting;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

public class ParentingActivity extends BaseActivity {

	private TextView title_name;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_fragment_parenting;
	}

	@Override
	protected void findViewById() {
		
		title_name = (TextView) findViewById(R.id.title_name);
		
		title_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the title behaves the same as the back key.
				ParentingActivity.this.setResult(10011);
				ParentingActivity.this.finish();
			}
			
		});
		
	}

	@Override
	protected void initTitle() {
		title_name.setText("育儿资讯");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		
		return false;
	}
	
	/**
     * 监听Back键，退出
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event of a press closes the screen; repeats and other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	ParentingActivity.this.setResult(10011);
        	ParentingActivity.this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
