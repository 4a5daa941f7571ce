/*
 * Shows one homework as three tabs in a FragmentTabHost, with its title in the header and a back
 * button that finishes the activity. initData reads the Homework from the "homework" extra that
 * HomeWorkFragment puts on the intent. It then gives each tab the same HomeWorkArticleFragment
 * class and the same argument bundle. initTitle reads homework.title, so initData must have run
 * before it.
 */
package com.syvitia.android.parenting;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.home.R;
import com.syvitia.android.main.BaseFragmentActivity;

//功课文章
public class HomeworkArticleDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The three tabs differ only by these tags and their labels, since all share one fragment
     * class and one bundle.
     */
    public static final String TAG_TAb_SAY = "tag_say";
    public static final String TAG_TAb_TOGETHER = "tag_together";
    public static final String TAG_TAb_SKILL = "tag_skill";

    private TextView mTitleName;
    private FragmentTabHost mTabHost;

    private Homework homework;

    @Override
    protected int getLayoutId() {
        return R.layout.jz_activity_homowork_detail_tab;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView)findViewById(R.id.title_name);
        mTabHost = (FragmentTabHost)findViewById(R.id.tabhost);
        View back =findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(homework.title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Assumes the launching intent carries extras. A missing "homework" extra leaves homework
        // null and initTitle then fails.
        homework = (Homework)getIntent().getExtras().getSerializable("homework");
        // setup must come before addTab. homework_content is the container that receives the
        // selected tab's fragment.
        mTabHost.setup(mCurrentActivity, getSupportFragmentManager(), R.id.homework_content);
        Bundle bundle = new Bundle();
        bundle.putSerializable("homework", homework);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SAY).setIndicator(getString(R.string.jz_homeworkdetail_tab_say)),
                HomeWorkArticleFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_TOGETHER).setIndicator(getString(R.string.jz_homeworkdetail_tab_together)),
                HomeWorkArticleFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SKILL).setIndicator(getString(R.string.jz_homeworkdetail_tab_skill)),
                HomeWorkArticleFragment.class, bundle);

        TabWidget mtab = mTabHost.getTabWidget();
        // Gives the selector background only to tab views that contain the standard title
        // TextView, so any other indicator view keeps its own look.
        for (int i = 0; i < mtab.getChildCount(); i++) {
            View v = mtab.getChildAt(i);
            TextView tv = (TextView)v.findViewById(android.R.id.title);
            if (tv != null) {
                v.setBackgroundResource(R.drawable.jz_tab_fragment_selector);
            }
        }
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
