/*
 * Shows a paged list of system messages, taken first from a local greenDAO table and then brought
 * in line with the server. Rows are read on a pool thread and reach the list through main-thread
 * handlers. A compare request returns id and timestamp pairs, and searchData collects the ids
 * whose local copy is missing or outdated. loadListData fetches just those ids,
 * handlerRequestListData stores them, and reloadData rebuilds the page from the database in the
 * compare order. The fields offset, timesTamp, hasMore, dbHasMore and isLoading are shared by
 * these steps and decide which page is read and whether another load may start.
 */
package com.syvitia.android.personal;

import com.syvitia.android.Config;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.db.common.SystemMessageEntityDao;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.parenting.UMengPushDetailActivity;
import com.syvitia.android.school.RefreshRecyclerView;
import com.syvitia.android.utils.ThreadPoolUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  系统消息界面
 *
 */

public class SystemMessageActivity extends BaseActivity {

    //=========================================================================
    // Fields    (field)
    //=========================================================================

    private List<SystemMessageEntity> mDatas = new ArrayList<>();
    private RefreshRecyclerView mRecycleView;
    private SystemMessageAdapter mAdapter;
    private LinearLayoutManager manager;
    private LinearLayout mFail;
    private FrameLayout mLoadingLayout;
    private LinearLayout mLoading;
    /**
     * Set when a server load starts and cleared when it ends in rows, empty data or failure; the
     * scroll and footer listeners refuse to start a load while it is true.
     */
    private boolean isLoading;
    private TextView mNoDataText;

    /**
     * Id and timestamp pairs from the latest compare response; they decide both which rows are
     * fetched and the order in which reloadData lists them.
     */
    private List<SystemMessageCompareEntity> mCompareDatas = new ArrayList<>();
    /**
     * Comma-joined ids of rows to fetch, filled on a pool thread by searchData and emptied by
     * buidlerRelease before each new compare result.
     */
    private StringBuilder mRequestBuilder = new StringBuilder();
    private SystemMessageEntityDao dao;
    /**
     * A Handler built with no arguments posts to the looper of the thread that constructs the
     * activity, which is the main thread; pool-thread work hands its results back through it.
     */
    private Handler mHandler = new Handler();
    private static final String SYSTEM_MESSAGE_LIST = "system_message_list";
    private static final String SYSTEM_MESSAGE_COMPARE = "system_message_compare";
    /**
     * Page size: each database page asks for ten rows, and a compare response shorter than this
     * means the server has no more.
     */
    private int limit = 10;
    /**
     * Number of rows already shown; 0 means the first page or a pull refresh, which makes
     * reloadData replace the list instead of appending and lets returnDBData start the server
     * sync.
     */
    private int offset = 0;
    private boolean hasMore;
    /**
     * Cursor sent as the compare request's timestamp; "0" asks for the first page and also makes
     * an empty response wipe the local table.
     */
    private String timesTamp = "0";
    /**
     * Whether the last database page was full, so another local page may exist; consulted when the
     * server fails.
     */
    private boolean dbHasMore;

    /**
     * Pinned rows are read only once, with the first database page, and then this turns false.
     */
    private boolean tophasMore = true;
    private Handler handler = new Handler();

    private QueryBuilder<SystemMessageEntity> build;


    //=========================================================================
    // Constructors    (构造函数)
    //=========================================================================

    public SystemMessageActivity() {
        // The DAO is fetched once at construction, and every query below, on main or pool threads,
        // goes through it.
        dao = AppContext.getInstance().mDbManager.getCommonDaoSession().getSystemMessageEntityDao();
    }


