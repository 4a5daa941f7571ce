/*
 * Shows either a grid of photo paths or a single video thumbnail, takes a description and sends
 * the album. sendAlbum builds an Album from the intent extras; SendAlbumTask then uploads each
 * media item on a background thread and publishes the album using the server album id the uploads
 * returned. mSending and a progress dialog that cannot be cancelled block a second send until
 * onPostExecute resets them. The mode depends only on whether an allpics list was passed: any
 * list, even an empty one, means photo mode.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.net.handler.AlbumPublishHandler;
import com.syvitia.android.net.handler.MediaHandler;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 发送相册：拍好的照片("allpics")或录好的视频("album_media_video_path"，截图
 * "album_media_video_capture")加上描述，逐个上传(album/upload)，再发布相册(album/publish_new)。
 * 照片点一下从相册中去掉；返回时把剩下的照片带回拍照页面。
 */
public class SendAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = SendAlbumActivity.class.getSimpleName();

    private TextView mTitleName;
    private ImageView mBackBtn;
    private TextView mSendBtn;
    private EditText mDescribeView;
    private GridView mGridView;
    /**
     * Created on the first send and reused on later sends.
     */
    private ProgressDialog mProgress;

    /**
     * Null in video mode. In photo mode, taps in the grid remove items from this list in place,
     * and backToCamera hands what is left back.
     */
    private ArrayList<String> mAllPics;
    private String mVideoPath;
    private String mVideoCapture;
    private PhotosAdapter mAdapter;
    /**
     * Set by sendAlbum before the task starts and cleared in onPostExecute on the main thread, so
     * taps on send during an upload are ignored.
     */
    private boolean mSending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_album;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mSendBtn = (TextView) findViewById(R.id.tv_send_album);
        mSendBtn.setOnClickListener(this);
        mDescribeView = (EditText) findViewById(R.id.et_album_describe);
        mGridView = (GridView) findViewById(R.id.gv_send_album);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mAllPics = intent.getStringArrayListExtra("allpics");
        mVideoPath = intent.getStringExtra("album_media_video_path");
        mVideoCapture = intent.getStringExtra("album_media_video_capture");
        mAdapter = new PhotosAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(getString(isVideo() ? R.string.send_album_title_video : R.string.send_album_title));
    }

    private boolean isVideo() {
        // Video mode needs both no photo list and a non-empty video path. With neither, the grid
        // is empty and sending shows the empty toast.
        return mAllPics == null && !TextUtils.isEmpty(mVideoPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            backToCamera();
        } else if (id == R.id.tv_send_album) {
            sendAlbum();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the title back button and is consumed, so photos go
        // back to the camera in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToCamera();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 照片模式：把剩下的照片以相册交回拍照页面(CameraActivity.onNewIntent)
     */
    private void backToCamera() {
        // Nothing is handed back in video mode or once all photos are removed; the screen just
        // closes. CLEAR_TOP with SINGLE_TOP closes any activities above an existing CameraActivity
        // and delivers this intent to it instead of creating a new one.
        if (mAllPics != null && mAllPics.size() > 0) {
            Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
            intent.putExtra("album", Album.getLocalAlbumByLocalMedia(mAllPics));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点一下照片从相册里去掉；视频不能去掉
        if (mAllPics != null && position < mAllPics.size()) {
            mAllPics.remove(position);
            mAdapter.notifyDataSetChanged();
            // 照片全去掉了：拍照页面也清空它的照片
            if (mAllPics.size() == 0) {
                AppContext.getInstance().sendBroadcast("send_album_delete_all_photo", 1048581);
            }
        }
    }

    private void sendAlbum() {
        if (mSending) {
            return;
        }
        Album album;
        if (isVideo()) {
            // A null capture path becomes an empty one before the album is built; the description
            // is added below for both modes.
            album = Album.getLocalAlbumByLocalMedia(mVideoPath, mVideoCapture == null ? "" : mVideoCapture);
        } else if (mAllPics != null && mAllPics.size() > 0) {
            album = Album.getLocalAlbumByLocalMedia(mAllPics);
            // Only the photo branch sets the album type here.
            album.setType(Album.PHOTO_TYPE);
        } else {
            ToastUtils.showLongToast(mCurrentActivity, R.string.send_album_empty);
            return;
        }
        // The description is trimmed, and an empty one is still sent.
        album.setText(mDescribeView.getText().toString().trim());
        mSending = true;
        showProgressDialog();
        new SendAlbumTask().execute(album);
    }

    private void showProgressDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);
        }
        // The progress text starts at 0 percent, before the first upload has finished.
        mProgress.setMessage(getString(R.string.send_album_uploading, 0));
        mProgress.show();
    }

    /**
     * 逐个上传，全部成功后发布；任何一步失败都算发送失败
     */
    private class SendAlbumTask extends AsyncTask<Album, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Album... params) {
            Album album = params[0];
            // Holds the server album id from the latest upload that returned one. It stays 0 if
            // none did, and 0 is then what publish receives.
            int gAlbumId = 0;
            // Uploads run one after another in list order. The first failure returns false at
            // once, so later items are not uploaded and publish is never called.
            for (Media media : album.data) {
                TreeMap<String, String> uploadParams = new TreeMap<String, String>();
                // An item with no type is uploaded as "photo".
                uploadParams.put("type", media.getType() != null ? media.getType() : "photo");
                uploadParams.put("text", album.getText());
                // Every item in one album carries the same text, client album id, creation time
                // and scope; only the type and the client media id change.
                uploadParams.put("client_album_id", String.valueOf(album.getClient_album_id()));
                uploadParams.put("client_media_id", String.valueOf(media.getClient_media_id()));
                uploadParams.put("client_created_at", String.valueOf(album.getCreated_at()));
                uploadParams.put("scope", album.getScope());
                String result = AppContext.getInstance().mNetManager.uploadMedia("album/upload", uploadParams, media.getLocalpath());
                Log.i(TAG, "----upload media-------result----- " + result);
                MediaHandler handler = parse(result, MediaHandler.class);
                if (handler == null || !"e0000".equalsIgnoreCase(handler.code) || handler.data == null) {
                    return false;
                }
                // Status is set before calUploadPercent runs; the value left in uploadpercent then
                // reaches onProgressUpdate on the main thread.
                media.setStatus(1);
                if (handler.data.getG_album_id() != null) {
                    gAlbumId = handler.data.getG_album_id();
                }
                album.calUploadPercent();
                publishProgress(album.uploadpercent.get());
            }
            TreeMap<String, String> publishParams = new TreeMap<String, String>();
            publishParams.put("g_album_id", String.valueOf(gAlbumId));
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("album/publish_new", publishParams);
            Log.i(TAG, "----publish album-------result----- " + result);
            AlbumPublishHandler handler = parse(result, AlbumPublishHandler.class);
            // Publish counts as a success only when the reply parses and its code equals e0000 in
            // any case; the data part is not checked.
            return handler != null && "e0000".equalsIgnoreCase(handler.code);
        }

        private <T> T parse(String result, Class<T> type) {
            // A null or empty reply and any parse exception both give null, and the caller treats
            // null as failure.
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            try {
                return new Gson().fromJson(result, type);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Skips the update if the dialog is gone.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.setMessage(getString(R.string.send_album_uploading, values[0]));
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared first, so after a failure the user can send again, and the description and
            // photos are still there.
            mSending = false;
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            if (result) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.send_album_success);
                // 相册已发出：拍照页面随之关闭
                AppContext.getInstance().sendBroadcast("album_save", 1048581);
                // Closes only on success; a failure leaves the screen open.
                finish();
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.send_album_fail);
            }
        }
    }

    /**
     * 照片模式显示照片，视频模式显示截图
     */
    private class PhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Photo mode shows one cell per remaining path. Video mode shows a single cell, and
            // with neither the grid is empty.
            if (mAllPics != null) {
                return mAllPics.size();
            }
            return isVideo() ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // In video mode every position returns the capture path, which may be null or empty.
            return mAllPics != null ? mAllPics.get(position) : mVideoCapture;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused; the image and the video mark are both set on every
                // call, so a reused cell never keeps state from its last position.
                convertView = View.inflate(mCurrentActivity, R.layout.item_send_album_photo, null);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.iv_send_album_photo);
            View videoMark = convertView.findViewById(R.id.iv_send_album_video);
            // The video mark is shown only in video mode.
            videoMark.setVisibility(mAllPics == null ? View.VISIBLE : View.GONE);
            String path = (String) getItem(position);
            // A null or empty path, such as a video with no saved thumbnail, shows the placeholder
            // drawable instead of loading an image.
            if (!TextUtils.isEmpty(path)) {
                AppContext.getInstance().mImageFetcher.loadImage(path, photo, R.drawable.photo_thumbnail);
            } else {
                photo.setImageResource(R.drawable.photo_thumbnail);
            }
            return convertView;
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }
}
