/*
 * Shows a paged list of issues, backed by a local database and a server. On resume, an empty
 * adapter is first filled from the database's first page, then GetNewIssueTask fetches the server
 * page for last_id 0, stores it and appends it. Pulling past the end runs GetNextPage, which asks
 * the server with the id held in mApiRequestSmallestId, or reads the database when the response is
 * empty. Both tasks write that id on background threads, and a "cache_clear" broadcast resets it
 * and empties the adapter. The default-page helper shows progress, no-data or no-network states
 * depending on whether the adapter has rows.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.db.jz.IssueDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.net.handler.IssueHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.InformationAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class ParentingInfoFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView mTitleName;

    private PullToRefreshListView mInformationLv;

    private InformationAdapter mAdapter;

    /**
     * Holds the cp_issue_id of the last issue in the deepest server page loaded, sent as last_id for the
     * next page; it stays 0 until a page arrives. It is written on background threads and read on
     * the UI thread.
     */
    private AtomicLong mApiRequestSmallestId = new AtomicLong(0);

    private IssueDbUtils mIssueDbUtils;

    private List<Issue> datas;

    private JzDefaultPageUtils mDefaultPageUtils;
    private ImageButton mGoCaihongBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_information;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        // The default-page helper is built over the whole container, so its progress, empty and
        // no-network states cover this fragment's view.
        mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity,
                viewcontainer);
        mInformationLv = (PullToRefreshListView) viewcontainer
                .findViewById(R.id.jz_lv_information);
        mTitleName = (TextView) viewcontainer.findViewById(R.id.title_name);
        mGoCaihongBtn = (ImageButton) viewcontainer.findViewById(R.id.jz_go_caihong_logo);
        mGoCaihongBtn.setVisibility(View.VISIBLE);
        mGoCaihongBtn.setOnClickListener(this);
        initListView();
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.jz_chiled_rearing_infomation);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mIssueDbUtils = new IssueDbUtils();
        mAdapter = new InformationAdapter(mImageLoader, mCurrentActivity);
        mInformationLv.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("cache_clear");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int resultState, Bundle context) {
        super.onReceive(action, resultState, context);
        // The list is emptied and the paging id starts over, so the next page follows the new first
        // page.
        if ("cache_clear".equalsIgnoreCase(action)) {
            mAdapter.clear();
            mApiRequestSmallestId.set(0);
        }
    }

    private void initListView() {
        // Only a pull past the end starts a refresh, so this gesture loads older pages only; newer
        // issues arrive through onResume.
        mInformationLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener =
                new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                        // The id is read at pull time; while it is still 0, the request asks the
                        // server for the same page as the first load.
                        new GetNextPage().execute(mApiRequestSmallestId.get());
                    }

                };
        mInformationLv.setOnRefreshListener(onRefreshListener);
        mInformationLv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Sends a GET to api/v1609/cp with the given value as last_id, for example last_id=101, and
     * returns the raw response text, which callers test for emptiness before parsing.
     */
    private String getIssueFromServer(Long largestIssueId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("last_id", "" + largestIssueId);
        String jsonString = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/cp", params);
        return jsonString;
    }

    private List<Issue> getIssueFromDB(long fixed) {
        return mIssueDbUtils.queryNextPageIssuesById(fixed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is read only into an empty adapter, so coming back to the fragment does not
        // add the stored first page again.
        if (mAdapter.datas.size() == 0) {
            List<Issue> issues = mIssueDbUtils.queryFirstPageIssues();
            mAdapter.appendIssues(issues);
            // The progress bar is shown only when the database also had nothing, so cached rows
            // appear at once while the server is asked.
            if (mAdapter.datas.size()==0) {
                mDefaultPageUtils.showProgressBar();
            }
        }
        // Every resume asks the server again with last_id 0 and appends whatever it returns.
        new GetNewIssueTask().execute(0);
    }

    /**
     * Keeps the cp_issue_id of the page's last element; a page ending with id 101 makes the next
     * request send last_id=101. A null or empty list leaves the id as it was.
     */
    private void setApiRequestSmallestId(List<Issue> issues) {
        if (issues != null && issues.size() > 0) {
            mApiRequestSmallestId.set(issues.get(issues.size() - 1).cp_issue_id);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jz_go_caihong_logo) {
            Intent intent = new Intent(getActivity(), CaiHongMainActivity.class);
            // NEW_TASK lets the activity start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.startActivityWrapper(getActivity(), intent);
            
        }
    }


    /**
     * Runs on a background thread and returns the parsed page, or null when the response is empty,
     * unparsable, has a nonzero code or no data.
     */
    class GetNewIssueTask extends AsyncTask<Integer, Void, List<Issue>> {


        @Override
        protected List<Issue> doInBackground(Integer... params) {
            String jsonString = getIssueFromServer((long)params[0]);
            if (!TextUtils.isEmpty(jsonString)) {
                IssueHandler handler = null;
                try {
                    handler = new Gson().fromJson(jsonString, IssueHandler.class);
                } catch (JsonParseException e) {
                    // A parse failure leaves handler null, so the result is null.
                    e.printStackTrace();
                }
                if (handler != null && handler.code == 0 && handler.data !=null && handler.data.size() > 0) {
                    mIssueDbUtils.batchInsertIssue(handler.data);
                    // The paging id is set only while none is held yet, so a later resume does not
                    // move a deeper paging position back to the end of the first page.
                    if (mApiRequestSmallestId.get() == 0) {
                        setApiRequestSmallestId(handler.data);
                    }
                    return handler.data;
                }
            }
                return null;
        }


        @Override
        protected void onPostExecute(List<Issue> result) {
            super.onPostExecute(result);
            if (result!=null && result.size() > 0) {
                mDefaultPageUtils.goneALl();
                mAdapter.appendIssues(result);
            } else {
                // With no result, an empty list shows the no-data page; a list that already has
                // rows shows the no-network state instead.
                if (mAdapter.datas.size()==0) {
                    mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                } else {
                    mDefaultPageUtils.showNoNetWork();
                }
            }
        }

    }

    /**
     * Loads the page after the one last seen, either from the server or, when the server sends
     * nothing, from the database.
     */
    class GetNextPage extends AsyncTask<Long, Void, List<Issue>> {


        @Override
        protected List<Issue> doInBackground(Long... params) {
            List<Issue> issues = null;
            String jsonString = getIssueFromServer(params[0]);
            if (TextUtils.isEmpty(jsonString)) {
                // On an empty response, the database supplies the next page below the adapter's
                // getSmallerIssueId value, and the paging id is not moved.
                issues = getIssueFromDB(mAdapter.getSmallerIssueId());
            } else {
                IssueHandler handler = null;
                try {
                    handler = new Gson().fromJson(jsonString, IssueHandler.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (handler != null && handler.code == 0 && handler.data != null &&handler.data.size()>0) {
                    mIssueDbUtils.batchInsertIssue(handler.data);
                    // A page from the server always advances the paging id, unlike the first-page
                    // task.
                    setApiRequestSmallestId(handler.data);
                    issues = handler.data;
                }
            }

            return issues;
        }

        @Override
        protected void onPostExecute(List<Issue> result) {
            super.onPostExecute(result);
            // An empty list from the database is still appended, and so changes nothing. Null
            // comes only from a server response that was rejected.
            if (result!=null) {
                mAdapter.appendIssues(result);
            } else {
                if (mAdapter.datas.size()==0) {
                    mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                } else {
                    mDefaultPageUtils.showNoNetWork();
                }
            }
            // Ends the pull indicator in every branch, so the list can be pulled again.
            mInformationLv.onRefreshComplete();
        }

    }

}
