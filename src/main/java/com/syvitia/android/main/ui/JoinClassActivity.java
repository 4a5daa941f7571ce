/*
 * Shows a join-class screen with two join buttons and a back control that share one click handler,
 * and only the back control acts, closing the screen. BaseActivity's hooks set it up: getLayoutId
 * gives the layout, findViewById wires the views, and initTitle sets the title, which needs
 * mTitleName to be found first. No broadcast receiver is registered.
 */
package com.syvitia.android.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.utils.UIUtils;

public class JoinClassActivity extends BaseActivity implements View.OnClickListener{

    private Button joinByClass;
    private Button joinBySchool;
    private TextView mTitleName;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_join_byclass:{
                break;
            }
            case R.id.bt_join_byschool:{
                break;
            }case R.id.back:{
                finish();
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aplay_joinclass;
    }

    @Override
    protected void findViewById() {
        joinByClass = (Button) findViewById(R.id.bt_join_byclass);
        joinBySchool = (Button) findViewById(R.id.bt_join_byschool);
        joinByClass.setOnClickListener(this);
        joinBySchool.setOnClickListener(this);

        View backView = findViewById(R.id.back);
        // The back view is made visible here and routed to onClick, where it finishes the
        // activity.
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_add_class);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * Opens SearchSchoolActivity through UIUtils.startActivityWrapper, passing the given type
     * under the "search_type" extra.
     */
    protected void startSearchActivity(int type){
        Intent intent = new Intent(mCurrentActivity,SearchSchoolActivity.class);
        intent.putExtra("search_type",type);
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }
}
