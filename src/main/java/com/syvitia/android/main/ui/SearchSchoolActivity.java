/*
 * Lets the user search schools by name and pick one to go on to the class list for a kid, or open
 * a page to submit a school of their own. On start it asks the server for schools already invited
 * for the account's mobile number. If any come back, it shows them in the invite layout. A later
 * search replaces them and switches back to the result layout. Both ListViews share one adapter
 * over one list, so whichever response arrived last decides what each list shows and which school
 * an item click opens. The progress dialog shown before a search is dismissed by the response
 * handlers, by the failure path and by any received broadcast.
 */
package com.syvitia.android.main.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.adapter.SchoolListAdapter;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSchoolActivity extends BaseActivity implements  View.OnClickListener, AdapterView.OnItemClickListener
{
    private EditText mEditInfo;
    private Button mSearchBtn;
	private ListView mSchoolList;
	private TextView mTipsNoResult;
	private Button commitSchoolBtn;
	private TextView mTitleName;
    private ProgressDialog mDialog;
    /**
     * Backing list for the shared adapter. Both network callbacks clear and refill it in place, so
     * the adapter and both ListViews keep pointing at this same instance.
     */
    private List<School> schools;
    private SchoolListAdapter mAdapter;
    /**
     * Request tag sent with every search request; the invited-schools request passes an empty tag
     * instead.
     */
    private static final String SEACH_SCHOOL_TAG = "seach_school_tag";
	/**
	 * Read from the launch extras in initData and handed on unchanged to ClassListActivity on item
	 * click.
	 */
	private String mSearchTag;
	private long mCurrentKidId;
	
	// 邀请学校控件
	private View scrollLayout;
	private View inviteLayout;
	private ListView mSchoolsLv;
    
	/**
	 * An empty search box only shows a toast. Otherwise the dialog is shown before the request
	 * goes out, so that every path in the search callbacks has a dialog to dismiss.
	 */
	@Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.back){
            finish();
        }else if(id == R.id.bt_search){
        	String schoolName = mEditInfo.getText().toString();
        	if(!TextUtils.isEmpty(schoolName)){
        		mDialog.show();
        		search(schoolName);
        	}else{
        		ToastUtils.showLongToast(mCurrentActivity, R.string.register_inputerror);
        	}
        }else if(id == R.id.bt_commit_my_school){
        	startCommitSchoolActivity();
        }
    }
	
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_search;
    }

    @Override
    protected void findViewById()
    {
    	mEditInfo = (EditText) findViewById(R.id.et_info);
        mSearchBtn = (Button) findViewById(R.id.bt_search);
        mSearchBtn.setOnClickListener(this);
        View back =  findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		
		mSchoolList = (ListView) findViewById(R.id.lv_school_list);

		mTipsNoResult = (TextView) findViewById(R.id.tv_no_result);

		commitSchoolBtn = (Button) findViewById(R.id.bt_commit_my_school);
		commitSchoolBtn.setOnClickListener(this);
		
		// 邀请学校控件
		scrollLayout = findViewById(R.id.sv_school_list_layout);
		inviteLayout = findViewById(R.id.ll_invite_layout);
		mSchoolsLv = (ListView)findViewById(R.id.lv_inviate_schools);
    }

    @Override
    protected void initTitle()
    {
        mTitleName.setText(R.string.title_search_school);
    }

    /**
     * The launching intent must carry extras. A missing kid_id reads as 0 through getLong's
     * default.
     */
    @Override
    protected void initData(Bundle savedInstanceState)
    {
        mDialog = new ProgressDialog(mCurrentActivity);
        mDialog.setTitle(R.string.title_search_school);
        mDialog.setMessage(getString(R.string.tips_dialog_search));
        mDialog.setIndeterminate(false);
        schools = new ArrayList<School>();
        mAdapter = new SchoolListAdapter(schools, mCurrentActivity);
        mSchoolList.setAdapter(mAdapter);
        mSchoolList.setOnItemClickListener(this);
        
        // The invite list reuses the same adapter, so it always shows exactly the rows the search
        // list shows.
        mSchoolsLv.setAdapter(mAdapter);
        mSchoolsLv.setOnItemClickListener(this);
        
        mCurrentKidId = getIntent().getExtras().getLong("kid_id");
        mSearchTag = getIntent().getExtras().getString("search_shcool_tag");
        
        // Started last, after the adapter and views exist, because its callback writes into them.
        excuteInvitedSchool();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter)
    {
        filter.addAction("search_school");
        filter.addAction("applyclass_closebefore");
        filter.addAction("commit_school_success");
        filter.addAction("has_invited_schools"); // 邀请学校
    }

    @Override
    protected boolean registerReceiver()
    {
        return true;
    }

    /**
     * Any registered action dismisses the progress dialog. Only the class-application and
     * school-commit actions also close this screen.
     */
    @Override
    public void onReceive(String action, int type, Bundle bundle)
    {
        super.onReceive(action, type, bundle);
        mDialog.dismiss();
        if ("applyclass_closebefore".equalsIgnoreCase(action))
        {
            finish();
        }
        else if ("commit_school_success".equalsIgnoreCase(action))
        {
            finish();
        }
    }
    
    /**
     * Sends q=<name> as a GET to the search endpoint. Code 0 with data present replaces the list
     * and shows the result layout. Code 0 with null data toasts the server's message and hides the
     * list. Any other code only dismisses the dialog. A null result, a JSON error or a Volley
     * error each goes to loadfail.
     */
    private void search(String schoolName){
    	TreeMap<String, String> params  = new TreeMap<String, String>();
    	params.put("q", schoolName);
    	String url = "api/v1609/schools/search";
    	VolleyRequestUtils.mGetRequest(this, url, params, SEACH_SCHOOL_TAG, new VolleyResultListener() {
			
			@Override
			public void requestSuccess(JSONObject result) {
				if(result == null){
					loadfail();
					return;
				}
				
				try {
					int code = result.getInt("code");
					if(code == 0){
						if(!result.isNull("data")){
							JSONArray data = result.getJSONArray("data");
							// Refills the shared list in place, so setDatas receives the same
							// instance the adapter was built with.
							schools.clear();
							schools.addAll(GsonUtils.jsonToBeanList(data, School.class));
							mAdapter.setDatas(schools);
							mAdapter.notifyDataSetChanged();
							mSchoolList.setVisibility(View.VISIBLE);
							mTipsNoResult.setVisibility(View.VISIBLE);
							commitSchoolBtn.setVisibility(View.VISIBLE);
							
							// 隐藏邀请学校列表
							scrollLayout.setVisibility(View.VISIBLE);
							inviteLayout.setVisibility(View.GONE);
						}else{
							//没数据
							ToastUtil.toast(getApplicationContext(), result.getString("message"));
							mSchoolList.setVisibility(View.GONE);
							mTipsNoResult.setVisibility(View.VISIBLE);
							commitSchoolBtn.setVisibility(View.VISIBLE);
						}
					}
					
					mDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					loadfail();
				}
			}
			
			@Override
			public void requestError(VolleyError error) {
				loadfail();
			}
		});
    }
    
    /**
     * Shared failure path: dismisses the dialog, hides the result list, keeps the no-result tip
     * and the commit button visible, and toasts a fixed message.
     */
    private void loadfail(){
    	mDialog.dismiss();
    	mSchoolList.setVisibility(View.GONE);
		mTipsNoResult.setVisibility(View.VISIBLE);
		commitSchoolBtn.setVisibility(View.VISIBLE);
		ToastUtil.toast(getApplicationContext(), "获取数据失败");
    }

	/**
	 * Serves both ListViews. The row is fetched from the shared adapter by position, which matches
	 * either list because both draw from it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		School school = (School) mAdapter.getItem(position);
		Intent intent = new Intent(mCurrentActivity,ClassListActivity.class);
    	intent.putExtra("school_id",school.getSchool_id());
    	intent.putExtra("kid_id",mCurrentKidId);
    	intent.putExtra("school_name",school.getName());
    	intent.putExtra("school_log", school.school_log);
    	intent.putExtra("search_shcool_tag", mSearchTag);
    	UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	private void startCommitSchoolActivity(){
		Intent intent = new Intent(mCurrentActivity, CommitSchoolActivity.class);
		UIUtils.startActivityWrapper(mCurrentActivity,intent);
	}

	// ***********************邀请学校******************
	private void excuteInvitedSchool() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		String mobile = AppContext.getInstance().mAccountManager.getAccount().getMobile();
		params.put("mobile", mobile);

		String url = "api/v1609/schools/invited_schools";
		VolleyRequestUtils.mGetRequest(this, url, params, "", new VolleyResultListener() {

			@Override
			public void requestSuccess(JSONObject result) {
				if (result != null) {
					try {
						int code = result.getInt("code");
						if (code == 0 && !result.isNull("data")) {
							JSONArray data = result.getJSONArray("data");
							if (data.length() > 0) {
								schools.clear();
								schools.addAll(GsonUtils
										.jsonToBeanList(data, School.class));
								mAdapter.setDatas(schools);
								mAdapter.notifyDataSetChanged();
								mSchoolList.setVisibility(View.VISIBLE);
								mTipsNoResult.setVisibility(View.VISIBLE);
								commitSchoolBtn.setVisibility(View.VISIBLE);

								// 显示邀请学校列表
								scrollLayout.setVisibility(View.GONE);
								inviteLayout.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void requestError(VolleyError error) {
			}
		});
	}

}
