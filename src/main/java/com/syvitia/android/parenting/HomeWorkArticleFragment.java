/*
 * Shows one of three articles of a homework item, chosen by fragment tag, with a cover image, text
 * and an audio clip. initData reads the Homework from the "homework" argument and picks data index
 * 0, 1 or 2 for tag_say, tag_together or tag_skill. Only tag_say also shows a one-time tip dialog
 * and runs AddPvTask, which reports a view, stores the returned Homework and broadcasts it. The
 * play button drives the shared MediaPlayerHelper, while runnable polls progress every 500 ms as
 * long as playFlag is set. onPause resets the player and the controls.
 */
package com.syvitia.android.parenting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.db.jz.HomeworkArticle;
import com.syvitia.android.db.jz.HomeworkDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.net.handler.PvResultHomeworkHandler;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.MediaPlayerHelper;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.google.gson.Gson;

import java.util.TreeMap;

/**
 * 作业文章详情
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class HomeWorkArticleFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Value of the "type" parameter in the view-count request.
     */
    private static final String TYPE_CP_ESR_HOMEWORK = "esr_homework";

    private ImageView mArticleBg;

    private TextView mContentTv;

    private Homework mHomework;

    private HomeworkArticle mCurrentArticle;

    private ImageLoader mImageLoader;

    private HomeworkDbUtils mDbUtils;

    private MediaPlayerHelper mMediaPlayerHelper;

    private ImageView mPlayBtn;

    private ProgressBar mPlaygressBar;

    /**
     * Bound to the looper of the thread that creates the fragment; runnable runs there and updates
     * views.
     */
    private Handler handler = new Handler();

    /**
     * True while audio is taken to be playing. Each tap on the play button toggles it; completion
     * and onPause clear it, which ends the polling loop.
     */
    private boolean playFlag = false;

    protected ProgressDialog progressDialog;
    private AlertDialog mDialog;

    /**
     * Each run refreshes the bar. On completion it restores the play icon and stops. Otherwise it
     * reschedules itself in 500 ms only while playFlag is set, so a pause tap ends the loop after
     * one more run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mMediaPlayerHelper.isCompletion()) {
                mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
                playFlag = false;
            } else {
                if (playFlag) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    /**
     * Converts position over duration into a percentage, for example 30000 of 120000 gives 0.25,
     * so 25. A zero duration is mapped to 0 because a float division by zero would yield infinity
     * or NaN.
     */
    private void updateProgress() {
        int current = mMediaPlayerHelper.getCurrentPosition();
        int length = mMediaPlayerHelper.getMediaDuration();
        float tmp = 0.0f;
        if (length == 0) {
            tmp = 0.0f;
        } else {
            tmp = ((float) current / (float) length);
        }
        mPlaygressBar.setProgress((int) (tmp * 100));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_homeworkarticle_detail_layout;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        mArticleBg = (ImageView)viewcontainer.findViewById(R.id.iv_article_bg);
        mPlayBtn = (ImageView)viewcontainer.findViewById(R.id.iv_play);
        mPlaygressBar = (ProgressBar)viewcontainer.findViewById(R.id.pb_play_progress);
        // Matches the 0 to 100 percentage produced by updateProgress.
        mPlaygressBar.setMax(100);
        mContentTv = (TextView)viewcontainer.findViewById(R.id.tv_article_content);
        mPlayBtn.setOnClickListener(this);
        mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment needs a Serializable under "homework" in its arguments.
        mHomework = (Homework)getArguments().getSerializable("homework");

        final SharePreferenceUtil mPreferenceUtil = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
        // Defaults to true, so the tip appears on the first opening of the tag_say tab and never
        // again once false is written.
        boolean isFirstStart = mPreferenceUtil.getBooleanValue("is_first_start", true);
        String tag = getTag();
        if ("tag_say".equalsIgnoreCase(tag)) {
            if (isFirstStart) {
                showDialog();
                mPreferenceUtil.writeBooleanValue("is_first_start", false);
            }
            mCurrentArticle = mHomework.data.get(0);
            // onPostExecute is queued on the main thread, so it runs after initData has finished
            // assigning mDbUtils below.
            new AddPvTask().execute();
        } else if ("tag_together".equalsIgnoreCase(tag)) {
            mCurrentArticle = mHomework.data.get(1);
        } else if ("tag_skill".equalsIgnoreCase(tag)) {
            mCurrentArticle = mHomework.data.get(2);
        }
        mImageLoader = new ImageLoader(getActivity(), -1);
        mImageLoader.get(mHomework.getCover_url(), mArticleBg);
        // Sizes the cover from the homework's stored height and width and the screen width.
        ImageUtils.setImageViewSize(mArticleBg, mHomework.getImage_h(), mHomework.getImage_w(), AppContext.mScreenWidth);
        mContentTv.setText(mCurrentArticle.text);
        // Shared instance, so onPause's reset stops whatever clip it is playing.
        mMediaPlayerHelper = MediaPlayerHelper.getInstance();
        mDbUtils = new HomeworkDbUtils();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns the screen to a stopped state: play icon, empty bar, and playFlag cleared so
        // polling stops rescheduling.
        mMediaPlayerHelper.resetMediaPlayer();
        playFlag = false;
        mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
        mPlaygressBar.setProgress(0);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class AddPvTask extends AsyncTask<Void , Void, Homework> {

        @Override
        protected Homework doInBackground(Void... params) {
            TreeMap<String , String> param = new TreeMap<>();
            param.put("type", TYPE_CP_ESR_HOMEWORK);
            param.put("id", "" + mCurrentArticle.getCp_esr_homework_id());
            String resultStr = AppContext.getInstance().mNetManager.sendHttpPostRequest("cp/add_pv", param);
            LogUtils.e("Qa", resultStr);
            Homework object = null;
            if (!TextUtils.isEmpty(resultStr)){
                Gson gson = new Gson();
                PvResultHomeworkHandler resultHandler = gson.fromJson(resultStr ,PvResultHomeworkHandler.class);
                object = resultHandler.data;
            }

            return object;
        }

        @Override
        protected void onPostExecute(Homework result) {
            super.onPostExecute(result);
            mDbUtils.updateHomework(result);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pv_homework", result);
            AppContext.getInstance().sendBroadcast("refresh_homework", 1048578, bundle);

        }
    }


    /**
     * Keeps the dialog in mDialog so dismissDialog, called from its only button, can close it.
     */
    public void showDialog() {
        mDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(
                getString(R.string.jz_dialog_title_tips)).setMessage(
                    getString(R.string.jz_tips_homeworkarticle_detail)).setPositiveButton(
                    getString(R.string.jz_dialog_button_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                        }
                    }).create();
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:

                // Every tap calls play with the same URL and schedules runnable. The icon follows
                // the old flag: the first tap shows pause and sets the flag, and the second shows
                // play and clears it.
                mMediaPlayerHelper.play(mCurrentArticle.audio_url);
                handler.postDelayed(runnable, 100);
                if (playFlag) {
                    mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
                } else {
                    mPlayBtn.setImageResource(R.drawable.jz_audio_pause_blue);
                }
                playFlag = !playFlag;

                break;
        }
    }

}
