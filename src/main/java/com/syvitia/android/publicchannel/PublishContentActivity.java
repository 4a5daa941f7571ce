/*
 * Lets the user post a title and text to the public channel, together with the images or video
 * passed in the "publicchannel_content" extra. A send click shows a progress dialog and queues an
 * UpdateRunnable on the thread pool. The runnable uploads each file into file_urls and then posts
 * POST_FILE_SUCCESS or POST_FILE_FAIL to handler. On success, HandleSendData builds the JSON body
 * from file_urls and the text fields and sends it. The server reply comes back as a
 * "notify_publicchannel_post_blog" broadcast, which onReceive turns into one of the POST_BLOG
 * messages. The handler then dismisses the dialog, and on success it rebroadcasts the new blog and
 * closes the screen.
 */
package com.syvitia.android.publicchannel;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.ResultFileHandler;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishContentActivity extends BaseActivity {
	/**
	 * Message codes sent from the upload thread and from the broadcast receiver to handler, where
	 * handleMessage switches on them.
	 */
	private final static int POST_FILE_SUCCESS = 0x01;
	private final static int POST_FILE_FAIL = 0x02;
	private final static int POST_BLOG_SUCCESS = 0x03;
	private final static int POST_BLOG_FAIL = 0x04;
	private final static int POST_BLOG_ERROR = 0x05;
	private ImageView back;
	private TextView title_name;
	private Button btn_send;
	private GridView gv_publish_images; // 图片
	
	private RelativeLayout rl_publicchannel_video; // 视频
	private ImageView iv_video_image;
	private com.syvitia.android.publicchannel.ExtraData extraData;
	/**
	 * Set by onReceive just before POST_BLOG_ERROR is sent, and shown as that case's toast.
	 */
	private String message_error; // 错误提示信息
	private List<String> image_paths;
	private BlogContentGridViewAdapter mAdapter;
	private ImageLoader mImageLoader;
	/**
	 * Written by UpdateRunnable on a pool thread and read by HandleSendData after
	 * POST_FILE_SUCCESS. It is cleared at the start of each run, so a second send does not carry
	 * over earlier uploads.
	 */
	private List<ResultFileHandler.FileUrl> file_urls; // 文件FileUrl列表
	private EditText et_content_title;
	private EditText et_content_text;
	private ProgressDialog mProgress;
	private ThreadPoolManager mManager;
	/**
	 * Blog returned by the server, kept so the success case can put it into the broadcast bundle.
	 */
	private Blog blog;
	/** 注册监听 */
	final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.send:
				String text = et_content_title.getText().toString();
				// Only the title is required; empty body text is still posted, as "content": "".
				if (text != null && text.length() > 0) {
					showProgressDialog();
					// The upload runs off the main thread. The dialog stays up until a handler
					// case dismisses it; POST_FILE_SUCCESS leaves it showing while the blog
					// request is in flight.
					mManager.addTask(new UpdateRunnable());
				} else {
					ToastUtils.showLongToast(mCurrentActivity, "标题不能为空！");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the main thread, so messages from the pool thread and from the receiver are
	 * handled here, where touching views is allowed.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case POST_BLOG_SUCCESS:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					Bundle bundle=new Bundle();
					bundle.putSerializable("new_blog_content", blog);
					// Listeners for this action receive the created blog under "new_blog_content".
					AppContext.getInstance().sendBroadcast("notify_publicchannel_publish_success", 0, bundle);
					ToastUtils.showLongToast(mCurrentActivity, "发布公共频道帖子成功！");
					finish();
					break;
				case POST_BLOG_FAIL:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					ToastUtils.showLongToast(mCurrentActivity, "发布公共频道帖子失败！");
					break;
				case POST_BLOG_ERROR:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					ToastUtils.showLongToast(mCurrentActivity, message_error);
					break;	
				case POST_FILE_SUCCESS:
					// Moves from the upload phase to the post phase and keeps the progress dialog
					// showing.
					HandleSendData();
					break;
				case POST_FILE_FAIL:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					ToastUtils.showLongToast(mCurrentActivity, "上传图片或视频失败！");
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publicchannel_publish_content;
	}

	@Override
	protected void findViewById() {
		View view = this.findViewById(R.id.publish_content_title_bar);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title_name = (TextView) view.findViewById(R.id.tv_title_name);
		btn_send = (Button) view.findViewById(R.id.send);
		btn_send.setVisibility(View.VISIBLE);
		btn_send.setOnClickListener(mOnClickListener);
		et_content_title = (EditText) this.findViewById(R.id.tv_content_title);
		et_content_text = (EditText) this.findViewById(R.id.tv_content_text);
		gv_publish_images = (GridView) this.findViewById(R.id.gv_publish_images);
		rl_publicchannel_video = (RelativeLayout) this.findViewById(R.id.rl_publicchannel_video);
		iv_video_image = (ImageView) this.findViewById(R.id.iv_video_image);
	}
	
	/**
	 * The first call creates and attaches the adapter; later calls only hand it the current
	 * image_paths and refresh.
	 */
	private void initGridView() {
		if (mAdapter == null) {
			mAdapter = new BlogContentGridViewAdapter(
					this,image_paths,mImageLoader);
			gv_publish_images.setAdapter(mAdapter);
		} else {
			mAdapter.updateList(image_paths);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void initTitle() {
		title_name.setText("发布内容");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		image_paths=new ArrayList<String>();
		mManager = ThreadPoolManager.getInstance();
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		file_urls = new ArrayList<ResultFileHandler.FileUrl>();
		// When null, the post is text only. Types other than "image" or "video" show no media here
		// and upload no files later.
		extraData = (com.syvitia.android.publicchannel.ExtraData) getIntent().getSerializableExtra("publicchannel_content");
		if(extraData != null){
			if(extraData.getType().equals("image")){
				gv_publish_images.setVisibility(View.VISIBLE);
				image_paths.addAll(extraData.getImagePaths());
				initGridView();
			} else if(extraData.getType().equals("video")){
				rl_publicchannel_video.setVisibility(View.VISIBLE);
				String video_capture = extraData.getVideoCapture();
				if (!video_capture.isEmpty()){
					AppContext.getInstance().mImageFetcher.loadImage(video_capture, iv_video_image, R.drawable.photo_thumbnail);
				}
			}
		}


	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_publicchannel_post_blog");

	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int result, Bundle bundle) {
		super.onReceive(action, result, bundle);
		if (action.equalsIgnoreCase("notify_publicchannel_post_blog")) {
			// 1048580: network request failed
			if (result != 1048580) {	
				Log.i("HOME", "--------post blog message success!------------");				
				// Reply stored under "bundle_publicchannel_post_blog". A code of 0 means the blog
				// was created and data holds it; any other code shows the server message.
				PublishContentHandler resulthandler = (PublishContentHandler) bundle.get("bundle_publicchannel_post_blog");
				Log.i("HOME", "------code----- " + resulthandler.code);
				Log.i("HOME", "------message---- " + resulthandler.message);
				if(resulthandler.code == 0){
					blog = resulthandler.data;
					handler.sendEmptyMessage(POST_BLOG_SUCCESS);
				}else{
					message_error = resulthandler.message;
					handler.sendEmptyMessage(POST_BLOG_ERROR);				
				}
			} else{
				handler.sendEmptyMessage(POST_BLOG_FAIL);
			}
		}
	}
	
    /**
     * Builds {owner:{id}, title, content} plus an images or videos array from file_urls, in upload
     * order. Files that failed both attempts are left out. For example, uploading 3 images where 1
     * fails gives an images array of 2 entries, each with an address and an empty description. The
     * request result arrives later through onReceive rather than as a return value.
     */
    private void HandleSendData()
    {     	
		try {
			JSONObject blog = new JSONObject();
			JSONObject owner = new JSONObject();
			APPAccount appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
			Integer user_id = appaccount.getuser_id();
			owner.put("id", user_id);
			blog.put("owner", owner);
			String title = et_content_title.getText().toString();
			blog.put("title", title);
			String text = et_content_text.getText().toString();
			blog.put("content", text);
			if(extraData != null && extraData.getType().equals("image")){
				JSONArray images = new JSONArray();
				if(file_urls != null && file_urls.size()> 0){
					for(int i = 0; i < file_urls.size(); i++){
						JSONObject image = new JSONObject();	
						image.put("description", "");
						image.put("address", file_urls.get(i).getPath());	
						images.put(image);
					}					
				}
				// For image posts the array is sent even when it is empty.
				blog.put("images", images);
			} else if(extraData != null && extraData.getType().equals("video")){
				JSONArray videos = new JSONArray();
				if(file_urls != null && file_urls.size() > 0){
					for(int i = 0; i < file_urls.size(); i++){
						JSONObject video = new JSONObject();
						// The thumbnail is the screenshot path returned by the upload, which
						// exists because uploadFile asks for one on video uploads.
						video.put("thumbnail", file_urls.get(i).getPicPath());
						video.put("description", "");
						video.put("address", file_urls.get(i).getPath());
						videos.put(video);
					}		
				}				
				blog.put("videos", videos);
			}
			Log.i("HOME", "-----publish public channel------ " + blog.toString());
			AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("PublicChannel/v1/blogs/", blog,Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_BLOG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * Runs on a ThreadPoolManager thread and reports only through handler messages. fail_list
     * counts the files that failed both attempts.
     */
    public class UpdateRunnable implements Runnable {
    	private List<String> file_list;
    	private List<String> fail_list;
		@Override
		public void run() {
			file_urls.clear();
			if (extraData != null) {
				file_list = new ArrayList<String>();
				fail_list = new ArrayList<String>();
				if(extraData.getType().equals("image")){
					file_list.addAll(extraData.getImagePaths());
				} else if(extraData.getType().equals("video")){
					file_list.add(extraData.getVideoPath());
				}
				for(int i = 0; i < file_list.size(); i++) {
					String path = file_list.get(i);					
					handleData(path);
				}
				// The post is abandoned only when every file failed. For 3 images with 1 failure,
				// 1 != 3, so the post goes ahead with 2 files. A video has a single file, so its
				// failure stops the post. An empty image list gives 0 == 0 and also reports
				// POST_FILE_FAIL.
				if (fail_list.size() == file_list.size()) {
					handler.sendEmptyMessage(POST_FILE_FAIL);
				} else {
					handler.sendEmptyMessage(POST_FILE_SUCCESS);
				}
			} else {
				// With no media there is nothing to upload, so control goes straight to the blog
				// post.
				handler.sendEmptyMessage(POST_FILE_SUCCESS);
			}
		}

		// Tries each upload up to twice before recording it as failed
		private void handleData(String filePath) {
			// Trace: the first attempt fails, so i becomes 1 and the upload is tried again. If
			// that fails too, i becomes 2, the path is added to fail_list and the loop ends.
			int i = 0;
			while (i < 2) {
				ResultFileHandler handler = uploadFile(filePath);
				if (handlerResult(handler)) {
					break;
				}
				i++;
				if (i == 2) {
					fail_list.add(filePath);
				}
			}
		}

		private boolean handlerResult(ResultFileHandler handler) {
			boolean flag = false;
			// An attempt counts as a success when the reply parsed and its code is 0, even without
			// a url. In that case nothing is added to file_urls, but the file is not counted as
			// failed either.
			if (handler != null && handler.getcode() == 0) {
				ResultFileHandler.FileUrl fileurl =  handler.getUrl();
				if(fileurl != null){
					Log.i("HOME", "----file url-------- " + fileurl.getPath());
					Log.i("HOME", "----file pic url-------- " + fileurl.getPicPath());
					file_urls.add(fileurl);
				}
				flag = true;
			} 
			return flag;
		}

		private ResultFileHandler uploadFile(String filePath) {
			Log.i("HOME", "----update file-------filepath----- " + filePath);
			TreeMap<String, String> params = new TreeMap<String, String>();
		  	// Image uploads send no form params. Video uploads set video_screenshot_first=yes, and
		  	// the resulting pic path is later used as the thumbnail.
		  	if(extraData.getType().equals("image")){
				params = null;
		  	} else if(extraData.getType().equals("video")){
		  		params.put("video_screenshot_first", "yes");
			}
			String result = AppContext.getInstance().mHomeNetManager.uploadHMMedia("api/v1609/files/upload", params, filePath);
			Log.i("HOME", "----update file-------result----- " + result);
			ResultFileHandler handler = null;
			// An empty reply or a parse error leaves handler null, which handlerResult treats as a
			// failed attempt.
			if (!TextUtils.isEmpty(result)) {
				try {
					handler = new Gson().fromJson(result,
							ResultFileHandler.class);
				} catch (Exception e) {
				}
			}
			return handler;
		}
	}
    
    private void showProgressDialog() {
		// The dialog is built once and reused on later sends.
		if (mProgress == null) {
			mProgress = new ProgressDialog(PublishContentActivity.this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_post));
		}
		mProgress.show();
	}
	


}
