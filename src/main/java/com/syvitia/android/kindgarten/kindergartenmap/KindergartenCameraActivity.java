/*
 * Shows a school's public cameras in a horizontal list and plays the selected one in an embedded
 * live player. findViewById wires the views, then calls initData, which reads the school id and
 * sends the camera request. On success the list is filled, the first camera is made current and
 * resetCamera loads it into the player; on error a retry panel appears. Tapping an item's button
 * swaps mCamera and mOpenPosition and reloads the player. Lifecycle callbacks are forwarded to the
 * player.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.cyrofen.www.bvideoviewplayerlibrary.living.LivingBVideoViewStandard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KindergartenCameraActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitle;
    private ImageView mBackBtn;
    private LivingBVideoViewStandard mVideoStander;
    private RecyclerView mRecycleView;
    private CameraAdapter mAdapter;
    private String mSchoolId;
    /**
     * Tag sent with the camera-list GET request to identify it.
     */
    private static final String CAMERA_INIT_DATA_TAG = "camera_init_data_tag";
    private FrameLayout mViewFullHolder;
    private FrameLayout mControllerFullHolder;
    private FrameLayout mLoadingLayout;
    private LinearLayout mLoading;
    private LinearLayout mFail;
    /**
     * Index of the item drawn as currently playing; it starts at 0, matching the first camera that
     * a successful load selects.
     */
    private int mOpenPosition;
    private KindergartenCameraEntity mCamera;
    private List<KindergartenCameraEntity> mData = new ArrayList<>();
    /**
     * Query parameters for the request; cleared before each call so nothing carries over from an
     * earlier one.
     */
    private TreeMap<String, String> mParms = new TreeMap<>();
    /**
     * Shared handler that loadFail uses to delay the failure UI.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kindergarten_camera;
    }

    @Override
    protected void findViewById() {
        mVideoStander = (LivingBVideoViewStandard)findViewById(R.id.mVideoStander);
        mViewFullHolder = (FrameLayout)findViewById(R.id.mViewFullHolder);
        mControllerFullHolder = (FrameLayout)findViewById(R.id.mControllerFullHolder);
        mLoadingLayout = (FrameLayout)findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout)findViewById(R.id.id_loading);
        mFail = (LinearLayout)findViewById(R.id.id_fail);
        mTitle = (TextView)findViewById(R.id.id_kindergarten_name);
        mBackBtn = (ImageView)findViewById(R.id.id_back_btn);
        mBackBtn.setOnClickListener(this);
        mRecycleView = (RecyclerView)findViewById(R.id.id_recycle_view);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        mRecycleView.setLayoutManager(manager);
        mAdapter = new CameraAdapter();
        mRecycleView.setAdapter(mAdapter);
        // Hands the player the two holders it uses for full-screen video and controls.
        mVideoStander.setFullHolder(mViewFullHolder,mControllerFullHolder);
        // Retry: shows the spinner again, hides the failure panel and reissues the same request.
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoading.setVisibility(View.VISIBLE);
                mFail.setVisibility(View.GONE);
                requestInitData();
            }
        });
        // Data loading starts only here, after every view is bound, because the request callbacks
        // touch these views.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        mSchoolId = getIntent().getStringExtra("id");
        requestInitData();
    }

    private void requestInitData(){
        mParms.clear();
        // For example, id "12" gives "api/v1609/schools/12/public_cameras".
        String url = "api/v1609/schools/" + mSchoolId + "/public_cameras";
        VolleyRequestUtils.mGetRequest(this, url, mParms, CAMERA_INIT_DATA_TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    // Only code 0 with a non-null data array changes the list; any other reply
                    // leaves it untouched, but the overlay below is still hidden.
                    if(code == 0 && !result.isNull("data")){
                        JSONArray data = result.getJSONArray("data");
                        // Appends the parsed cameras to mData rather than replacing it, then
                        // refreshes the adapter so the rows appear.
                        mData.addAll((Collection) GsonUtils.jsonToBeanList(data,KindergartenCameraEntity.class));
                        mAdapter.notifyDataSetChanged();
                        // The first camera becomes current, which agrees with mOpenPosition
                        // starting at 0.
                        if(mData.size() > 0){
                            mCamera = mData.get(0);
                            resetCamera();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hides the loading overlay 500 ms after any successful response, including one
                // whose parse threw or whose code was non-zero.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void requestError(VolleyError error) {
                loadFail();
            }
        });
    }

    /**
     * Waits 500 ms, then shows a toast, hides the spinner and shows the tappable failure panel.
     */
    private void loadFail(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"请求数据失败",Toast.LENGTH_SHORT).show();
                mLoading.setVisibility(View.GONE);
                mFail.setVisibility(View.VISIBLE);
            }
        },500);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_back_btn:
                finish();
                break;
        }
    }

    /**
     * Loads mCamera into the player. A camera counts as online only when its state equals the
     * exact string "online". The URL, name, flag and thumbnail are always passed, but playback
     * starts only when the camera is online.
     */
    private void resetCamera(){
        boolean onLine = false;
        if(mCamera.getCamera_state().equals("online")){
            onLine = true;
        }
        mVideoStander.setResource(mCamera.getRtmpUrl(),mCamera.getCamera_name(), onLine, mCamera.getThumbnail());
        if(onLine) {
            mVideoStander.startPlay();
        }
    }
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

    /**
     * Binds each entry of mData to a row: name, thumbnail with an error image, and a button whose
     * colour and text reflect state and selection.
     */
    class CameraAdapter extends RecyclerView.Adapter<ItemViewHolder>{

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(KindergartenCameraActivity.this).inflate(R.layout.item_kindergarten_camera_layout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            final KindergartenCameraEntity cameraEntity = mData.get(position);
            holder.mCameraAddress.setText(cameraEntity.getCamera_name());
            Glide.with(KindergartenCameraActivity.this)
                    .load(cameraEntity.getThumbnail())
                    .fitCenter()
                    .error(R.drawable.ic_error)
                    .into(holder.mImageView);
            // Orange background for online cameras, gray for every other state.
            if(cameraEntity.getCamera_state().equals("online")){
                holder.mOpenBtn.setBackgroundResource(R.drawable.bg_botton_corner_orange);
            }else{
                holder.mOpenBtn.setBackgroundResource(R.drawable.bg_button_corner_gray);
            }
            // The selected row hides the mPlayingTag overlay, and every other row shows it. The
            // button reads as playing only for the selected row when it is online.
            if(position == mOpenPosition){
                holder.mPlayingTag.setVisibility(View.GONE);
                if(cameraEntity.getCamera_state().equals("online")) {
                    holder.mOpenBtn.setText("正在播放");
                }
            }else {
                holder.mPlayingTag.setVisibility(View.VISIBLE);
                holder.mOpenBtn.setText("立即观看");
            }
            holder.mOpenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already selected does nothing. An offline camera
                    // only shows a toast and leaves the selection as it was.
                    if(mOpenPosition != position) {
                        if(cameraEntity.getCamera_state().equals("online")) {
                            mCamera = cameraEntity;
                            // The previous index is saved so that row is rebound with its default
                            // look. The tapped row is updated directly through its holder instead
                            // of being rebound.
                            int mposition = mOpenPosition;
                            mOpenPosition = position;
                            notifyItemChanged(mposition);
                            holder.mPlayingTag.setVisibility(View.GONE);
                            holder.mOpenBtn.setText("正在播放");
                            resetCamera();
                        }else{
                            Toast.makeText(KindergartenCameraActivity.this,"相机处于离线状态，暂时无法播放",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Caches the row's thumbnail, selection overlay, name text and action button.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{

        ImageView mImageView;
        ImageView mPlayingTag;
        TextView mCameraAddress;
        TextView mOpenBtn;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.id_image);
            mPlayingTag = (ImageView) itemView.findViewById(R.id.id_image_shadow);
            mCameraAddress = (TextView)itemView.findViewById(R.id.id_camera_address);
            mOpenBtn = (TextView)itemView.findViewById(R.id.id_open_now_btn);
        }
    }
}
