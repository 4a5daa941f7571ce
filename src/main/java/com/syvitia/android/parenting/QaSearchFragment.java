/*
 * Searches questions and answers by keyword and shows them in a list that loads more pages when
 * pulled from the bottom. Typing enables the search button only while the trimmed text is
 * non-empty. Pressing it stores the key, sends the first request through getQaBySearchKey and
 * empties the shared adapter. Each later pull asks for the next page with that same key. Every
 * reply is appended to the adapter, and how many items it already holds decides between the list
 * and the default-page tips; tapping a row opens that question's detail screen.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.newdevelop.base.BaseFragment;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.QaFragmentAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaSearchFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private PullToRefreshListView mQaContentLv;
	private EditText mSearchKeyEt;
	private Button mSearchBtn;
	private QaFragmentAdapter mAdapter;
    private View searchLayout;
    /**
     * Last submitted search text; while it is still empty, a pull requests nothing.
     */
    private String key="";
    private JzDefaultPageUtils mDefaultPageUtils;
    protected ImageLoader mImageLoader;
	@Override
	protected int _attachLayoutRes() {
		return R.layout.jz_fragment_qa;
	}

	@Override
	protected void _initView() {
		mDefaultPageUtils=new JzDefaultPageUtils(mContext, mRootView);
		mQaContentLv=(PullToRefreshListView)mRootView.findViewById(R.id.jz_lv_qa_content);
		searchLayout=mRootView.findViewById(R.id.jz_ll_search);
		mSearchKeyEt=(EditText)mRootView.findViewById(R.id.jz_et_search_key);
		mSearchBtn=(Button)mRootView.findViewById(R.id.jz_bt_search);
		mSearchBtn.setEnabled(false);//默认为false。
		mSearchBtn.setOnClickListener(this);
		searchLayout.setVisibility(View.VISIBLE);
		mSearchKeyEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, so typing "  " keeps the button disabled.
				if(s.toString().trim().length()>0){
					mSearchBtn.setEnabled(true);
				}else{
					mSearchBtn.setEnabled(false);
				}
			}
		});
		initListView();
	}
	
	@Override
	protected void _initData() {
		mImageLoader=new ImageLoader(mContext, -1);
		mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The adapter starts with null data; results reach it only through appendQas.
		mAdapter=new QaFragmentAdapter(mImageLoader, mContext,null);
		mQaContentLv.setAdapter(mAdapter);
	}
	
    private void initListView(){
		// Only pulling from the bottom is allowed, and that gesture means "load the next page".
		mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener=new PullToRefreshBase.OnRefreshListener<RefreshListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				if(!TextUtils.isEmpty(key)){
					getQaBySearchKey(key,true);
				}else{
					// With no key yet, the pull indicator is closed at once so it does not stay
					// spinning.
					mQaContentLv.onRefreshComplete();
				}
			}
		};
		mQaContentLv.setOnRefreshListener(onRefreshListener);
		mQaContentLv.setOnItemClickListener(this);
    }		
	
	
	
	
	/**
	 * 按关键字搜索问答列表
	 */
	public void getQaBySearchKey(String searchKey,final boolean requestNextPage) {
		 // The TreeMap keeps parameters sorted by name; a first-page request sends only q.
		 TreeMap<String, String> params = new TreeMap<String, String>();
		 params.put("q", searchKey);
		 // A next page starts below the smallest id listed, as the question lists page.
		 if (requestNextPage) {
			 params.put("last_id", "" + mAdapter.getSmallerQaPostId());
		 }
		 String url="api/v1609/qa/search";
		 VolleyRequestUtils.mGetRequest(mContext, url, params, "", new VolleyResultListener() {
			@Override
			public void requestSuccess(JSONObject result) {
				// Closes the pull indicator before anything else, so it ends on every reply, even
				// a null or malformed one.
				mQaContentLv.onRefreshComplete();
				if (result != null) {
					try {
						int code = result.getInt("code");
						// A nonzero code or a null data field counts as no result, and the no-data
						// tip appears only if the list is still empty.
						if (code == 0 && !result.isNull("data")) {
							JSONArray data = result.getJSONArray("data");
							List<Qa> mDatas = GsonUtils.jsonToBeanList(data,Qa.class);
							// New items are appended and shown; an empty page on an empty list
							// shows the no-question tip; an empty page when earlier items exist
							// shows the no-network view.
							if (mDatas.size() > 0) {
									mDefaultPageUtils.goneALl();
									mAdapter.appendQas(mDatas);	// 保存问答数据
									mAdapter.notifyDataSetChanged();
							} else if(mAdapter.datas.size()==0){
								mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_question);
							}else{
								mDefaultPageUtils.showNoNetWork();
							}
						} else if(mAdapter.datas.size()==0){
							mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure keeps the items already shown and falls back to the tip
						// only when nothing is listed.
						if(mAdapter.datas.size()==0){
							mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
						}
					}
				}
			}
			@Override
			public void requestError(VolleyError error) {
				mQaContentLv.onRefreshComplete();
				// Errors leave existing results in place, so a failed next page keeps what was
				// shown.
				if(mAdapter.datas.size()==0){
					mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
				}
			}
		}); 
	}

	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Maps the list position to the adapter by subtracting one, so tapping list position 3
		// opens adapter item 2.
		Qa qa=mAdapter.getItem(position-1);
		Intent intent=new Intent(mContext,QaDetailActivity.class);
		// The detail screen receives the post id as an int under "qa_id".
		intent.putExtra("qa_id", qa.getQa_post_id().intValue());
		UIUtils.startActivityWrapper(mContext,intent);
	 }
     
	 @Override
	 public void onClick(View v) {
		 switch(v.getId()){
			 case R.id.jz_bt_search:
				 // The key is not trimmed, so leading and trailing spaces go to the server as
				 // typed.
				 key=mSearchKeyEt.getEditableText().toString();
			     getQaBySearchKey(key,false);
				 // Clears the old results so the new search's reply is not appended to them, then
				 // shows the progress view until a reply arrives.
				 mAdapter.datas.clear();//清空当前所有问题
				 mAdapter.notifyDataSetChanged();
					mDefaultPageUtils.showProgressBar();
			    break;
		 }
	 }
}
