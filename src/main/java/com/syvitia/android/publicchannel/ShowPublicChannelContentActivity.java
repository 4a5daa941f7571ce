/*
 * Shows the public channel content screen: getLayoutId supplies its layout, and findViewById looks
 * up the back button and title text inside the included title bar. A tap on the back button
 * finishes the activity. No code shown here sets the title text, and registerReceiver returns
 * false while setBroadcastFilter adds no actions.
 */
package com.syvitia.android.publicchannel;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

public class ShowPublicChannelContentActivity extends BaseActivity {
    private ImageView back;
    private TextView title_name;
    @Override
    protected void initTitle() {

    }
    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_publicchannel_show_content;
    }
    @Override
    protected void findViewById() {

        View title = findViewById(R.id.show_content_title_bar);
        back = (ImageView) title.findViewById(R.id.back);
        back.setOnClickListener(mOnClickListener);
        title_name = (TextView) title.findViewById(R.id.tv_title_name);
    }
    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }


    /**
     * The switch on the view id routes taps, and only the back button has an action. Any other
     * view id falls through to default and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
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

}
