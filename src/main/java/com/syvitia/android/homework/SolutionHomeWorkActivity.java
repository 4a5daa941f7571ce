/*
 * Lets a user answer one homework task: the task's text, pictures and voice clips are shown in a
 * read-only list, and answer items (typed text, voice recordings, pictures from CameraActivity,
 * videos from MediaRecorderActivity) collect in a second list. Tapping an item plays voice or
 * video, and a long press offers deletion. Posting uploads each media file on a ThreadPoolManager
 * thread, keeping the returned server paths in the images, audios and videos lists. The Handler
 * then builds one JSON body on the main thread and sends it. onReceive maps the server's reply to
 * success or failure messages on the same Handler.
 */
package com.syvitia.android.homework;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.AudioRecordButton;
import com.syvitia.android.homework.object.AudioRecordButton.AudioFinishRecorderListener;
import com.syvitia.android.homework.object.MediaManager;
import com.syvitia.android.homework.object.ResultFileHandler;
import com.syvitia.android.homework.object.ResultTaskListHandler;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.ui.MediaRecorderActivity;
import com.syvitia.android.ui.VideoPlayActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initTitle reads titleName and initData fills lv_task_content, so both depend on the views found
 * in findViewById.
 */
public class SolutionHomeWorkActivity extends BaseActivity {
	
	private ImageLoader mImageLoader;
	private Task task;
	private Children kid;
	private ImageView iback;
	private Button btn_post;//发送作业
	
	private ListView lv_task_content;
	private ListView lv_sulation_content;
	private TextView titleName;
	private LinearLayout ll_input_type_text;
	private LinearLayout ll_input_type_audio; //语音时隐藏输入文本布局
	private Button btn_type_other_input;//其它输入类型
	private Button btn_type_text_input;//文本切换
	private LinearLayout ll_input_type;
	private View input_type_view;
	/**
	 * Tracks whether input_type_view is attached to ll_input_type, so the inflated panel is added
	 * at most once; it is reset when the text field is touched.
	 */
	private boolean isAddView = false; 
	private EditText et_text;
	private AudioRecordButton btn_voice;//录音
	private Button btn_send;
	private TaskContentListAdapter mcontentAdapter_task ,mcontentAdapter_sulation;
	/**
	 * Each item carries a type ("text", "picture", "voice" or "video") and content that is either
	 * text or a path or URL.
	 */
	private List<TaskContent> list_task_content; //作业内容，类型、文本、路径
	/**
	 * Answer items in the order they were added; this order is the upload order in UpdateRunnable
	 * and the order of the joined text.
	 */
	private List<TaskContent> list_sulation;
	public static final String CAMERA_TAG = "PostHomeWorkActivity";
	/**
	 * Only ever set to "text" in this class, which is the type handlePostSulation collects into
	 * the content field.
	 */
	private String type_con = "text"; //当前选中的回答输入类型
	private ProgressDialog mProgress;
	private ThreadPoolManager mManager; //线程池
	private DialogInterface.OnClickListener mDeleteDialogLisnerer;
	/**
	 * Index picked by the last long press, read by mDeleteDialogLisnerer; it stays -1 until a long
	 * press happens.
	 */
	private int delete_pos = -1;
	/**
	 * Icon currently showing the playing animation; kept so that starting a new clip can reset the
	 * previous icon first.
	 */
	private ImageView viewanim;//语音播放动画
	
