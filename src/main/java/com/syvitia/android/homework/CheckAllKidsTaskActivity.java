/*
 * Shows a parent one homework task: its text, pictures and voice clips, which children have
 * finished it, and the task comment. initData reads the Task from the intent and builds the
 * content list locally. It then sends a statistics GET request whose result arrives as a broadcast
 * in onReceive. onReceive splits the children into finished and unfinished lists, collects the
 * comment, and posts to handler, which fills the expandable progress list and the comment list.
 * Tapping a voice row downloads the clip into a cache folder and plays it with an animation, and
 * tapping a picture or a finished child opens another screen. One shared ProgressDialog covers
 * both the request and the downloads.
 */
package com.syvitia.android.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.MediaManager;
import com.syvitia.android.homework.object.ResultTaskStatisticsHandler;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看所有孩子的作业情况及作业点评
 * 	点击进入，拉取该作业的详情：作业内容（文字，语音，图片）
 */
public class CheckAllKidsTaskActivity extends BaseActivity{

	/**
	 * Codes that onReceive posts to handler. Only their being distinct matters.
	 */
	private static final int GET_TASK_STATISTICS_SUCCESS = 1;
	private static final int GET_TASK_STATISTICS_FAIL = 2;

	private ImageView iback;   //返回按钮
	private TextView titleName; 
	
	/**
	 * Stays null if the caller gave no "click_task_check" extra, in which case neither the content
	 * list nor the request is built.
	 */
	private Task task; 
	
	private ExpandableListView kids_task_process_list;      //作业查看-小孩完成情况处理列表
	private KidsTaskProcessAdapter mKidTaskProcessAdapter;  //作业处理进度内容适配器
	
	private ListView lv_task_content;   //作业内容列表
	private TaskContentListAdapter mTaskAdapter;   //作业内容列表适配器
	
	private ListView lv_task_comment;   //作业点评内容列表
	private TaskContentListAdapter mTaskAdapter_commet;   //作业点评列表适配器
	
	private ImageLoader mImageLoader;     //处理作业内容图片 加载器
	
	private ImageView viewanim;   //当前听到音频动画image
	
	/**
	 * Filled by onReceive. onChildClick treats group 0 as this list, matching the order in which
	 * the lists are passed to KidsTaskProcessAdapter.
	 */
	private List<ResultTaskStatisticsHandler.childFinish> kids_finish_list;       //已完成任务的学生列表
	private List<ResultTaskStatisticsHandler.childFinish> kids_unfinish_list;     //未完成任务的学生列表
	/**
	 * Backs lv_task_comment. Each statistics broadcast adds at most one text entry.
	 */
	private List<TaskContent> list_task_content;    //作业点评列表
	
