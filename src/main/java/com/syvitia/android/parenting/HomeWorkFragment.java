/*
 * Shows a paged list of homework items for one category and fills it from the local database and
 * the server. The category is the tag this fragment was added under. On each resume, an empty list
 * is first loaded from the database, then GetNewHomeworkTask fetches the server's first page
 * (last_id 0), stores it and appends it. Pulling up at the end runs GetNextPageTask with the id
 * cursor in mApiRequestSmallestId. With no response at all, it reads database rows below the
 * adapter's smallest id instead. Broadcasts can clear the list and cursor or update one item's
 * attendance, and tapping an item opens its detail screen.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.db.jz.HomeworkDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.net.handler.HomeworkHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.HomeWorkAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 养育主页动态列表页
 * 
 */

public class HomeWorkFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshListView mHomeworkLv;
    private HomeWorkAdapter mAdapter;
    private HomeworkDbUtils mHomeworkDbutils;
    private JzDefaultPageUtils mDefaultPageUtils;
    //从哪里获取下一页的推荐，当作开始位置
    private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
    /**
     * Default only: initData replaces it with getTag(). The tag therefore doubles as the category
     * sent to the server and the filter for database queries. HomeWorkTabsFragment uses "爱生活" or
     * "大自然".
     */
    private String mCuttentHomeworkType = "爱生活";

    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_homework;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
        mHomeworkLv = (PullToRefreshListView)viewcontainer.findViewById(R.id.jz_lv_homework);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCuttentHomeworkType = getTag();
        mAdapter = new HomeWorkAdapter(mCurrentActivity, mImageLoader);
        mHomeworkDbutils = new HomeworkDbUtils();
        // Only pull-up at the end is enabled, so onPullDownToRefresh stays empty and the first
        // page arrives only through onResume.
        mHomeworkLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {

            }

            // The long cursor is narrowed to int to fit the task's Integer parameter. While it is
            // still 0, for example before any server page has loaded, this repeats the first-page
            // request.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                //如果没有网络，而且本地的没有更多了，就告诉用户没网络，稍后重试

                new GetNextPageTask().execute((int)mApiRequestSmallestId.get());
            }
            
        };
        mHomeworkLv.setOnRefreshListener(refreshListener);
        mHomeworkLv.setOnItemClickListener(this);
        mHomeworkLv.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty adapter is refilled from the database, so coming back to the screen does
        // not append the cached first page a second time.
        if (mAdapter.datas.size() == 0) {
            mAdapter.appendHomeWorks(mHomeworkDbutils.queryFirstPageHomeworksByCategory(mCuttentHomeworkType));

            if (mAdapter.datas.size() == 0) {
                //数据库本身就没有数据，或者是清空了数据，才显示
                mDefaultPageUtils.showProgressBar();
            }
        }
        // Runs on every resume, even when the list already has items. On success its page is
        // passed to appendHomeWorks.
        new GetNewHomeworkTask().execute(0);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These strings must match the ones onReceive compares against, case aside.
        filter.addAction("cache_clear");
        filter.addAction("refresh_homework");
    }

    @Override
    public void onReceive(String action, int source, Bundle bundle) {
        super.onReceive(action, source, bundle);
        if ("cache_clear".equalsIgnoreCase(action)) {
            // Only the in-memory list and its cursor are cleared. The next resume finds it empty and
            // reloads from the database and the server.
            mAdapter.clear();
            mApiRequestSmallestId.set(0);
            return;
        }

        if ("refresh_homework".equalsIgnoreCase(action)) {
            // The bundle and its "pv_homework" extra are used without a null check, so a
            // refresh_homework sender must supply both.
            Homework homework = (Homework)bundle.getSerializable("pv_homework");
            mAdapter.refreshHomeworkAttend(homework);
            return;
        }
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one before indexing the adapter, so click position 1 opens the adapter's first
        // homework.
        Homework mHomework = mAdapter.getItem(position - 1);
        Intent intent = new Intent(mCurrentActivity, HomeworkArticleDetailActivity.class);
        intent.putExtra("homework", mHomework);
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    /**
     * 从服务器获取当前分类下的功课列表
     * @param homeworkId 从该id之后开始获取
     * @return 服务器返回的内容
     */
    public String getHomeworkFromServer(int homeworkId) {
        // TreeMap orders the two parameters by key, with category before last_id. last_id is the
        // paging cursor, and 0 asks for the first page.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("last_id", (homeworkId + ""));
        params.put("category", mCuttentHomeworkType);
        // Returns whatever the network manager gives back. Both tasks treat a null or empty string
        // as no network.
        return AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/cp/training_plans", params);

    }

    // 首页获取推荐列表
    class GetNewHomeworkTask extends AsyncTask<Integer, Void, List<Homework>> {

        @Override
        protected List<Homework> doInBackground(Integer... hasHomeworkId) {
            // A page counts only if it parses, has code 0 and has at least one item. It is written
            // to the database here on the background thread before onPostExecute sees it.
            String response = getHomeworkFromServer(hasHomeworkId[0]);
            if (!TextUtils.isEmpty(response)) {
                HomeworkHandler handler = new Gson().fromJson(response, HomeworkHandler.class);
                if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0) {
                    //更新成功就写入数据库
                    mHomeworkDbutils.batchInertHomework(handler.data);
                    return handler.data;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Homework> results) {
            super.onPostExecute(results);
            if (results != null && results.size() > 0) {
                // Hides the progress, no-data and no-network pages before showing results, because
                // onResume may have shown the progress bar for an empty database.
                mDefaultPageUtils.goneALl();
                mAdapter.appendHomeWorks(results);
                mAdapter.notifyDataSetChanged();
                // The first page's last id becomes the paging cursor. For example, if it ends with
                // id 101, the next pull-up sends last_id=101. Later first pages leave the cursor
                // where paging got to.
                if (mApiRequestSmallestId.get() == 0) {
                    mApiRequestSmallestId.set(results.get(results.size() - 1).cp_esr_homework_id);
                }
            } else {

                if (mAdapter.datas.size() == 0) {
                    //没有更多
                    mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                } else {
                    //请求失败，而且列表不为空时显示无网络
                    mDefaultPageUtils.showNoNetWork();
                }
            }
            // Stops the pull indicator in both branches, including a failed load.
            mHomeworkLv.onRefreshComplete();
        }
    }

    // 获取更多推荐
    class GetNextPageTask extends AsyncTask<Integer, Void, List<Homework>> {

        @Override
        protected List<Homework> doInBackground(Integer... hasHomeworkId) {
            // Unlike the first-page task, this one advances the cursor itself in the background,
            // which is why the field is an AtomicLong. For example, a page ending with id 87 makes
            // the next pull send last_id=87.
            String response = getHomeworkFromServer(hasHomeworkId[0]);
            List<Homework> results = null;
            // Only an empty response falls back to the database, using the adapter's smallest id
            // as the start. A response that arrives but fails the checks leaves results null,
            // which onPostExecute shows as no network.
            if (!TextUtils.isEmpty(response)) {
                HomeworkHandler handler = new Gson().fromJson(response, HomeworkHandler.class);
                if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0) {
                    //更新成功就写入数据库
                    mHomeworkDbutils.batchInertHomework(handler.data);
                    mApiRequestSmallestId.set(handler.data.get(handler.data.size() - 1).cp_esr_homework_id);
                    results = handler.data;
                }
            } else {
                //没有网络的时候就从本地拿
                results = mHomeworkDbutils.queryHomeworkById(mAdapter.getSmallerHomeworkId().intValue(), mCuttentHomeworkType);
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<Homework> results) {
            super.onPostExecute(results);
            if (results != null && results.size() > 0) {
                mAdapter.appendHomeWorks(results);
            } else {
                // An empty next page, failed or exhausted, is shown as the no-network page.
                mDefaultPageUtils.showNoNetWork();
            }
            mHomeworkLv.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens CaiHongMainActivity when the logo view's click is routed here.
        if (v.getId() == R.id.jz_go_caihong_logo) {
            Intent intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
            UIUtils.startActivityWrapper(mCurrentActivity, intent);
        }
    }
}
