/*
 * Plays one camera's live stream full screen. The camera arrives as the serializable camerainfo
 * extra. initData either plays the URL the entity already carries or, when the entity has a desc,
 * first asks the cameras/stream service for one. Activity lifecycle calls are forwarded to the
 * player view, and a failed lookup closes the screen with a toast.
 */
package com.syvitia.android.school.classing;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ToastUtil;
import com.cyrofen.www.bvideoviewplayerlibrary.living.LivingBVideoViewStandard;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFullScreenActivity extends BaseActivity {


    private LivingBVideoViewStandard mVideoStander;
    private FrameLayout mViewFullHolder;
    private FrameLayout mControllerFullHolder;
    private ClassingCameraEntity entity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_full_screen;
    }

    @Override
    protected void findViewById() {
        mVideoStander = (LivingBVideoViewStandard) findViewById(R.id.mVideoStander);
        mViewFullHolder = (FrameLayout) findViewById(R.id.mViewFullHolder);
        mControllerFullHolder = (FrameLayout) findViewById(R.id.mControllerFullHolder);

        // Puts the player in full-screen-only mode inside these holders; its back action closes
        // the activity.
        mVideoStander.setFullHolder(mViewFullHolder, mControllerFullHolder);
        mVideoStander.setOnlyFullScreen();
        mVideoStander.setOnBackListener(new LivingBVideoViewStandard.onBackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });

        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on the caller supplying this extra, as ClassingCameraActivity.skip does.
        entity = (ClassingCameraEntity) getIntent().getSerializableExtra("camerainfo");
        if (TextUtils.isEmpty(entity.getDesc())) {// the entity already carries its stream url
            // Titled with camera_name here, while the fetched stream below is titled with desc.
            mVideoStander.setResource(entity.getRtmpUrl(), entity.getCamera_name(), true, entity.getThumbnail());
            mVideoStander.startPlay();

        } else {// the stream url has to be requested first
            getXDUrl();
        }

    }

    /**
     * Requests the stream URL by camera id through the shared mParms map and starts playback from
     * data.url when the string code is e0000. A null body, a parse error or a network error calls
     * fail.
     */
    public void getXDUrl() {
        mParms.clear();
        mParms.put("camera_id", entity.getCamera_id());
        String url = "api/1604/cameras/stream";
        VolleyRequestUtils.mGetRequest(this, url, mParms, "", new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result == null) {
                    fail();
                } else {
                    try {
                        if (result.getString("code").equals("e0000")) {
                            JSONObject data = result.getJSONObject("data");
                            String url = data.getString("url");
                            mVideoStander.setResource(url, entity.getDesc(), true, entity.getThumbnail());
                            mVideoStander.startPlay();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fail();
                    }
                }

            }

            @Override
            public void requestError(VolleyError error) {
                fail();
            }
        });

    }

    /**
     * The toast uses the application context, which outlives this activity once finish has been
     * called.
     */
    private void fail() {
        finish();
        ToastUtil.toast(getApplicationContext(), "获取视频源失败");
    }

    /**
     * Each lifecycle step is passed on to the player after the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVideoStander.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mVideoStander.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoStander.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoStander.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoStander.onDestroy();
    }

}
