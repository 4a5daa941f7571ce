/*
 * Lists the classroom cameras a parent can watch and gates live viewing on two recharge checks.
 * Two camera requests, XD and CH, run in parallel and each fills the staging list mDataCopy.
 * afterLoadData counts their completions and, once both have answered, moves the results into
 * mDatas, which the adapter reads directly. Separately, getOpenPermission fetches whether the live
 * service is paid (status) and onVisible fetches whether the school handles recharge (canSkip).
 * Tapping an online camera runs skip, which uses those two flags to open VideoFullScreenActivity,
 * show the recharge dialog or show a toast.
 */
package com.syvitia.android.school.classing;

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
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.pay.CommonSelectDialog;
import com.syvitia.android.pay.PayMoneySelecyActivity;
import com.syvitia.android.school.RefreshRecyclerView;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassingCameraActivity extends BaseActivity {

    private RefreshRecyclerView mRecycleView;
    private LinearLayoutManager manager;
    /**
     * The adapter holds this list by reference, so it is only ever cleared and refilled in place,
     * never replaced.
     */
    private List<ClassingCameraEntity> mDatas = new ArrayList<>();
    /**
     * Collects the results of the current load round until both requests have finished, then is
     * emptied into mDatas.
     */
    private List<ClassingCameraEntity> mDataCopy = new ArrayList<>();
    private ClassingCameraAdapter adapter;
    private FrameLayout mLoadingLayout;
    private LinearLayout mLoading;
    private LinearLayout mFail;
    /**
     * Number of camera requests finished in the current round, counting successes and errors
     * alike; reset to 0 once it reaches 2.
     */
    private int requestCount;
    /**
     * Result of the last successful permission check: true means the live service is paid and
     * videos may open.
     */
    private boolean status;
    private CommonSelectDialog dialog;
    private static final String API_KINDERGARTEN_CAMERA_PERMISSION = "api_kindergarten_camera_permission";
    /**
     * When true, onResume fetches the permission again. It is cleared after a successful fetch and
     * set back when the user goes to the recharge screen, so the state is rechecked on return.
     */
    private boolean isPermision = true;
    private static final String CLASSING_CAMERA_XD_REQUEST = "classing_camera_xd_request";
    private static final String CLASSING_CAMERA_CH_REQUEST = "classing_camera_ch_request";
    private TextView mNoDataText;
    private static final String GET_PAY_STATE_REQUEST = "get_pay_state_request";

    /**
     * Set once a permission fetch has succeeded; until then an item tap fetches the permission
     * before deciding.
     */
    private boolean loadSuccess;
    /**
     * False when the school pays for the service, in which case the recharge dialog is replaced by
     * a toast. Starts true and keeps its value if the charge-type check fails.
     */
    private boolean canSkip = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classing_camera;
    }

    @Override
    protected void findViewById() {
        mRecycleView = (RefreshRecyclerView) findViewById(R.id.mRecycleView);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        mLoadingLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout) findViewById(R.id.id_loading);
        mFail = (LinearLayout) findViewById(R.id.id_fail);
        mNoDataText = (TextView) findViewById(R.id.mNoDataText);

        // Retry hides the failure view, shows the spinner and starts a new round of both requests.
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                getDataRequestXD();
                getDataRequestCH();
            }
        });

        // Pull to refresh reloads both sources; onLoad is empty, so there is no paging.
        mRecycleView.setOnReFreshListener(new RefreshRecyclerView.OnReFreshListener() {
            @Override
            public void onRefresh() {
                getDataRequestXD();
                getDataRequestCH();
            }

            @Override
            public void onLoad() {

            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Confirming opens the payment screen and sets isPermision, so the next onResume rechecks
        // the permission.
        dialog = new CommonSelectDialog(this, "您的直播服务时间已到期，是否前去充值？");
        dialog.setSureBtnText("去充值");
        dialog.setOnSureClickListener(new CommonSelectDialog.OnSureClickListener() {
            @Override
            public void sure() {
                Intent intent = new Intent(ClassingCameraActivity.this, PayMoneySelecyActivity.class);
                isPermision = true;
                startActivity(intent);
            }
        });

        // The adapter must exist before the first round starts, because afterLoadData notifies it.
        initRecycle();
        getDataRequestXD();
        getDataRequestCH();
    }


    /**
     * Loads the cameras of the api/1604 service; they are put at the front of the list.
     */
    private void getDataRequestXD() {
        // mParms is shared with getAllIDList and getOpenPermission, so it is cleared before this
        // request's single time parameter, in seconds since the epoch, is added.
        mParms.clear();
        mParms.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String url = "api/1604/cameras";
        VolleyRequestUtils.mGetRequest(this, url, mParms, CLASSING_CAMERA_XD_REQUEST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    if (result != null && result.getString("code").equals("e0000") && !result.isNull("data")) {
                        JSONArray data = result.getJSONArray("data");
                        // Inserted at index 0 so these cameras come first whatever order the
                        // responses arrive in. If CH has already added [c1, c2] and this returns
                        // [x1], the list becomes [x1, c1, c2].
                        mDataCopy.addAll(0, (Collection<? extends ClassingCameraEntity>) GsonUtils.jsonToBeanList(data, ClassingCameraEntity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the success handling and also from requestError, so each finished
                // request is counted toward the round.
                afterLoadData();

            }

            @Override
            public void requestError(VolleyError error) {
                afterLoadData();
            }
        });
    }

    /**
     * Loads the education cameras of the user's schools and classes.
     */
    private void getDataRequestCH() {
        String url = "CameraService/v1/cameras/education";
        // The query parameters come from getAllIDList, which clears and refills mParms.
        VolleyRequestUtils.mGetRequest(this, url, getAllIDList(), CLASSING_CAMERA_CH_REQUEST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        int code = result.getInt("code");
                        // This service signals success with the integer code 0, unlike the string
                        // code the XD request checks.
                        if (code == 0 && !result.isNull("data")) {
                            JSONArray data = result.getJSONArray("data");
                            // Appended after any cameras XD has already inserted at the front.
                            mDataCopy.addAll((Collection<? extends ClassingCameraEntity>) GsonUtils.jsonToBeanList(data, ClassingCameraEntity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                afterLoadData();
            }

            @Override
            public void requestError(VolleyError error) {
                afterLoadData();
            }
        });
    }


    /**
     * Counts request completions. On the second one it stops the refresh indicator, copies the
     * staged cameras into mDatas in place and empties the staging list. A round with no cameras,
     * for example when both requests fail, leaves the loading layout visible with only the no-data
     * text shown.
     */
    private void afterLoadData() {
        requestCount++;
        if (requestCount == 2) {
            mRecycleView.refreshSuccess(true, false);
            mDatas.clear();
            mDatas.addAll(mDataCopy);
            mDataCopy.clear();
            if (mDatas.size() > 0) {
                adapter.notifyDataSetChanged();
                mLoadingLayout.setVisibility(View.GONE);
            } else {
                adapter.notifyDataSetChanged();
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mFail.setVisibility(View.GONE);
                mNoDataText.setVisibility(View.VISIBLE);
            }
            // Reset so the next retry or refresh counts a fresh pair of requests.
            requestCount = 0;
        }
    }


    /**
     * Builds the CH request parameters from the logged-in account, using the school and class ids
     * of every child's schools whose getUnconfirm is false. Each id is kept once, in first-seen
     * order, and the ids are joined with commas. For example, schools (5, class 12) and (5, class
     * 13) give owner_ids "5" and class_id "12,13". With no account both values are empty strings.
     * The map returned is mParms itself.
     */
    public TreeMap<String, String> getAllIDList() {
        String school_ids = "";
        String class_ids = "";
        List<String> school_id_list = new ArrayList<>();
        List<String> class_id_list = new ArrayList<>();
        Account account = AppContext.getInstance().mAccountManager.getAccount();
        if (account != null) {
            List<Children> kids = account.kids;


            for (int i = 0; i < kids.size(); i++) {
                List<School> schools = kids.get(i).schools;

                for (int j = 0; j < schools.size(); j++) {
                    boolean Unconfirm = schools.get(j).getUnconfirm();
                    if (!Unconfirm) {

                        String school_id = schools.get(j).getSchool_id() + "";
                        String class_id = schools.get(j).getClass_id() + "";
                        // The contains checks drop repeats, since several children can share a
                        // school or class.
                        if (!school_id_list.contains(school_id)) {
                            school_id_list.add(school_id);
                        }
                        if (!class_id_list.contains(class_id)) {
                            class_id_list.add(class_id);
                        }
                    }
                }
            }
        }

        if (school_id_list != null && school_id_list.size() > 0) {
            for (int i = 0; i < school_id_list.size(); i++) {
                if (i == 0) {
                    school_ids = school_id_list.get(i);
                } else {
                    school_ids = school_ids + "," + school_id_list.get(i);
                }
            }
        }
        if (class_id_list != null && class_id_list.size() > 0) {
            for (int i = 0; i < class_id_list.size(); i++) {
                if (i == 0) {
                    class_ids = class_id_list.get(i);
                } else {
                    class_ids = class_ids + "," + class_id_list.get(i);
                }
            }
        }
        mParms.clear();

        mParms.put("owner_type", "school");
        mParms.put("owner_ids", school_ids);
        mParms.put("public_level", "class");
        mParms.put("class_id", class_ids);

        return mParms;
    }

    private void initRecycle() {
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(manager);
        adapter = new ClassingCameraAdapter(mDatas, this);
        mRecycleView.setAdapter(adapter);
        // An item counts as online if either the is_online flag or the camera_state text says so,
        // the same test the adapter uses for its label.
        adapter.setOnItemClickLintener(new ClassingCameraAdapter.OnItemClickLintener() {
            @Override
            public void onItemClick(int position) {
                ClassingCameraEntity entity = mDatas.get(position);
                if (entity.isIs_online() || entity.getCamera_state().equals("online")) {
                    // If no permission check has succeeded yet, fetch it first and let its
                    // callback run skip for this entity.
                    if (!loadSuccess) {
                        getOpenPermission(true, entity);
                    } else {
                        skip(entity);
                    }

                } else {
                    ToastUtils.showLongToast(getApplicationContext(), R.string.camera_status_2);
                }


            }
        });
    }

    /**
     * Decides what tapping an online camera does. If the service is unpaid, it shows the recharge
     * dialog, or a toast when the school pays. If it is paid, it opens the player and passes the
     * entity as the camerainfo extra that VideoFullScreenActivity reads.
     */
    private void skip(ClassingCameraEntity entity) {
        if (!status) {//当前是否充值
            if (!canSkip) {//是否允许跳转充值页面
                ToastUtil.toast(getApplicationContext(), "请联系学校充值直播服务");
            } else {
                dialog.show();
            }

        } else {
            Intent intent = new Intent(ClassingCameraActivity.this, VideoFullScreenActivity.class);
            intent.putExtra("camerainfo", entity);
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped after a successful check until the user goes to recharge; the charge-type check
        // in onVisible runs on every resume.
        if (isPermision) {
            getOpenPermission(false, null);
        }
        onVisible();
    }

    /**
     * 判断是否充值
     */
    private void getOpenPermission(final boolean skip, final ClassingCameraEntity entity) {
        mParms.clear();
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        String url = "api/v1609/cameras/valid_time_expired";
        VolleyRequestUtils.mGetRequest(this, url, mParms, API_KINDERGARTEN_CAMERA_PERMISSION, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    if (code == 0 && !result.isNull("data")) {
                        JSONObject data = result.getJSONObject("data");
                        status = data.getBoolean("status");
                        isPermision = false;
                        loadSuccess = true;
                        if (skip) {
                            skip(entity);
                        }
                    } else {
                        ToastUtil.toast(ClassingCameraActivity.this, "获取播放权限失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toast(ClassingCameraActivity.this, "获取播放权限失败");
                }

            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.toast(ClassingCameraActivity.this, "获取播放权限失败");
            }
        });

    }

    /**
     * Refreshes canSkip from the charge type on every resume. It builds a local map that shadows
     * the shared mParms field, and ignores errors.
     */
    public void onVisible() {
        TreeMap<String, String> mParms = new TreeMap<>();
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        String url = "api/v1609/users/check_charge_type";
        VolleyRequestUtils.mGetRequest(this, url, mParms, GET_PAY_STATE_REQUEST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        int code = result.getInt("code");
                        if (code == 0) {
                            JSONObject data = result.getJSONObject("data");
                            canSkip = !data.getBoolean("school_charge");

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
