/*
 * Shows the live streams for the signed-in account's classes and lets the user open one.
 * onCreateView wires the list, its empty view and its tap and refresh handlers, and builds the
 * ImageLoader. onActivityCreated then builds the adapter around that loader and starts the first
 * load, so it depends on onCreateView having run. Each load, whether first or from a pull-down,
 * runs GetLiveDataTask only when the network is up: class ids are sent to teacher_cameras off the
 * main thread, the reply is parsed through TeacherLiveHandler, and the entries reach the adapter
 * on the main thread.
 */
package com.syvitia.android.schoolvideo.teacherlive;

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
import android.widget.AdapterView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.camera.VideoViewPlayingActivity;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TeacherLiveFragment extends Fragment {

    private PullToRefreshListView lv_teacherlive;
    private TextView mDefaultPage;
    private TeacherLiveAdapter mAdapter;
    private ImageLoader mImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_live, container, false);
        mDefaultPage = (TextView) view.findViewById(R.id.default_page);
        lv_teacherlive = (PullToRefreshListView) view.findViewById(R.id.lv_teacher_live);
        lv_teacherlive.setOnRefreshListener(refreshListener);
        lv_teacherlive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the list position, so a tap at position 1
                // reads adapter item 0.
                TeacherLiveEntity livedata = (TeacherLiveEntity) mAdapter.getItem(position - 1);
                String status = livedata.getStatus();
                // Only online opens the player. Ready, offline and expired show toasts saying the
                // start time has not come, the stream is offline, or it has expired; any other
                // status does nothing.
                if (status.equalsIgnoreCase("ready")) {
                    ToastUtils.showLongToast(getActivity(), "直播开始时间还未到，请稍等！");
                } else if (status.equalsIgnoreCase("online")) {
                    String rtmp_url = livedata.getRtmp_url();
                    turnToPlayActivity(rtmp_url);
                } else if (status.equalsIgnoreCase("offline")) {
                    ToastUtils.showLongToast(getActivity(), "直播处于离线状态！");
                } else if (status.equalsIgnoreCase("expired")) {
                    ToastUtils.showLongToast(getActivity(), "直播已过期！");
                }
            }
        });
        // The default page is shown while the adapter has no rows, including after a load that was
        // skipped or returned nothing.
        lv_teacherlive.setEmptyView(mDefaultPage);

        // Thumbnails are capped at 512 and fade in. The adapter passes its own camera placeholder
        // with each request.
        mImageLoader = new ImageLoader(getActivity(), R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView, but it needs the mImageLoader created there.
        mAdapter = new TeacherLiveAdapter(getActivity(), mImageLoader);
        lv_teacherlive.setAdapter(mAdapter);
        // Without a network, only a toast is shown and the list stays as it was.
        if (NetUtils.hasNetwork(getActivity())) {
            new GetLiveDataTask().execute();
        } else {
            ToastUtils.showLongToast(getActivity(),
                    R.string.networkerror_please_checknetwork);
        }
    }

    @Override
    public void onResume() {
        Log.e("Tab", "FragmentOne **** onResume...");
        super.onResume();
    }

    /**
     * Assigned when the fragment is constructed, so it exists before onCreateView registers it.
     */
    PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<RefreshListView> refreshView) {
            if (NetUtils.hasNetwork(getActivity())) {
                new GetLiveDataTask().execute();
            } else {
                ToastUtils.showLongToast(getActivity(),
                        R.string.networkerror_please_checknetwork);
            }
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<RefreshListView> refreshView) {

        }
    };

    /**
     * Returns null unless the reply is non-empty and parses with code 0. The data list is passed
     * on as is and may itself be null.
     */
    class GetLiveDataTask extends AsyncTask<Void, Void, List<TeacherLiveEntity>> {
        @Override
        protected List<TeacherLiveEntity> doInBackground(Void... params) {
            String response = null;
            List<TeacherLiveEntity> liveList = null;

            // class_ids is the only query parameter.
            TreeMap<String, String> paramsmap = new TreeMap<String, String>();
            paramsmap.put("class_ids", getAllClassIDList());
            response = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("CameraService/v1/teacher_cameras", paramsmap);
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                TeacherLiveHandler handler = gson.fromJson(response,
                        TeacherLiveHandler.class);
                if (handler != null && handler.code == 0) {
                    liveList = handler.data;
                }
            }
            return liveList;
        }

        @Override
        protected void onPostExecute(List<TeacherLiveEntity> result) {
            // A null result keeps the rows already shown, but the refresh is still ended.
            if (result != null) {
                mAdapter.addTeacherLiveList(result);
            }
            // 更新完后调用该方法结束刷新
            if (lv_teacherlive != null) {
                lv_teacherlive.onRefreshComplete();
            }
        }
    }

    /**
     * Collects the class id of every confirmed school across all of the account's children, drops
     * repeats and joins them with commas. For confirmed schools with class ids 3, 5 and 3 it
     * returns "3,5"; with no account or no confirmed school it returns an empty string. The
     * background task calls it, so the account is read off the main thread.
     */
    public String getAllClassIDList() {
        String class_ids = "";
        List<String> class_id_list = new ArrayList<String>();
        Account account = AppContext.getInstance().mAccountManager.getAccount();
        if (account != null) {
            List<Children> kids = account.kids;
            for (int i = 0; i < kids.size(); i++) {
                List<School> schools = kids.get(i).schools;
                for (int j = 0; j < schools.size(); j++) {
                    boolean Unconfirm = schools.get(j).getUnconfirm();
                    if (!Unconfirm) {
                        String school_id_str = schools.get(j).getSchool_id() + "";
                        String class_id_str = schools.get(j).getClass_id() + "";
                        // Repeats are found by comparing the id strings.
                        if (!class_id_list.contains(class_id_str)) {
                            class_id_list.add(class_id_str);
                        }
                    }
                }
            }
        }

        if (class_id_list != null && class_id_list.size() > 0) {
            for (int i = 0; i < class_id_list.size(); i++) {
                // The first id starts the string, and each later one is added after a comma.
                if (i == 0) {
                    class_ids = class_id_list.get(i);
                } else {
                    class_ids = class_ids + "," + class_id_list.get(i);
                }
            }
        }
        return class_ids;
    }

    /**
     * The player receives teacherlive as input_tag and the stream address as live_rtmp_url.
     */
    public void turnToPlayActivity(String url) {
        Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
        intent.putExtra("input_tag", "teacherlive");
        intent.putExtra("live_rtmp_url", url);
        startActivity(intent);
    }

}