	private List<TaskContent> task_content_list;    //作业内容列表
	/**
	 * Created lazily and shared by the statistics request and every audio download.
	 */
	private ProgressDialog mProgress;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_check;
	}

	@Override
	protected void initTitle() {
		// Relies on titleName having been assigned in findViewById().
		titleName.setText(R.string.homework_check_title);
	}

	@Override
	protected void findViewById() {
		iback = (ImageView)findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		titleName = (TextView)findViewById(R.id.title_name);
		
		lv_task_content = (ListView)findViewById(R.id.lv_task_content);
		lv_task_content.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that backs mTaskAdapter, so rows follow the
				// text, pictures, voices order built in initTaskContentListView.
				final TaskContent con = task_content_list.get(position);
				String type = con.getType();
				// The type strings must match those set in initTaskContentListView. A "text" row
				// does nothing when tapped.
				if(type.equals("voice")){
					// The row view is passed so that the row's image can be animated while the
					// clip plays.
					new DownloadAudioTask(CheckAllKidsTaskActivity.this, view).execute(con.getContent());       //下载音频文档，然后播放
				}else if(type.equals("picture")){
					String url = con.getContent();
					// A null or empty picture URL is ignored, so nothing opens.
					if(url != null && url.length() > 0){
						Intent intent = new Intent(CheckAllKidsTaskActivity.this, ShowPictureActivity.class);
						intent.putExtra("homework_picture_url", url);
						CheckAllKidsTaskActivity.this.startActivity(intent);
					}
				}
			}
		});
		
		kids_task_process_list = (ExpandableListView)findViewById(R.id.kids_task_process_list);  //处理进度
		kids_task_process_list.setOnChildClickListener (new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition,long id) {
				//提交成功，才能到解答页面查看详情，否则提示未提交
				if(groupPosition == 0){
					Intent intent = new Intent(mCurrentActivity, KidSolutionActivity.class);
					ResultTaskStatisticsHandler.childFinish click_kid = kids_finish_list.get(childPosition); 

					String kid_name = click_kid.child_name;
					int solution_id = click_kid.solution_id;
					intent.putExtra("click_finish_kid_name", kid_name);
					intent.putExtra("click_finish_solution_id", solution_id);
					CheckAllKidsTaskActivity.this.startActivity(intent);   //查看孩子作业解答内容
				}else{
					ToastUtils.showLongToast(mCurrentActivity, "该学生未提交作业！");
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
			
		});
		
		lv_task_comment = (ListView)findViewById(R.id.lv_task_comment);   //作业点评
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		task = (Task)getIntent().getSerializableExtra("click_task_check");   //点击进入，需要查看作业处理情况的作业
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		kids_finish_list = new ArrayList<ResultTaskStatisticsHandler.childFinish>();
		kids_unfinish_list = new ArrayList<ResultTaskStatisticsHandler.childFinish>();
		task_content_list = new ArrayList<TaskContent>();
		list_task_content = new ArrayList<TaskContent>();
		// The local content list is built before the request, so it appears without waiting for
		// the network.
		initTaskContentListView(); 
		getTaskList();
	}


	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The same action string is matched again in onReceive.
		filter.addAction("notify_hw_get_task_statistics");   //获取任务，统计完成状态，并获取任务点评
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	

	@Override
	public void onReceive(String action, int errID, Bundle message) {
		super.onReceive(action, errID, message);
		if (action.equals("notify_hw_get_task_statistics")) {
			// Only this errID counts as failure. Any other value is parsed as a successful result.
			if (errID == 1048580) {
				Log.i("HOME", "---------get task list fail!------------");
				handler.sendEmptyMessage(GET_TASK_STATISTICS_FAIL);
			} else {
				Log.i("HOME", "---------get task list success!------------");
				// Assumes the bundle holds a ResultTaskStatisticsHandler under this key.
				ResultTaskStatisticsHandler TaskStahandler = (ResultTaskStatisticsHandler)message.get("bundle_hw_get_task_statistics");	
			
				List<ResultTaskStatisticsHandler.childFinish> childs = TaskStahandler.data.all_child;    //所有学生完成情况

				// The lists are appended to, not cleared. For example, children A (finished), B
				// (not finished) and C (finished) give finish = [A, C] and unfinish = [B].
				for(int index = 0; index<childs.size();index++){   //按照学生是否已完成分组
					boolean finished = childs.get(index).finished;
					if(finished){
						kids_finish_list.add(childs.get(index));   
					}else{
						kids_unfinish_list.add(childs.get(index));
					}
				}
				
				String comment = TaskStahandler.data.comment;
				
				// A null or empty comment adds nothing, leaving the comment list empty.
				if(comment != null && comment.length()>0){
					TaskContent content = new TaskContent();
					content.setType("text");      //作业点评现在先只添加文本形式
					content.setContent(comment);
					list_task_content.add(content);
				}
				
				
				// List updates are left to handler rather than done here.
				handler.sendEmptyMessage(GET_TASK_STATISTICS_SUCCESS);				
			}
		}
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch adapters and dialogs.
	 */
	final Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			switch(msg.what){
			
			case GET_TASK_STATISTICS_SUCCESS:   //作业处理进度处理，作业点进列表添加 成功
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				// On the first success these create the adapters, and on later successes they
				// refresh them.
				initKidTaskProcessListView();       //处理进度列表
				initCommentListView();              //作业点评列表
				break;
				
			case GET_TASK_STATISTICS_FAIL:   //作业处理进度处理，作业点进列表添加 失败
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				ToastUtils.showLongToast(mCurrentActivity, R.string.hw_kids_task_matters_get_fail);
				break;
		
			// Any other code only closes the dialog.
			default:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				break;
			}
		}
		
	};
	
	
	/**
	 * The first call creates the adapter over both lists. Later calls pass the same list objects
	 * back and notify.
	 */
	private void initKidTaskProcessListView(){
		//已完成任务列表，未完成任务列表
		if (mKidTaskProcessAdapter == null) { 
			mKidTaskProcessAdapter = new KidsTaskProcessAdapter(this,kids_finish_list,kids_unfinish_list);
			kids_task_process_list.setAdapter(mKidTaskProcessAdapter);
		} else{
			mKidTaskProcessAdapter.updateExpandableList(kids_finish_list,kids_unfinish_list);
			mKidTaskProcessAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	private void initCommentListView(){
		if(mTaskAdapter_commet == null){
			mTaskAdapter_commet = new TaskContentListAdapter(mCurrentActivity, list_task_content, mImageLoader);
			lv_task_comment.setAdapter(mTaskAdapter_commet);
		}
		else{
			mTaskAdapter_commet.updateListItem(list_task_content);
			mTaskAdapter_commet.notifyDataSetChanged();
		}
	}
	
	
	
	
	/**
	 * Builds rows in a fixed order of text, then pictures, then voices, skipping empty strings.
	 * For example, content "p5", images ["a.jpg", ""] and audios ["v.amr"] give [text p5, picture
	 * a.jpg, voice v.amr].
	 */
	public void initTaskContentListView(){            //作业内容列表
		if(task != null){
			// This first object is added only when text exists. The loops below create a fresh
			// TaskContent for each entry so that rows do not share one object.
			TaskContent con = new TaskContent();
			
			//先添加文字
			if(task.getcontent() != null && task.getcontent().length()>0){
				con.setType("text");
				con.setContent(task.getcontent()); 	
				task_content_list.add(con);
			}
		
			//图片
			List<String> images = task.getimages();
			if(images != null && images.size() > 0){
				for(int i = 0; i< images.size();i++){
					if(images.get(i).length() >0){
						con = new TaskContent();
						con.setType("picture");
						con.setContent(images.get(i));
						task_content_list.add(con);
					}
				}
			}
				
			//语音
			List<String> audios = task.getaudios();
			if(audios != null && audios.size() >0){
				for(int i = 0; i< audios.size();i++){
					if(audios.get(i).length() >0){
						con = new TaskContent();
						con.setType("voice");
						con.setContent(audios.get(i));	
						task_content_list.add(con);
					}
				}
			}
									
			// The adapter is null on the call from initData, so the list view gets its adapter
			// here.
			if(mTaskAdapter == null){
				mTaskAdapter = new TaskContentListAdapter(mCurrentActivity, task_content_list, mImageLoader);
				lv_task_content.setAdapter(mTaskAdapter);
			}
			else{
				mTaskAdapter.updateListItem(task_content_list);
				mTaskAdapter.notifyDataSetChanged();
			}
		}
		
		
	}
	
	
	public void getTaskList(){
		
		if(task != null){
			// String concatenation turns the numeric id into the path parameter.
			String task_id = ""+task.gettask_id();
			showProgressDialog();
			// The reply comes back asynchronously as the broadcast handled in onReceive, whose
			// handler message dismisses the dialog.
			AppContext.getInstance().mNetManager.nSendGetRequest("homework/v1/parent/statistics/", task_id, Config.HomeWorkState.STATE_HW_GET_TASK_STATISTICS);
		}
	}
	
	
	
	/**
	 * Fetches one voice clip into the cache folder, or reuses a file already there, and plays it.
	 * Results are passed as "success" or "fail".
	 */
	private class DownloadAudioTask extends AsyncTask<String, Integer, String>  
	{      
		private Context context;    
		private String filepath;
		private View view;
	
		//构造函数，上下文，参数初始化
		public DownloadAudioTask( Context context, View view) 
		{      
			this.context = context;    
			this.view = view;
			
			//初始化文件路径
			File audioCacheDir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + "chjy");
			if(!audioCacheDir.exists()){
				audioCacheDir.mkdirs();
			}
			// Shown before execute() runs and dismissed in onPostExecute.
			showProgressDialog();
		}      
	
		@Override
		protected String doInBackground(String... params)//子线程下载对应的录音，已缓存则直接使用
		{
			String filename = null;
			String result = "fail";
			String url = params[0];
			//字符串分割
			if(url != null && url.length()>0){
				// The file name is the last URL segment, so ".../x/abc.amr" gives "abc.amr", and
				// different URLs ending in the same name share one cached file.
				String [] names = url.split("/");
				if(names.length>0){
					filename = names[names.length -1];
					// Kept in a field so that DownloadFile writes to, and onPostExecute plays, the
					// same path.
					filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + "chjy" + File.separator + filename;
					File file=new File(filepath);
					// An existing file is reused as is, with no network access.
					if(file.exists()){
						result = "success";
						return result;
					}else{
						result = DownloadFile(url);
						return result;
					}
				}
			}
			return result;


		}
		
		/**
		 * Streams the response body into filepath in chunks of 4096 bytes. It returns "fail" on a
		 * non-200 status or any exception, and "success" otherwise.
		 */
		private String DownloadFile(String path){
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection conn = null;
	        String content="fail";
	        try {
	            URL url = new URL(path);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.connect();           
	            // 判断http status是否为HTTP/1.1 200 OK
	            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
	        		// Returns before any file is created.
	        		return content;
	            } else {
	            	input = conn.getInputStream();
	            	output = new FileOutputStream(filepath);
	                byte[] data = new byte[4096];
	                int count;
	                while ((count = input.read(data)) != -1) {
	                        output.write(data, 0, count);
	                }
	            }
	        } catch (Exception e) {
	        	// Removes a partly written file so that the exists() check in doInBackground does
	        	// not later treat it as cached.
	        	new File(filepath).delete();
	        	return content;
	        } finally {
	            // Runs on every exit path, including the early returns, so streams and the
	            // connection are always released.
	            try {
	                if (output != null)
	                        output.close();
	                if (input != null)
	                        input.close();
	            } catch (IOException ignored) {
	            }
	            if (conn != null)
	            	conn.disconnect();
	        }
			// Reached only after the whole body is copied without an exception.
			content = "success";
			return content;  	
		}
	
		@Override
		protected void onPostExecute(String result)  //子线程结束之后主线程更改图形  
		{  
			super.onPostExecute(result);
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// The result is never null here, because doInBackground only returns "fail" or
			// "success".
			if(result.equals("success"))
			{
				// Resets the previously animated row first, so only one row animates at a time.
				if(viewanim != null){
					viewanim.setImageResource(R.drawable.audio);   //停止动画
					viewanim = null;
				}
				viewanim = (ImageView)view.findViewById(R.id.tv_task_img);		   
				viewanim.setImageResource(R.drawable.play_audion);     //开始动画
				// Assumes the play_audion resource is an AnimationDrawable.
				AnimationDrawable animationDrawable = (AnimationDrawable) viewanim.getDrawable();
				animationDrawable.start();      //执行动画	
				MediaManager.playSound(filepath, new MediaPlayer.OnCompletionListener(){    //播放音频，播放结束音频停止动画
		
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Reads the viewanim field at completion time, which may already point to
						// a newer row if another clip has started.
						viewanim.setImageResource(R.drawable.audio);   //停止动画
					}
				});  
			}else
			{
				ToastUtils.showLongToast(mCurrentActivity, "获取语音失败！");
			}  
		}  
	}  
	
	/**
	 * The dialog is built once and reused. show() is called on each request or download.
	 */
	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}

		mProgress.show();
	}
	
	
	//返回键处理
		private View.OnClickListener onClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only the back button is handled and it closes the screen.
				if(v.getId() == R.id.back) {
					CheckAllKidsTaskActivity.this.finish();
				}
			}
		};
}
