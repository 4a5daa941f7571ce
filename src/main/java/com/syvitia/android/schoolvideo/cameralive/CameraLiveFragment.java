/*
 * Shows a list of cameras merged from two server sources and checks the user's viewing rights
 * before playback starts. onCreateView builds the list and dialogs, and onActivityCreated attaches
 * the adapter and, if a network is present, starts two AsyncTasks. Each task appends its own
 * results to the shared adapter on the UI thread. A tap on a usable camera either plays it using
 * the cached permission or first fetches permission over Volley, and the success callback resumes
 * the tap through click_pos. turnToPlayingActivity then uses status and charge_type to choose
 * between one of two expiry dialogs and the player screen.
 */
package com.syvitia.android.schoolvideo.cameralive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.camera.CaiHongCamera;
import com.syvitia.android.camera.CaiHongCameraListHandler;
import com.syvitia.android.camera.VideoViewPlayingActivity;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.net.handler.CameraInfosHandler;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.pay.CommonSelectDialog;
import com.syvitia.android.pay.PayMoneySelecyActivity;
import com.syvitia.android.camera.CameraListAdapter;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraLiveFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Fixed string passed as the fourth argument of every permission request made by
     * getOpenPermission.
     */
    private static final String API_KINDERGARTEN_CAMERA_PERMISSION = "api_kindergarten_camera_permission";
    public TextView mBottomView;
    CameraListAdapter mAdapter;
    ListView mListView;
    private TextView mDefautPage;
    private ImageLoader mImageLoader;
    private CommonSelectDialog dialog;
    private AlertDialog ChargeAlertDialog;/** 学校代缴费不足提示*/
    protected ProgressDialog mInitProgressDialog;
    /**
     * Reused parameter map for the permission request, cleared before each request so no earlier
     * entries carry over.
     */
    private TreeMap<String, String> mParms = new TreeMap<>();
    private boolean
            status;/** 播放权限参数*/
    private boolean charge_type = false;/** true=学校代缴   false= 家长自缴*/
    private boolean isSuccess = false;/** 是否的得到播放权限*/
    /**
     * Position of the last tap that passed every check in onItemClick, or -1 before any such tap.
     * The permission callback reads it to finish that tap once permission arrives.
     */
    private int click_pos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Log.e("Tab", "FragmentOne **** onCreateView...");
        View view = inflater.inflate(R.layout.fragment_camera_live, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_camera_live);
        mDefautPage = (TextView) view.findViewById(R.id.default_page);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(mDefautPage);
        // Expiry dialog for the parent-paid case; its confirm button opens the payment screen.
        dialog = new CommonSelectDialog(getActivity(), "您的直播服务时间已到期，是否前去充值？");
        dialog.setSureBtnText("去充值");
        dialog.setOnSureClickListener(new CommonSelectDialog.OnSureClickListener() {
            @Override
            public void sure() {
                Intent intent = new Intent(getActivity(), PayMoneySelecyActivity.class);
                startActivity(intent);
            }
        });

        // Built once and shared by the permission request and LoadCaiHongCameraListTask. It spins
        // indefinitely and ignores touches outside it, so the user waits until the work finishes.
        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(getActivity());
            mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);
        }
        mInitProgressDialog.setMessage(this.getString(R.string.camera_loaddata));
        mImageLoader = new ImageLoader(getActivity(), R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mListView and mImageLoader already exist here.
        mAdapter = new CameraListAdapter(getActivity(), mImageLoader);
        mListView.setAdapter(mAdapter);
        // Neither task clears the adapter, so the list holds the combined results of both
        // requests.
        if (NetUtils.hasNetwork(getActivity())) {
            new LoadCameraListTask().execute();
            new LoadCaiHongCameraListTask().execute();
        } else {
            ToastUtils.showLongToast(getActivity(), R.string.networkerror_please_checknetwork);
        }
    }


    //生命周期onResume
    @Override
    public void onResume() {
        Log.e("Tab", "FragmentOne **** onResume...");
        super.onResume();
        // Clearing the cached permission makes the first tap after returning fetch a fresh expiry
        // status instead of reusing the old one.
        isSuccess = false;
    }

    /**
     * Sends a GET with only the current user_id and shows the progress dialog until a response or
     * error arrives. isSuccess is cleared up front so a failed request never leaves an older
     * permission in place.
     */
    private void getOpenPermission() {
        showDialog();
        mParms.clear();
        isSuccess = false;
        mParms.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        String url = "api/v1609/cameras/valid_time_expired";
        VolleyRequestUtils.mGetRequest(getActivity(), url, mParms, API_KINDERGARTEN_CAMERA_PERMISSION, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                demissDialog();
                // The fragment may have been detached while the request was in flight; the dialog
                // is still dismissed, but no UI work follows.
                if (getActivity() == null) {
                    return;
                }
                try {
                    int code = result.getInt("code");
                    // Only code 0 with a non-null data object counts as success. Per
                    // turnToPlayingActivity, a false status means the service has expired.
                    if (code == 0 && !result.isNull("data")) {
                        JSONObject data = result.getJSONObject("data");
                        status = data.getBoolean("status");//是否过期
                        charge_type = data.getBoolean("school_charge");//校付费还是自付
                        /** 校代付表示学校不够钱，家长自付表示家长自己没钱了*/
                        isSuccess = true;

                        // Resumes the tap that triggered this request. The range check skips a
                        // position the adapter no longer has, for example click_pos 3 when only 2
                        // items are loaded.
                        if (click_pos > -1 && click_pos < mAdapter.getCount()) {
                            turnToPlayingActivity(click_pos);
                        }


                    } else {
                        // isSuccess stays false on this path, so the next tap asks the server
                        // again.
                        if (!result.isNull("message")) {
                            ToastUtil.toast(getActivity(), result.getString("message"));
                        } else {
                            ToastUtil.toast(getActivity(), "获取播放权限失败,请重新点击！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toast(getActivity(), "获取播放权限失败,请重新点击！");
                }

            }

            @Override
            public void requestError(VolleyError error) {
                demissDialog();
                if (getActivity() == null) {
                    return;
                }
                ToastUtil.toast(getActivity(), "获取播放权限失败,请重新点击！");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks run in order: available, then device_sw equal to 1, then is_online. Each failure
        // shows its own toast, and click_pos is recorded only when all three pass.
        if (mAdapter.getItem(position).available) {
            if (mAdapter.getItem(position).device_sw == 1) {
                if (mAdapter.getItem(position).is_online) {
                    click_pos = position;
                    // The cached result is reused until onResume or the next getOpenPermission
                    // call clears it.
                    if (isSuccess) {
                        turnToPlayingActivity(position);
                    } else {
                        getOpenPermission();
                    }
                } else {
                    ToastUtils.showLongToast(getActivity(), R.string.camera_status_2);
                }
            } else {
                ToastUtils.showLongToast(getActivity(), R.string.camera_status_1);
            }
        } else {
            ToastUtils.showLongToast(getActivity(), R.string.camera_live_hasstoped);
        }
    }

    /**
     * Decision table: a true status opens the player with input_tag "cameralive" and the tapped
     * CameraInfo. A false status with charge_type true shows the school alert. A false status with
     * charge_type false shows the recharge dialog. Before the first successful fetch, both fields
     * are false.
     */
    public void turnToPlayingActivity(int position) {
        /**
         * status false 为支付过期, charge_type true 学校代缴费
         */
        if (!status) {
            if (charge_type) {
                showChargeAlertDialog();
            } else {
                dialog.show();
            }
        } else {
            Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
            intent.putExtra("input_tag", "cameralive");
            intent.putExtra("camerainfo", mAdapter.getItem(position));
            startActivity(intent);
        }


    }

    /**
     * Walks every child's schools and skips any flagged unconfirmed. It collects distinct school
     * and class ids in first-seen order and joins each list with commas. When an account exists,
     * its kids list and each schools list must be non-null. With no account or no confirmed
     * school, both id strings are empty, but the map still holds all four keys.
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
                    /** 是否未认证过的*/
                    boolean Unconfirm = schools.get(j).getUnconfirm();
                    if (!Unconfirm) {
                        String school_id = "" + schools.get(j).getSchool_id();
                        String class_id = "" + schools.get(j).getClass_id();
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
        // Example: confirmed entries (school 5, class 7) and (school 5, class 9) give school_ids
        // "5" and class_ids "7,9".
        if (school_id_list != null && school_id_list.size() > 0) {
            for (int i = 0; i < school_id_list.size(); i++) {
                if (i == 0) {
                    school_ids = school_id_list.get(i);
                } else {
                    school_ids += "," + school_id_list.get(i);
                }
            }
        }
        if (class_id_list != null && class_id_list.size() > 0) {
            for (int i = 0; i < class_id_list.size(); i++) {
                if (i == 0) {
                    class_ids = class_id_list.get(i);
                } else {
                    class_ids += "," + class_id_list.get(i);
                }
            }
        }
        // owner_type and public_level are fixed values; only the two id strings depend on the
        // account.
        TreeMap<String, String> paramsmap = new TreeMap<>();
        paramsmap.put("owner_type", "school");
        paramsmap.put("owner_ids", school_ids);
        paramsmap.put("public_level", "class");
        paramsmap.put("class_id", class_ids);
        return paramsmap;
    }


    /**
     * 提示框:用于学校代缴费时,金额不足;
     */
    private void showChargeAlertDialog() {
        // Built lazily on first use and then reused. The positive button has no listener, so it
        // only closes the alert.
        if (ChargeAlertDialog == null) {
            ChargeAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.common_alert)
                    .setMessage("对不起，您的直播服务已到期，请联系学校代理进行充值！")
                    .setPositiveButton(R.string.btn_dialog_sure, null)
                    .create();
        }
        ChargeAlertDialog.show();
    }

    /**
     * 显示进度框;
     * */
    public void showDialog() {
        // Relies on mInitProgressDialog having been created in onCreateView.
        if (!mInitProgressDialog.isShowing()) {
            mInitProgressDialog.show();
        }
    }

    /**
     * 取消进度框;
     * */
    public void demissDialog() {
        // The null check makes a call before onCreateView do nothing.
        if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
            mInitProgressDialog.dismiss();
        }
    }

    /**
     * Shows the progress dialog, then builds id parameters from the account on the background
     * thread and fetches the education cameras through mHomeNetManager. The response is parsed
     * with Gson; on code 0, each CaiHongCamera is wrapped in a CameraInfo. An empty result, a
     * non-zero code or a null handler yields null.
     */
    class LoadCaiHongCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected List<CameraInfo> doInBackground(Void... params) {

            TreeMap<String, String> paramsmap = getAllIDList();

            if (paramsmap != null) {
                String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest(
                        "CameraService/v1/cameras/education", paramsmap);
                if (!TextUtils.isEmpty(result)) {
                    CaiHongCameraListHandler handler = new Gson().fromJson(result, CaiHongCameraListHandler.class);
                    if (handler != null && handler.code == 0) {
                        List<CaiHongCamera> list = handler.data;
                        List<CameraInfo> list1 = new ArrayList<>();
                        // A null data list gives an empty list, which onPostExecute treats the
                        // same as null.
                        if (list != null) {
                                for (int i = 0;i < list.size();i ++){
                                    CameraInfo info = new CameraInfo(list.get(i));
                                    list1.add(info);
                                }
                        }
                        return list1;
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<CameraInfo> result) {
            super.onPostExecute(result);
            // The dialog is dismissed on every outcome. LoadCameraListTask never touches it, so
            // the spinner follows only this task and the permission request.
            demissDialog();
            if (result != null && result.size() > 0) {
                mAdapter.addDatas(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the general camera list through mNetManager with no progress dialog. It returns the
     * parsed data only when the code equals "e0000", ignoring case, and returns null otherwise.
     */
    class LoadCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<CameraInfo> doInBackground(Void... params) {

            TreeMap<String, String> paramsmap = new TreeMap<>();
            // Current time in whole seconds; for example, 1234567 ms becomes "1234".
            paramsmap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("cameras", paramsmap);
            if (!TextUtils.isEmpty(result)) {
                CameraInfosHandler handler = new Gson().fromJson(result, CameraInfosHandler.class);
                if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
                    return handler.data;
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<CameraInfo> result) {
            super.onPostExecute(result);
            // Only a non-empty result is appended, so a failed or empty fetch leaves the list
            // unchanged and shows no message.
            if (result != null && result.size() > 0) {
                mAdapter.addDatas(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
