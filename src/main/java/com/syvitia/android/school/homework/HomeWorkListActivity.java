/*
 * Shows a paged list of homework for the account's children and lets the user filter by one child
 * or all of them. mKidId holds the ids to query (comma-joined for "all"), and isRefresh decides
 * whether the next successful response replaces or extends mDatas, which the adapter shares.
 * Load-more requests send the last row's homework_id as a cursor, and hasMore comes from the size
 * of the page received. Every response ends in loadSuccess or loadFail, which toggle the loading,
 * failure and empty views. When a screen started from a row returns RESULT_CODE, that row is
 * marked completed.
 */
package com.syvitia.android.school.homework;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.school.RefreshRecyclerView;
import com.syvitia.android.school.homework.adapter.HomeWorkListAdapter;
import com.syvitia.android.school.homework.entity.HomeWorkEntity;
import com.syvitia.android.school.photowall.CommonSelectTypePop;
import com.syvitia.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult acts only when the request code is REQUEST_CODE and the returned result
     * code equals the public RESULT_CODE.
     */
    private static final int REQUEST_CODE = 111;
    public static final int RESULT_CODE = 222;

    /**
     * Tag passed with every list request made by this screen.
     */
    private static final String HOME_WORK_LIST_TAG = "home_work_list_tag";

    private LinearLayout mSelectKidBtn;

    private LinearLayout mLoading;
    private LinearLayout mFail;
    private TextView mTitleKidText;
    private FrameLayout mLoadingLayout;
    private TextView mNoDataText;

    private RefreshRecyclerView mRecycleView;
    private HomeWorkListAdapter adapter;
    private List<HomeWorkEntity> mDatas = new ArrayList<HomeWorkEntity>();
    private CommonSelectTypePop selectTypePop;

    private List<String> mSelectDatas = new ArrayList<String>();
    private String mKidId;
    /**
     * Read once when the activity object is built; the popup labels and getAllKidsId both follow
     * this list's order, so popup index i maps to mKids.get(i - 1).
     */
    private List<Children> mKids = AppContext.getInstance().mAccountManager.getAccount().kids;
    /**
     * True means the next successful response replaces mDatas instead of appending; it is reset to
     * false once a page has been applied.
     */
    private boolean isRefresh;
    private boolean hasMore;

    /**
     * Index of the row last tapped, so the result handler knows which entity to update.
     */
    private int recordPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_work_list;
    }

    @Override
    protected void findViewById() {
        mRecycleView = (RefreshRecyclerView) findViewById(R.id.mRecycleView);

        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        mSelectKidBtn = (LinearLayout) findViewById(R.id.mSelectKidBtn);

        mLoadingLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout) findViewById(R.id.id_loading);
        mFail = (LinearLayout) findViewById(R.id.id_fail);
        mNoDataText = (TextView) findViewById(R.id.mNoDataText);
        mTitleKidText = (TextView) this.findViewById(R.id.mTitleKidText);

        mBackBtn.setOnClickListener(this);
        mSelectKidBtn.setOnClickListener(this);
        mFail.setOnClickListener(this);

        // The adapter must exist before initData, because initData starts a request whose callback
        // notifies the adapter.
        initRecyclerView();

        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        initSelectTypePop();

        // The first load covers all children, matching the popup's index 0.
        mKidId = getAllKidsId();
        isRefresh = true;
        getRequestData();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(manager);
        // The adapter holds this same mDatas list, so changes here plus notifyDataSetChanged are
        // all it needs to redraw.
        adapter = new HomeWorkListAdapter(mDatas, this);
        mRecycleView.setAdapter(adapter);
        mRecycleView.setOnReFreshListener(new RefreshRecyclerView.OnReFreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh asks again for the first page, which will replace the list.
                isRefresh = true;
                getRequestData();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current rows and asks for the page after the last one.
                isRefresh = false;
                getRequestData();
            }
        });

        adapter.setOnItemClickListener(new HomeWorkListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                HomeWorkEntity entity = mDatas.get(position);
                recordPosition = position;
                Intent intent;
                // A row with this status opens the detail screen with the whole entity; any other
                // status opens the completed screen with only the two ids.
                if ("未完成".equals(entity.getStatus())) {
                    intent = new Intent(HomeWorkListActivity.this, HomeWorkDetialActivity.class);
                    intent.putExtra("data", entity);
                } else {
                    intent = new Intent(HomeWorkListActivity.this, HomeWorkCompletedActivity.class);
                    intent.putExtra("homework_id", entity.getHomework_id());
                    intent.putExtra("kid_id", entity.getKid_id());
                }

                HomeWorkListActivity.this.startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // Retry from the adapter's load-more row appends again rather than refreshing.
        adapter.setOnReLoadClickListener(new RefreshRecyclerView.RefreshRecyclerViewAdapter.OnReLoadClickListener() {

            @Override
            public void onLoad() {
                isRefresh = false;
                getRequestData();
            }
        });
    }

    /**
     * Joins ids with commas and no trailing separator, e.g. ids 3, 7 and 9 give "3,7,9"; an empty
     * kid list gives an empty string.
     */
    private String getAllKidsId() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mKids.size(); i++) {
            builder.append(mKids.get(i).getKid_id());
            if (i < (mKids.size() - 1)) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Index 0 is the "all" entry, followed by one entry per child in mKids order.
     */
    private void initSelectTypePop() {
        mSelectDatas.clear();
        mSelectDatas.add("全部");
        for(Children kid : mKids) {
            mSelectDatas.add(kid.getName());
        }

        selectTypePop = new CommonSelectTypePop(this);
        selectTypePop.setData(mSelectDatas);
        selectTypePop.setCallBack(new CommonSelectTypePop.CallBack() {

            @Override
            public void callBack(int select) {
                mTitleKidText.setText(mSelectDatas.get(select));
                if (select == 0) {
                    mKidId = getAllKidsId();
                } else {
                    // For select 2 this takes mKids.get(1); concatenating with "" turns the id
                    // into a String.
                    mKidId = "" + mKids.get(select - 1).getKid_id();
                }

                // The overlay shows the spinner and hides the empty and failure views until this
                // request finishes.
                isRefresh = true;
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mNoDataText.setVisibility(View.GONE);
                mFail.setVisibility(View.GONE);
                getRequestData();
            }
        });
    }


    private void getRequestData() {
        // Cleared so parameters from the previous request don't carry over.
        mParms.clear();
        mParms.put("kid_ids", mKidId);

        // Only load-more with existing rows sends a cursor; a refresh or an empty list sends just
        // kid_ids.
        if (!isRefresh && (mDatas.size() > 0)) {
            int homeWorkId = mDatas.get(mDatas.size() - 1).getHomework_id();
            mParms.put("query_homework_id", "" + homeWorkId);
        }

        String url = "HomeworkService/v1/user/homework_list";

        VolleyRequestUtils.mGetRequest(this, url, mParms, HOME_WORK_LIST_TAG, new VolleyResultListener() {

            @Override
            public void requestSuccess(JSONObject result) {
                // A null body is treated like a network error.
                if (result == null) {
                    loadFail();
                } else {
                    try {
                        int code = result.getInt("code");
                        // A non-zero code shows the server's message and fails without touching
                        // the list.
                        if(code != 0) {
                            String message = result.getString("message");
                            ToastUtil.toast(getApplicationContext(), message);
                            loadFail();
                            return;
                        }

                        // When data is null the list is left as is, but loadSuccess still runs
                        // below.
                        if ((code == 0) && (!result.isNull("data"))) {
                            JSONArray data = result.getJSONArray("data");
                            List<HomeWorkEntity> datas = (List<HomeWorkEntity>) GsonUtils.jsonToBeanList(data, HomeWorkEntity.class);
                            // On refresh the old rows are dropped before the new page is added.
                            if (isRefresh) {
                                isRefresh = false;
                                mDatas.clear();
                            }
                            // hasMore below is true for 10 or 20 items and false for 0 or 7.
                            mDatas.addAll(datas);
                            adapter.notifyDataSetChanged();
                            // a full page of 10 items means more may follow
                            hasMore = (datas.size() > 0) && (datas.size() % 10 == 0);
                        }

                    } catch (JSONException e) {
                        // A parse error is only logged; the code still falls through to
                        // loadSuccess with the list as it was.
                        e.printStackTrace();
                    }
                    loadSuccess();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                loadFail();
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.mBackBtn:
                finish();
                break;
            case R.id.mSelectKidBtn:
                selectTypePop.showAsDropDown(mSelectKidBtn);
                break;
            // Retrying from the failure view reuses the current mKidId and isRefresh.
            case R.id.id_fail:
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                getRequestData();
                break;

            default:
                break;
        }
    }


    private void loadFail() {
        // Ends the refresh indicator either way; with rows already shown, only the adapter's
        // load-more state changes, otherwise the overlay shows the failure view.
        mRecycleView.refreshSuccess(true, hasMore);
        if (mDatas.size() > 0) {
            adapter.hideLoad(false, hasMore);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.GONE);
        }
    }

    private void loadSuccess() {
        // With rows, the overlay is hidden; with none, it shows the empty text instead of the
        // spinner or the failure view.
        mRecycleView.refreshSuccess(true, hasMore);
        if (mDatas.size() > 0) {
            mLoadingLayout.setVisibility(View.GONE);
            adapter.hideLoad(true, hasMore);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && RESULT_CODE == resultCode) {
            // Only the tapped row's status changes; nothing is fetched again.
            mDatas.get(recordPosition).setStatus("已完成");
            adapter.notifyDataSetChanged();
        }
    }
}