	/**
	 * images, audios and videos hold server paths of uploaded files; they are cleared before every
	 * post and filled from the upload thread.
	 */
	private List<String> images;
	private List<String> audios;
	private List<String> videos;
	/**
	 * Written by UpdateRunnable before each upload so that handlerResult knows which list receives
	 * the returned path.
	 */
	private String updateFile_type = "";
	/**
	 * What values of Handler messages; SEND_JSON_DATA is posted by the upload thread after its
	 * loop ends.
	 */
	private static final int POST_SOLUTION_SUCCESS = 0x01;//提交作业成功
	private static final int POST_SOLUTION_FAIL = 0x02;//提交作业失败
	private static final int SEND_JSON_DATA = 0x03;//文件上传完毕，发送json串
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_post;
	}

	@Override
	protected void findViewById() {
		iback = (ImageView) this.findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		btn_post = (Button) this.findViewById(R.id.send);
		btn_post.setVisibility(View.VISIBLE);
		btn_post.setText(R.string.homework_post_title);
		btn_post.setOnClickListener(onClickListener);
		titleName = (TextView) this.findViewById(R.id.title_name);
		
		lv_task_content = (ListView) this.findViewById(R.id.lv_task_content);
		// Task voice items are remote, so they go through DownloadAudioTask before playing;
		// picture items have no action.
		lv_task_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				TaskContent con = list_task_content.get(pos);
				String type = con.getType();
				if(type.equals("voice"))
				{
					//播放语音
					DownloadAudioTask mTask = new DownloadAudioTask(SolutionHomeWorkActivity.this, view);
					mTask.execute(con.getContent());
				}
				else if(type.equals("picture"))
				{
				}
			}
		});
		lv_sulation_content = (ListView) this.findViewById(R.id.lv_task_solution);
		lv_sulation_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				TaskContent con = list_sulation.get(pos);
				handleItemContent(view, con);
			}
		});
		// Returning true consumes the long press, so the item click listener does not also fire.
		lv_sulation_content.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				delete_pos = pos;
				showDeleteDialog();
				return true;
			}
		});
		ll_input_type_text = (LinearLayout) this.findViewById(R.id.ll_input_type_text);
		ll_input_type_audio = (LinearLayout) this.findViewById(R.id.ll_input_type_voice);
		btn_type_other_input = (Button) this.findViewById(R.id.btn_input_alltype);
		btn_type_other_input.setOnClickListener(onClickListener);
		btn_type_text_input = (Button) this.findViewById(R.id.btn_text_img);
		btn_type_text_input.setOnClickListener(onClickListener);
		ll_input_type = (LinearLayout) this.findViewById(R.id.ll_input_type);
		// Inflated without a parent; it is attached to ll_input_type only when the other-input
		// button is pressed.
		input_type_view = LayoutInflater.from(mCurrentActivity).inflate(R.layout.homework_post_inputtype, null);
		input_type_view.findViewById(R.id.ll_hw_type_voice).setOnClickListener(onClickListener);
		input_type_view.findViewById(R.id.ll_hw_type_picture).setOnClickListener(onClickListener);
		input_type_view.findViewById(R.id.ll_hw_type_video).setOnClickListener(onClickListener);
		et_text = (EditText) this.findViewById(R.id.et_text);
		// Returns false so the EditText still receives the touch for focus and cursor handling.
		et_text.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//输入文本，隐藏其它输入布局
				type_con = "text";
				ll_input_type.removeAllViews();
				isAddView = false;
				return false;
			}
		});
		btn_voice = (AudioRecordButton) this.findViewById(R.id.btn_voice);
		btn_voice.setAudioFinishRecorderListener(new AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				//录音完成
				TaskContent content = new TaskContent();
				content.setType("voice");
				content.setContent(filePath);
				// Duration label, for example 3.6 seconds rounds to 4 and gives the string 4" for
				// display beside the clip.
				String imark = Math.round(seconds) + "\"";
				content.setImark(imark); //将语音的时长也存入进去
				list_sulation.add(content);
				initSulationListView();
			}
		});
		btn_send = (Button) this.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(onClickListener);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.homework_post_title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		task = (Task) getIntent().getSerializableExtra("click_task_post");
		kid = (Children) getIntent().getSerializableExtra("click_task_kid_post");
		mManager = ThreadPoolManager.getInstance();
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		list_task_content = new ArrayList<TaskContent>();
		list_sulation = new ArrayList<TaskContent>();
		
		images = new ArrayList<String>();
		audios = new ArrayList<String>();
		videos = new ArrayList<String>();
		
		// The delete dialog has a single choice, so which == 0 is the only case that removes
		// delete_pos.
		mDeleteDialogLisnerer = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					list_sulation.remove(delete_pos);
					initSulationListView();
					break;
				default:
					break;
				}
			}
			
		};
		// Needs task from the intent and lv_task_content from findViewById, so it runs last.
		initTaskContentListView();
	}
	
	/**
	 * 更新任务内容列表
	 */
	public void initTaskContentListView()
	{
		//获取任务内容
		if(task != null)
		{
			// Local lists that shadow the fields of the same name, so building the task view never
			// touches the upload result lists.
			List<String> images;
			List<String> audios;
			String con = task.getcontent();
			// Items are appended in a fixed order: text first, then pictures, then voice clips,
			// skipping empty strings.
			if(con != null && con.length() > 0)
			{
				TaskContent item = new TaskContent();
				item.setType("text");
				item.setContent(con);
				list_task_content.add(item);
			}
			images = task.getimages();
			if(images != null && images.size() > 0)
			{
				for(int i=0;i<images.size();i++)
				{
					if(images.get(i).length() > 0)
					{
						TaskContent item = new TaskContent();
						item.setType("picture");
						item.setContent(images.get(i));
						list_task_content.add(item);
					}
				}
			}
			audios = task.getaudios();
			if(audios != null && audios.size() > 0)
			{
				for(int i=0;i<audios.size();i++)
				{
					if(audios.get(i).length() > 0)
					{
						TaskContent item = new TaskContent();
						item.setType("voice");
						item.setContent(audios.get(i));
						list_task_content.add(item);
					}
				}
			}
			//添加到任务内容列表集合
			if(mcontentAdapter_task == null)
			{
				mcontentAdapter_task = new TaskContentListAdapter(mCurrentActivity, list_task_content,mImageLoader);
				lv_task_content.setAdapter(mcontentAdapter_task);
			}
			else
			{
				mcontentAdapter_task.updateListItem(list_task_content);
				mcontentAdapter_task.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 更新回答答案列表
	 */
	private void initSulationListView()
	{
		//添加到任务内容列表集合
		if(mcontentAdapter_sulation == null)
		{
			mcontentAdapter_sulation = new TaskContentListAdapter(mCurrentActivity, list_sulation,mImageLoader);
			lv_sulation_content.setAdapter(mcontentAdapter_sulation);
		}
		else
		{
			mcontentAdapter_sulation.updateListItem(list_sulation);
			mcontentAdapter_sulation.notifyDataSetChanged();
		}
	}

	/**
	 *	多类型点击监听
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.back)//返回
			{
				finish();
			}
			else if(id == R.id.btn_send)//文本内容发送
			{
				//将文本内容添加到listview中
				String content = et_text.getText().toString().trim();
				// Empty or blank input adds nothing, but the field is cleared either way.
				if(content != null && content.length() > 0)
				{
					TaskContent con = new TaskContent();
					con.setType(type_con);
					con.setContent(content);
					list_sulation.add(con);
					initSulationListView();
				}
				et_text.setText("");
			}
			else if(id == R.id.send)//发送所有回答内容
			{
				// The progress dialog opened here stays up until the Handler receives success or
				// failure.
				if(list_sulation != null && list_sulation.size() > 0)
				{
					showProgressDialog();
					// Cleared so that a second post after a failure does not resend paths from the
					// earlier attempt.
					images.clear();
					audios.clear();
					videos.clear();
					UpdateRunnable mRunnable = new UpdateRunnable();//上传
					mManager.addTask(mRunnable);
				}
				else
				{
					ToastUtils.showLongToast(mCurrentActivity, "请添加作业答案内容！");
				}
			}
			else if(id == R.id.btn_input_alltype)//切换输入类型
			{
				if(!isAddView)
				{
					ll_input_type.addView(input_type_view);
					isAddView = true;
				}
			}
			else if(id == R.id.btn_text_img)//文本图片输入切换
			{	
				ll_input_type_text.setVisibility(View.VISIBLE);
				ll_input_type_audio.setVisibility(View.INVISIBLE);
			}
			else if(id == R.id.ll_hw_type_voice)//语音
			{
				ll_input_type_text.setVisibility(View.INVISIBLE);
				ll_input_type_audio.setVisibility(View.VISIBLE);
			}
			else if(id == R.id.ll_hw_type_picture)//照片
			{
				Intent resPicIntent = new Intent(SolutionHomeWorkActivity.this, CameraActivity.class);
				resPicIntent.putExtra("camera_tag", CAMERA_TAG);
				// Request code 101 is matched in onActivityResult; available_count is passed to
				// CameraActivity as 3.
				resPicIntent.putExtra("available_count", 3);
				startActivityForResult(resPicIntent,101);
			}
			else if(id == R.id.ll_hw_type_video)//视频
			{
				//进入 MediaRecorderActivity
                Intent video_intent = new Intent(SolutionHomeWorkActivity.this, MediaRecorderActivity.class);
                video_intent.putExtra("camera_tag", CAMERA_TAG);
                // Request code 102 is matched in onActivityResult.
                startActivityForResult(video_intent, 102);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 101)//图片
		{
			if (resultCode == RESULT_OK) {
				// The extra holds local cache paths of the chosen pictures; each becomes a
				// separate picture item.
				final List<String> datas = data.getExtras().getStringArrayList("sendnotice_insert_pics");//返回图片的本地缓存地址
				for(int i=0;i<datas.size();i++)
				{					
					TaskContent content = new TaskContent();
					content.setType("picture");
					content.setContent(datas.get(i));
					Log.i("HOME", "-------result-----url------- " + datas.get(i));
					list_sulation.add(content);
				}
				initSulationListView();
	        }
		}
		else if(requestCode == 102)//视频
		{
			if(resultCode == RESULT_OK)
			{
                String video_path = data.getExtras().getString("album_media_video_path");
                String video_pic_url = data.getExtras().getString("album_media_video_capture");
                // Stored only when a path came back; the capture URL goes in imark for the
                // adapter.
                if(video_path != null && video_path.length() > 0)
                {
                	TaskContent content = new TaskContent();
					content.setType("video");
					content.setContent(video_path); //存储的是缓存地址
					content.setImark(video_pic_url);
					list_sulation.add(content);
					initSulationListView();
                }
			}
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_hw_post_task_solution");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int error_type, Bundle bundle) {
		super.onReceive(action, error_type, bundle);
		if(action.equals("notify_hw_post_task_solution"))
		{
			// Any error_type other than 1048580 is read as a delivered reply, and only reply code
			// 0 counts as success.
			if(error_type != 1048580)
			{
				Log.i("HOME", "---------post solution success!------------");
				ResultTaskListHandler Taskhandler = (ResultTaskListHandler) bundle.get("bundle_hw_post_task_solution");
				Log.i("HOME", "------code----- " + Taskhandler.code);
				Log.i("HOME", "------message---- " + Taskhandler.message);
				if(Taskhandler.code == 0)
				{
					// Outcomes go through the Handler, which dismisses the dialog and shows the
					// toast.
					handler.sendEmptyMessage(POST_SOLUTION_SUCCESS);
				}
				else
				{
					handler.sendEmptyMessage(POST_SOLUTION_FAIL);
				}
			}
			else
			{
				Log.i("HOME", "---------post solution fail!------------");
				handler.sendEmptyMessage(POST_SOLUTION_FAIL);
			}
		}
	}
	
	/**
	 * Created during field initialisation with the no-argument constructor, so it uses the looper
	 * of the thread that builds the activity.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case POST_SOLUTION_SUCCESS:
					if(mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					ToastUtils.showLongToast(mCurrentActivity, "提交家庭作业答案成功！");
					Intent intent = new Intent();//意图对象：动作 + 数据  
					//返回意图，返回状态码，和一个可选的数据  
					SolutionHomeWorkActivity.this.setResult(RESULT_OK, intent);
					finish();
					break;
				case POST_SOLUTION_FAIL:
					if(mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					ToastUtils.showLongToast(mCurrentActivity, "提交家庭作业答案失败，请重试！");
					break;
				case SEND_JSON_DATA:
					// Runs after the upload thread has finished filling images, audios and videos.
					handlePostSulation();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Uploads files one at a time on a pool thread; text items are skipped here because they
	 * travel inside the JSON content field.
	 */
	public class UpdateRunnable implements Runnable
	{
		@Override
		public void run() {
			// Sequential order matters because updateFile_type is one shared field that
			// handlerResult reads for the current file.
			for(int i=0;i<list_sulation.size();i++)
			{
				String type = list_sulation.get(i).getType();
				if(type.equals("picture"))
				{
					updateFile_type = "picture";
					handleData(i);
				}
				else if(type.equals("voice"))
				{
					updateFile_type = "voice";
					handleData(i);
				}
				else if(type.equals("video"))
				{
					updateFile_type = "video";
					handleData(i);
				}	
			}
			// Sent even when some uploads failed; a file that failed both attempts is simply
			// absent from the path lists.
			handler.sendEmptyMessage(SEND_JSON_DATA);
		}

		/**
		 * 处理列表内容数据
		 * @param i
		 */
		private void handleData(int i) {
			// At most two attempts: for example, a first failure sets count to 1 and retries, and
			// a second failure sets count to 2 and stops.
			int count = 0;
			String filePath = list_sulation.get(i).getContent(); 
			while(count < 2)//上传2次
			{
				ResultFileHandler handler = uploadFile(filePath);
				if(!handlerResult(handler))
				{
					count ++;
					if(count == 2)
					{
						break;
					}
					continue;
				}
				else
				{
					break;
				}
			}
		}

		/**
		 * 处理上传的结果
		 * @param handler
		 * @return
		 */
		private boolean handlerResult(ResultFileHandler handler) {
			boolean result = false;
			// A null handler means an empty response or a parse failure in uploadFile, and it
			// counts as a failed attempt.
			if(handler != null && handler.getcode() == 0)
			{
				//成功，添加到集合
				String url = handler.getUrl().getPath();
				// An empty path still returns true, so that file is not retried but no path is
				// recorded.
				if(url != null && url.length() > 0)
				{
					if(updateFile_type.equals("picture"))
					{
						images.add(url);
					}
					else if(updateFile_type.equals("voice"))
					{
						audios.add(url);
					}
					else if(updateFile_type.equals("video"))
					{
						videos.add(url);
					}
				}
				result = true;
			}
			return result;
		}
		
		/**
		 *	上传文件
		 * @param filePath
		 */
		private ResultFileHandler uploadFile(String filePath)
		{
			Log.i("HOME", "----update file-------filepath----- " + filePath);
			String result = AppContext.getInstance().mHomeNetManager.uploadHMMedia("api/v1609/files/upload", null, filePath);
			Log.i("HOME", "----update file-------result----- " + result);
			// Stays null when the response is empty or Gson throws, which handlerResult treats as
			// failure.
			ResultFileHandler handler= null;
			if(!TextUtils.isEmpty(result))
			{
				try{
					Gson gson = new Gson();  
			        handler = gson.fromJson(result, ResultFileHandler.class); 
				}catch(Exception e){
					
				}
			}
			return handler;
		}
	}
	
	/**
	 *	发送json串
	 */
	private void handlePostSulation()
	{
		int task_id = task.gettask_id();
		// Text items are joined with a trailing semicolon each; for example, "a" and "b" give
		// "a;b;".
		String content = "";
		for(int i=0;i<list_sulation.size();i++)
		{
			TaskContent item = list_sulation.get(i);
			if(item != null && item.type.equals("text"))
			{
				content += item.content + ";";
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("task_id", task_id);
			json.put("content", content);
			JSONArray jimages = new JSONArray();
			if(images != null && images.size() > 0)
			{
				for(int i=0;i<images.size();i++)
				{
					jimages.put(images.get(i));
				}
			}
			json.put("images", jimages);
			JSONArray jvideos = new JSONArray();
			if(videos != null && videos.size() > 0)
			{
				for(int i=0;i<videos.size();i++)
				{
					jvideos.put(videos.get(i));
				}
			}
			json.put("videos", jvideos);
			JSONArray jaudios = new JSONArray();
			if(audios != null && audios.size() > 0)
			{
				for(int i=0;i<audios.size();i++)
				{
					jaudios.put(audios.get(i));
				}
			}
			json.put("audios", jaudios);
			
	        // The sender fields come from the current account, with the mobile number used when
	        // the name is empty.
	        Account account = AppContext.getInstance().mAccountManager.getAccount();
	        Integer parent_id = account.getUser_id();
	        String parent_name = account.getName();
	        if(parent_name == null || parent_name.length() <= 0)
	        {
	        	parent_name = account.getMobile();
	        }
	        School school = task.getschool();
	        String class_name = school.getClass_name();
	        Long class_id = school.getClass_id();
	        String child_name = "";
	        // With no kid, child_name is sent as an empty string; because JSONObject.put with a
	        // null value removes the key, child_id is then left out of the body.
	        Long child_id = null;
	        if(kid != null)
	        {
	        	child_name = kid.getName();
	        	child_id = kid.getKid_id();
	        }
	        json.put("class_name", class_name);
	        json.put("class_id", class_id);
	        
	        json.put("parent_name", parent_name);
	        json.put("parent_id", parent_id);
	        json.put("child_name", child_name);
	        json.put("child_id", child_id);
			Log.i("HOME", "-------post solution-------- " + json.toString());
			AppContext.getInstance().mNetManager.sendPostJsonRequest("homework/v1/parent/solutions/", json, Config.HomeWorkState.STATE_HW_POST_TASK_SOLUTION);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 进度对话框
	 */
	private void showProgressDialog(){
    	// Created once and reused by both the upload flow and DownloadAudioTask.
    	if(mProgress == null)
    	{
    		mProgress = new ProgressDialog(this);
    		mProgress.setTitle(R.string.kid_dialog_leavealert);
    		mProgress.setMessage(getString(R.string.add_filter_loading));
        }
    	mProgress.show();
    }
    
    /**
     * 删除对话框
     */
    private void showDeleteDialog()
    {
    	// A single choice, so its index 0 is the delete case in mDeleteDialogLisnerer.
    	String[] choices = { "删除" };   
    	AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setItems(choices, mDeleteDialogLisnerer).create();   
    	dialog.show(); 
    }
    
    
    private void handleItemContent(View view,TaskContent con)
    {
    	String type = con.getType();
		// Answer voice items hold local recording paths, so they play directly without
		// downloading.
		if(type.equals("voice"))
		{
			//播放语音
			if(viewanim != null)
			{
				viewanim.setImageResource(R.drawable.audio);
				viewanim = null;
			}
			viewanim = (ImageView) view.findViewById(R.id.tv_task_img);
			viewanim.setImageResource(R.drawable.play_audion);
			AnimationDrawable draw = (AnimationDrawable) viewanim.getDrawable();
			draw.start();
			// On completion the listener resets whatever view viewanim points to at that moment.
			MediaManager.playSound(con.getContent(), new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					viewanim.setImageResource(R.drawable.audio);
				}
			});
		}
		else if(type.equals("picture"))
		{
		}
		else if(type.equals("video"))
		{
			// Video items open VideoPlayActivity with the stored local path; picture items have no
			// action.
			Intent mintent = new Intent(SolutionHomeWorkActivity.this,VideoPlayActivity.class);
			mintent.putExtra("video_path", con.getContent());
			startActivity(mintent);
		}
    }
    
	/**
	 * 下载异步
	 */
	private class DownloadAudioTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private View view;
		private String filepath;
		public DownloadAudioTask(Context context,View view)
		{
			this.context = context;
			this.view = view;
			// Runs on the calling thread before execute: it makes sure the chjy cache folder
			// exists and shows the shared progress dialog.
			String hjyPath = ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + "chjy";  
			  
	     	File audioCacheDir = new File(hjyPath);  
	      
	      	if(!audioCacheDir.exists())  
	      	{  
	    		audioCacheDir.mkdirs();
	      	}  
			
			showProgressDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "fail";
			String url = params[0];
			if(url != null && url.length() > 0)
			{
				// The last segment becomes the cache file name; for example, "a/b/c.amr" gives
				// "c.amr". A string made only of slashes splits to an empty array and returns
				// "fail".
				String[] arr = url.split("/");
				if(arr.length > 0)
				{
					String filename = arr[arr.length - 1];
					filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + "chjy" + File.separator + filename;
					File file = new File(filepath);
					// A file already in the cache is played without downloading again.
					if(file.exists())
					{
						result = "success";
					}
					else
					{
						result = DownloadFile(url);
					}
				}
			}
			return result;
		}
		
		/**
		 * 下载
		 * @param url
		 * @return
		 */
		private String DownloadFile(String url)
		{
			OutputStream output = null;
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL u = new URL(url);
				connection = (HttpURLConnection) u.openConnection();
				connection.connect();
				// download the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return "fail";
				}
				input = connection.getInputStream();
				output = new FileOutputStream(filepath);
				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) 
				{
					 output.write(data, 0, count);
				}
				return "success";
			} catch (Exception e) {
				// Deletes the partial file so a later request does not mistake it for a complete
				// cached copy.
				new File(filepath).delete();
				return "fail";
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				if (connection != null)
					connection.disconnect();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread; the dialog is dismissed whether or not the download
			// succeeded.
			if(mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			if(result.equals("success"))
			{
				//播放语音
				if(viewanim != null)
				{
					viewanim.setImageResource(R.drawable.audio);
					viewanim = null;
				}
				// Same animation and playback steps as handleItemContent, but it plays the cached
				// local file instead of the URL.
				viewanim = (ImageView) view.findViewById(R.id.tv_task_img);
				viewanim.setImageResource(R.drawable.play_audion);
				AnimationDrawable draw = (AnimationDrawable) viewanim.getDrawable();
				draw.start();
				MediaManager.playSound(filepath, new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						viewanim.setImageResource(R.drawable.audio);
					}
				});
			}
			else
			{
				ToastUtils.showLongToast(mCurrentActivity, "获取语音失败！");
			}
		}
	}
}
