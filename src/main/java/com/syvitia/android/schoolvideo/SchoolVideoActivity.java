/*
 * Shows two live-video tabs on one screen: a tab host fills the school_video_content container
 * with CameraLiveFragment or TeacherLiveFragment, whichever tab is selected, under a title bar
 * whose back button closes the screen. The base class calls the setup methods, and findViewById
 * must run before initData and initTitle because both use the views it stores.
 */
package com.syvitia.android.schoolvideo;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.BaseFragmentActivity;
import com.syvitia.android.schoolvideo.cameralive.CameraLiveFragment;
import com.syvitia.android.schoolvideo.teacherlive.TeacherLiveFragment;

/**
 * 视频直播：班级摄像头和老师直播两个页签
 */
public class SchoolVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * FragmentTabHost keys each tab, and the fragment it adds for that tab, by these tags, so the
     * two must stay distinct.
     */
    public static final String TAG_TAB_CAMERA = "tag_camera";
    public static final String TAG_TAB_TEACHER = "tag_teacher";

    private TextView mTitleName;
    private ImageView mBackBtn;
    private FragmentTabHost mTabHost;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_video;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // setup must come before any addTab call; fragments are placed in school_video_content
        // through this activity's support fragment manager.
        mTabHost.setup(mCurrentActivity, getSupportFragmentManager(), R.id.school_video_content);
        // Tabs appear in the order they are added, so the camera tab is first and is the one shown
        // on start; the null argument means each fragment is created with no arguments.
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_CAMERA).setIndicator(getString(R.string.school_video_tab_camera)),
                CameraLiveFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_TEACHER).setIndicator(getString(R.string.school_video_tab_teacher)),
                TeacherLiveFragment.class, null);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.school_video_title);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