    //=========================================================================
    // Methods    (方法)
    //=========================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_message;
    }

    protected void findViewById() {

        mRecycleView = (RefreshRecyclerView) findViewById(R.id.mRecycleView);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        mLoadingLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout) findViewById(R.id.id_loading);
        mFail = (LinearLayout) findViewById(R.id.id_fail);
        mNoDataText = (TextView) findViewById(R.id.mNoDataText);

        // initData must run before the adapter listeners below are set, because it is what creates
        // mAdapter.
        initData();

        mRecycleView.setOnReFreshListener(new RefreshRecyclerView.OnReFreshListener() {
            @Override
            public void onRefresh() {
                // Pull refresh restarts from the first page: offset 0 and timestamp "0" make the
                // compare response replace the list.
                offset = 0;
                timesTamp = "0";
                loadCompareData();
            }

            @Override
            public void onLoad() {
                //正在加载中之前锁死
                if(!isLoading && hasMore && mDatas.size() > 0){
                    // The next page starts after the rows shown; e.g. with 10 rows shown, offset
                    // becomes 10 and the last row's update timestamp becomes the cursor.
                    offset = mDatas.size();
                    timesTamp = "" + mDatas.get(mDatas.size() - 1).getUpdate_timestamp();
                    loadCompareData();
                }
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failure swaps the fail view for the spinner and resends the
                // compare request.
                mLoading.setVisibility(View.VISIBLE);
                mFail.setVisibility(View.GONE);
                loadCompareData();
            }
        });

        mAdapter.setOnReLoadClickListener(new RefreshRecyclerView.RefreshRecyclerViewAdapter.OnReLoadClickListener() {
            @Override
            public void onLoad() {
                // Footer retry, offered after a loadListData failure, resends that fetch with the
                // ids still held in mRequestBuilder.
                if (!isLoading) {
                    isLoading = true;
                    loadListData();
                }
            }
        });



        mAdapter.setOnItemClickListener(new SystemMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The detail page address is a fixed base plus the tapped row's id, passed on with
                // an extra naming this screen as the caller.
                String url = Config.at("https://hi.app.example/webview/system_messages/") + mDatas.get(position).getId();
                Intent intent = new Intent(SystemMessageActivity.this,UMengPushDetailActivity.class);
                intent.putExtra("info",url);
                intent.putExtra("activity","system_message");
                startActivity(intent);
            }
        });


    }

    /**
     * 初始化数据
     */
    protected void initData() {

        super.initData();
        // The adapter wraps mDatas itself, so rows change by editing that list and then calling a
        // notify method.
        mAdapter = new SystemMessageAdapter(mDatas,this);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setLayoutManager(manager);
        //先从数据库取数据
        loadDBData();

    }


    /**
     * 加载对比数据
     */
    private void loadCompareData(){

        // A load is marked in progress before the request goes out, so scroll events cannot start
        // a second one.
        isLoading = true;
        // mParms is shared with loadListData, so it is cleared before this request's two
        // parameters go in.
        mParms.clear();
        mParms.put("timestamp",timesTamp);
        mParms.put("type","system_info");
        String url = "api/v1609/info/list";
        VolleyRequestUtils.mGetRequest(this, url, mParms, SYSTEM_MESSAGE_COMPARE, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    if (code == 0) {
                        // An empty data array is taken as no data, like null.
                        if (!result.isNull("data") && result.getJSONArray("data").length() > 0) {
                            JSONArray data = result.getJSONArray("data");
                            // Old pairs and pending ids are dropped before the new page is parsed.
                            mCompareDatas.clear();
                            buidlerRelease();
                            mCompareDatas.addAll(GsonUtils.jsonToBeanList(data, SystemMessageCompareEntity.class));
                            // The last pair's timestamp becomes the cursor for the next compare
                            // request.
                            timesTamp = "" + mCompareDatas.get(mCompareDatas.size() - 1).getUpdate_timestamp();
                            // Example: with limit 10, 7 pairs means the server has no more, so the
                            // footer shows finished (2); exactly 10 sets footer state 0 and allows
                            // another load.
                            if (mCompareDatas.size() < limit){
                                hasMore = false;
                                mAdapter.hideLoad(2);
                            }else{
                                hasMore = true;
                                mAdapter.hideLoad(0);
                            }
                            // searchData continues the chain on a pool thread; isLoading stays
                            // true until reloadData's posted update clears it.
                            searchData();
                        }else{
                            //清空
                            if(timesTamp.equals("0")){
                                // An empty first page means the server lists no messages, so the
                                // local table and the shown list are both wiped.
                                dao.deleteAll();
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            //提示已经加载完毕
                            hasMore = false;
                            mAdapter.hideLoad(2);
                            loadComplite();
                            isLoading = false;
                        }
                    }else{
                        // A non-zero code is handled the same way as a network failure.
                        loadFail();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    loadFail();
                }

            }


            @Override
            public void requestError(VolleyError error) {
                // After a network error, paging continues only if the database had a full page.
                hasMore = dbHasMore;
                loadFail();
            }
        });

    }

    private void searchData() {
        // Ids left from an earlier pass are cleared so this pass lists only stale rows.
        buidlerRelease();

        ThreadPoolUtil.excuteTask(new Runnable() {
            @Override
            public void run() {
                for (SystemMessageCompareEntity compareData: mCompareDatas
                        ) {
                    // The local row is looked up by id; forCurrentThread gives a query instance
                    // bound to this pool thread.
                    SystemMessageEntity entity = dao.queryBuilder().where(SystemMessageEntityDao.Properties.Id.eq(compareData.getId())).build().forCurrentThread().unique();
                    // A row is fetched again when it is missing locally or its update timestamp
                    // differs from the server's.
                    if(entity == null || compareData.getUpdate_timestamp() != entity.getUpdate_timestamp()){
                        mRequestBuilder.append(compareData.getId());
                        mRequestBuilder.append(",");
                    }
                }
                // The result goes back to the main thread before the fetch or the rebuild starts.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mRequestBuilder.length() > 0){
                            //去除最后一个 ,
                            mRequestBuilder.delete(mRequestBuilder.length()-1,mRequestBuilder.length());
                            loadListData();
                        }else{
                            // With nothing stale, each listed row is already current in the
                            // database, so the page is rebuilt from it directly.
                            reloadData();
                        }
                    }
                });
            }
        });
    }

    /**
     * Empties the id buffer in place, keeping the same StringBuilder instance.
     */
    private void buidlerRelease() {
        mRequestBuilder.delete(0,mRequestBuilder.length());
    }

    /**
     * 加载列表数据
     */
    private void loadListData() {
        // All stale ids travel in one request as a single comma-separated parameter.
        mParms.clear();
        mParms.put("id",mRequestBuilder.toString());
        String url = "api/v1609/info/getinfo";
        VolleyRequestUtils.mGetRequest(this, url, mParms, SYSTEM_MESSAGE_LIST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        int code = result.getInt("code");
                        // A non-zero code or null data ends the load without touching the
                        // database.
                        if (code == 0 && !result.isNull("data")) {
                            JSONArray data = result.getJSONArray("data");
                            ArrayList<SystemMessageEntity> mRequestDatas = (ArrayList<SystemMessageEntity>) GsonUtils.jsonToBeanList(data, SystemMessageEntity.class);
                            handlerRequestListData(mRequestDatas);
                        }else{
                            //提示已经加载完毕
                            loadComplite();
                            isLoading = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //提示已经加载完毕
                        loadComplite();
                        isLoading = false;
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                //提示加载失败
                mAdapter.hideLoad(1);
                // The footer has been set to the failed state 1 so the user can retry from it, and
                // the list keeps the rows it already had.
                loadComplite();
                isLoading = false;
            }
        });

    }

    /**
     * Inserts new rows and overwrites rows whose timestamp changed, then rebuilds the page. The
     * database writes run on a pool thread.
     */
    private void handlerRequestListData(final ArrayList<SystemMessageEntity> mRequestDatas) {

        ThreadPoolUtil.excuteTask(new Runnable() {
            @Override
            public void run() {
                for (SystemMessageEntity mRequestData: mRequestDatas
                        ) {
                    SystemMessageEntity entity = dao.queryBuilder().where(SystemMessageEntityDao.Properties.Id.eq(mRequestData.getId())).build().forCurrentThread().unique();
                    if(entity == null){
                        // New ids are inserted, and existing rows are overwritten only when their
                        // timestamp changed, so unchanged rows are not written.
                        dao.insert(mRequestData);
                    }else{
                        if(entity.getUpdate_timestamp() != mRequestData.getUpdate_timestamp()){
                            dao.update(mRequestData);
                        }
                    }
                }
                // reloadData touches the adapter's list, so it is posted to the main thread, as it
                // runs from searchData.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                });
            }
        });
    }

    private void reloadData() {
        // On the first page the list is replaced; later pages append to it.
        if(offset == 0){
            mDatas.clear();
        }
        for (SystemMessageCompareEntity mCompareData : mCompareDatas){
            // Each row is read back from the database in the order of the compare response, so the
            // list follows the server's order and holds only the ids that response named.
            SystemMessageEntity entity = dao.queryBuilder().where(SystemMessageEntityDao.Properties.Id.eq(mCompareData.getId())).build().forCurrentThread().unique();
            mDatas.add(entity);
        }
        // The view update is queued as its own main-thread message, and isLoading is released only
        // there, after the notify.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadComplite();
                mAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }


    private void loadComplite(){
        // An empty list shows the no-data text inside the loading layout in place of the list.
        if (mDatas.size() == 0){
            mLoadingLayout.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
        }else{
            // Ends the refresh indicator, passing hasMore so the view knows whether more can load.
            mRecycleView.refreshSuccess(true,hasMore);
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void loadFail(){

        // Failure releases the lock at once so that a retry can start.
        isLoading = false;
        mRecycleView.refreshSuccess(true,hasMore);
        /** 因为第一页数据加载有UI 显示，所以不需要对第一更新数据库数据进行，不涉及到第一个页面数据的显示，因为不需要截取数据库的数据*/
        if(offset != 0){
            // For a later page, the database serves the next rows when it last had a full page;
            // otherwise the footer shows finished.
            if (dbHasMore){
                loadDBData();
            }else{
                mAdapter.hideLoad(2);
            }
        }
        if (mDatas.size() == 0 ){
            // With nothing to show, the toast and fail view appear after 500 ms, and tapping the
            // fail view resends the compare request.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"加载数据失败",Toast.LENGTH_SHORT).show();
                    mLoading.setVisibility(View.GONE);
                    mFail.setVisibility(View.VISIBLE);
                }
            },500);
        }
    }

    /**
     * Cached rows are shown at once when present. For the first page the server is queried
     * afterwards to sync.
     */
    private void returnDBData(){

        if (mDatas.size() > 0){
            mAdapter.notifyDataSetChanged();
            loadComplite();
        }
        if (offset == 0){
            loadCompareData();
        }

    }


    private void loadDBData() {
        ThreadPoolUtil.excuteTask(new Runnable() {
            @Override
            public void run() {
                // Rows are gathered on the pool thread and handed to the main thread in one batch.
                final List<SystemMessageEntity> dbList = new ArrayList<>();
                List<SystemMessageEntity> upList = null;
                if (tophasMore){
                    // Pinned rows, newest update first, are read without a limit, so they alone
                    // can exceed a page.
                    upList = dao.queryBuilder().where(SystemMessageEntityDao.Properties.Is_up.eq(true)).orderDesc(SystemMessageEntityDao.Properties.Update_timestamp).build().forCurrentThread().list();
                    dbList.addAll(upList);
                    tophasMore = false;
                }
                // size counts the pinned rows in this page and stays 0 after the first page; when
                // the pinned rows fill the page, dbHasMore keeps its earlier value.
                int size = 0;
                if (upList != null){
                    size = upList.size();
                }

                // When pinned rows alone fill the page, no unpinned rows are read.
                if( limit -size > 0){
                    //只有未达到加载目标的条数时才回去加载置顶以外的数据
                    List<SystemMessageEntity> list = dao.queryBuilder().where(SystemMessageEntityDao.Properties.Is_up.notEq(true)).limit(limit-size).offset(offset).orderDesc(SystemMessageEntityDao.Properties.Update_timestamp).build().forCurrentThread().list();
                    // Example: limit 10 with 3 pinned asks for 7 unpinned; getting 7 makes 10, a
                    // full page, so dbHasMore is true, while getting 5 makes 8 and marks the table
                    // exhausted.
                    if ( list.size()+ size < limit){
                        dbHasMore = false;
                    }else{
                        dbHasMore = true;
                    }
                    dbList.addAll(list);
                }
                // returnDBData touches views and may start the network request, so it is posted
                // to the main thread together with the rows.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The rows are appended on the main thread, where the list shown by the
                        // adapter is changed.
                        mDatas.addAll(dbList);
                        returnDBData();
                    }
                });

            }
        });

    }
}
