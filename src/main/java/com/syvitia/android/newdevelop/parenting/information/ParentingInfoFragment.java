/*
 * Shows a paged list of issues, first filling the adapter from the first page cached in the local
 * database and then asking the server for the first page with last_id 0 through a Volley callback.
 * Pulling at the end of the list runs GetNextPage on a background thread. It asks the server for
 * the page after the stored id and falls back to the database when the reply is empty. Each server
 * page is saved to the database, and its last item's cp_issue_id becomes the next last_id. A
 * failed or empty load shows a no-data page when the list is empty, otherwise a no-network page.
 */
package com.syvitia.android.newdevelop.parenting.information;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.db.jz.IssueDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.IssueHandler;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.newdevelop.base.BaseFragment;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.InformationAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 养育资讯fragment
 */
public class ParentingInfoFragment extends BaseFragment implements View.OnClickListener , AdapterView.OnItemClickListener{

    /**
     * Paging cursor for the server, starting at 0. It is written in doInBackground and in the
     * Volley callback and read on the UI thread when a pull begins, which is why it is atomic.
     */
    private final AtomicLong mApiRequestSmallestId = new AtomicLong(0);

    private IssueDbUtils mIssueDbUtils;

    protected ImageLoader mImageLoader;

    private PullToRefreshListView mInformationLv;

    private InformationAdapter mAdapter;

    private JzDefaultPageUtils mDefaultPageUtils;


    @Override
    protected int _attachLayoutRes() {
        return R.layout.jz_fragment_information;
    }

    @Override
    protected void _initView() {
        mDefaultPageUtils = new JzDefaultPageUtils(mContext, mRootView);
        mInformationLv = (PullToRefreshListView)mRootView.findViewById(R.id.jz_lv_information);
        initListView();

    }

    @Override
    protected void _initData() {
        mImageLoader = new ImageLoader(mContext, -1);
        mIssueDbUtils = new IssueDbUtils();
        mAdapter = new InformationAdapter(mImageLoader, mContext);
        mInformationLv.getRefreshableView().setAdapter(mAdapter);
        // The cached first page is shown before any network reply. The progress bar appears only
        // when the cache is empty too.
        if (mAdapter.datas.size() == 0){
            List<Issue> issues = mIssueDbUtils.queryFirstPageIssues();
            mAdapter.appendIssues(issues);
            if (mAdapter.datas.size() == 0){
                mDefaultPageUtils.showProgressBar();
            }
        }
        // Always asks the server for the first page. Its items are appended after whatever the
        // cache supplied.
        loadData(0L);
    }

    private void initListView(){
        // Only a pull at the end of the list triggers a load, so refreshing adds further pages
        // instead of reloading the top.
        mInformationLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // The cursor is read on the UI thread at the moment of the pull and passed in as
                // params[0].
                new GetNextPage().execute(mApiRequestSmallestId.get());
            }
        };
        mInformationLv.setOnRefreshListener(onRefreshListener);
        mInformationLv.setOnItemClickListener(this);
    }

    /**
     * Returns the next page as a list, or null when nothing usable came back; null is what
     * onPostExecute treats as a failed load.
     */
    class GetNextPage extends AsyncTask<Long , Void, List<Issue>>{
        @Override
        protected List<Issue> doInBackground(Long... params) {
            List<Issue> resultList = null;
            String json = getIssueFromServer(params[0]);
            if (TextUtils.isEmpty(json)){
                // An empty server reply falls back to the cache, keyed on the adapter's smallest
                // id rather than the server cursor.
                resultList = getIssueFromDB(mAdapter.getSmallerIssueId());
            }else {
                Gson gson = new Gson();
                IssueHandler issueHandler = null;
                try {
                    issueHandler = gson.fromJson(json ,IssueHandler.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // A parse failure, a nonzero code, or null or empty data leaves resultList null,
                // with no database fallback. For example, code 0 with three issues whose last id
                // is 120 stores them, sets the cursor to 120 and returns them.
                if (issueHandler != null && issueHandler.code == 0 && issueHandler.data != null && issueHandler.data.size() > 0){
                    mIssueDbUtils.batchInsertIssue(issueHandler.data);
                    setApiRequestSmallestId(issueHandler.data);
                    resultList = issueHandler.data;
                }
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<Issue> result) {
            super.onPostExecute(result);
            if (result != null){
                mAdapter.appendIssues(result);
            }else{
                if (mAdapter.datas.size() == 0){
                    mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                }else{
                    mDefaultPageUtils.showNoNetWork();
                }
            }
            // Runs on every path so the pull indicator always resets.
            mInformationLv.onRefreshComplete();

        }
    }

    /**
     * Returns the response body synchronously, so it is called only from GetNextPage's background
     * thread.
     */
    private String getIssueFromServer(Long lastIssueId){
        TreeMap<String , String> params = new TreeMap<>();
        params.put("last_id", "" + lastIssueId);
        String resultStr = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/cp", params);
        return resultStr;
    }

    private List<Issue> getIssueFromDB(long lastIssueId){
        List<Issue> issues = mIssueDbUtils.queryNextPageIssuesById(lastIssueId);
        return issues;
    }

    /**
     * Asynchronous counterpart of GetNextPage used for the first page. Volley delivers the
     * listener callbacks on the main thread, so they touch views directly.
     */
    private void loadData(long lastIssueId){
        TreeMap<String , String> params = new TreeMap<>();
        params.put("last_id", "" + lastIssueId);
        String url = "api/v1609/cp";
        VolleyRequestUtils.mGetRequest(mContext, url, params, url, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result != null){
                    try {
                        int code = result.getInt("code");
                        if (code == 0){
                            // Only code 0 with a non-null data array is handled; other replies
                            // change nothing on screen.
                            if (!result.isNull("data")){
                                JSONArray jsonArray = result.getJSONArray("data");
                                List<Issue> mDatas = GsonUtils.jsonToBeanList(jsonArray, Issue.class);
                                if (mDatas.size() > 0){
                                    mIssueDbUtils.batchInsertIssue(mDatas);
                                    setApiRequestSmallestId(mDatas);
                                    // Hides the progress or placeholder page before the items are
                                    // shown.
                                    mDefaultPageUtils.goneALl();
                                    mAdapter.appendIssues(mDatas);
                                }else{
                                    if (mAdapter.datas.size() == 0){
                                        mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                                    }else{
                                        mDefaultPageUtils.showNoNetWork();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Same fallback choice as GetNextPage: no-data when the list is empty, no-network
                // when cached items are already visible.
                if (mAdapter.datas.size() == 0){
                    mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                }else{
                    mDefaultPageUtils.showNoNetWork();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the logo id is handled; it opens CaiHongMainActivity in a new task through the
        // wrapper.
        switch (v.getId()){
            case R.id.jz_go_caihong_logo:
                Intent intent = new Intent(getActivity(), CaiHongMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UIUtils.startActivityWrapper(getActivity(), intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The cursor comes from the last item of the page. For example, ids [130, 125, 120] set it to
     * 120. A null or empty list leaves the cursor unchanged, so a failed page never resets it to
     * 0.
     */
    private void setApiRequestSmallestId(List<Issue> datas){
        if (datas != null && datas.size()>0){
            mApiRequestSmallestId.set(datas.get(datas.size() - 1).cp_issue_id);
        }
    }
}
