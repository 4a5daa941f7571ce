/*
 * Shows one child's submitted homework solution and lets the parent praise it. initData reads the
 * solution id from the launching intent and asks the shared network manager for the solution. The
 * reply comes back as a broadcast to onReceive, which stores it in mSolution and posts a message
 * to handler, so handleSolutionData rebuilds the two list adapters from inside handleMessage.
 * Tapping the like image sends a praise and, once that succeeds, fetches the solution again so the
 * count and names refresh. Tapping a list row opens a picture or video screen, or downloads an
 * audio clip and plays it with an animated icon.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.MediaManager;
import com.syvitia.android.homework.object.ResultTaskSolutionHandler;
import com.syvitia.android.homework.object.Solution;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.ui.VideoPlayActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class KidSolutionActivity extends BaseActivity
{
	/**
	 * Message codes that onReceive posts to handler, one success and one failure code for each of
	 * the two requests.
	 */
	private static final int GET_TASK_SOLUTION_SUCCESS = 1;
	private static final int GET_TASK_SOLUTION_FAIL = 2;
	private static final int PUT_TASK_SOLUTION_PRAISE_SUCCESS = 3;
	private static final int PUT_TASK_SOLUTION_PRAISE_FAIL = 4;
	
	private TextView titleName;
	
	private ProgressDialog mProgress;
	
	private TextView tv_like_number, tv_like_name;
	private ImageView iv_like_img;
	private ListView lv_task_solution_content, lv_task_solution_comment;
	private ImageLoader mImageLoader;
	
	/**
	 * The two adapters are created on the first load and then reused, so a reload after a praise
	 * refills them instead of replacing them.
	 */
	private TaskContentListAdapter mContentListAdapter;
	private TaskContentListAdapter mCommentListAdapter;
	/**
	 * Rows of the solution body in display order: text, pictures, videos, then voice clips. A
	 * row's position here matches the list position passed to the item click listener.
	 */
	private List<TaskContent> content_list;
	private List<TaskContent> solution_comment_list;
	
	/**
	 * 0 means the intent carried no id, and initData then makes no request.
	 */
	private int solution_id;
	
	/**
	 * Null until the first successful load, and while it is null sendLike and handleSolutionData
	 * do nothing.
	 */
	private Solution mSolution;
	
	private ImageView iback;
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.back)
			{
				finish();
			}
			else if (id == R.id.iv_like_img)
			{
				sendLike();
			}
		}
	};
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_homework_kid;
	}

	@Override
	protected void initTitle()
	{
		
	}

	@Override
	protected void findViewById()
	{
		iback = (ImageView)findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this.onClickListener);
		
		titleName = (TextView)findViewById(R.id.title_name);
		
		lv_task_solution_content = (ListView)findViewById(R.id.lv_task_solution_content);
		lv_task_solution_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Indexing content_list directly works because the adapter was built over this
				// same list.
				TaskContent con = content_list.get(position);
				handleItemContent(view, con);
			}
		});
		
		iv_like_img = (ImageView)findViewById(R.id.iv_like_img);
		iv_like_img.setOnClickListener(this.onClickListener);
		tv_like_number = (TextView)findViewById(R.id.tv_like_number);
		tv_like_name = (TextView)findViewById(R.id.tv_like_name);
		lv_task_solution_comment = (ListView)findViewById(R.id.lv_task_solution_comment);
		lv_task_solution_comment.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				TaskContent con = solution_comment_list.get(position);
				handleItemContent(view, con);
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		String kid_name = intent.getStringExtra("click_finish_kid_name");
		// Defaults to 0 when the extra is missing.
		solution_id = intent.getIntExtra("click_finish_solution_id", 0);
		
		titleName.setText(kid_name);
		
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		
		content_list = new ArrayList<TaskContent>();
		solution_comment_list = new ArrayList<TaskContent>();
		
		// With id 0 no dialog is shown and both lists stay empty.
		if(solution_id != 0)
		{
			showProgressDialog();
			getKidSolution();
		}
	}
	
	/**
	 * The first call binds a new adapter to content_list. Later calls pass the refilled list again
	 * and notify, so the list view keeps its adapter.
	 */
	public void initSolutionListView()
	{
		if(mContentListAdapter == null)
		{
			mContentListAdapter = new TaskContentListAdapter(mCurrentActivity, content_list, mImageLoader);
			lv_task_solution_content.setAdapter(mContentListAdapter);
		}
		else
		{
			mContentListAdapter.updateListItem(content_list);
			mContentListAdapter.notifyDataSetChanged();
		}
	}
	
	public void initCommentListView()
	{
		if(mCommentListAdapter == null)
		{
			mCommentListAdapter = new TaskContentListAdapter(mCurrentActivity, solution_comment_list, mImageLoader);
			lv_task_solution_comment.setAdapter(mCommentListAdapter);
		}
		else
		{
			mCommentListAdapter.updateListItem(solution_comment_list);
			mCommentListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The id is appended as the path parameter, so id 42 sends parameter "42" after the solutions
	 * base path. The reply arrives later as the "notify_hw_get_task_solution" broadcast.
	 */
	private void getKidSolution()
	{
		String paramurl = "";
		paramurl += solution_id;
		AppContext.getInstance().mNetManager.nSendGetRequest("homework/v1/parent/solutions/",
				paramurl, Config.HomeWorkState.STATE_HW_GET_TASK_SOLUTION);
	}
	
	/**
	 * Sends a praise as the current account, using the mobile number when the name is null or
	 * empty. It reads the id from mSolution, so it does nothing before a successful load.
	 */
	private void sendLike()
	{
		if (mSolution == null)
			return;
		Account mAccount = AppContext.getInstance().mAccountManager.getAccount();
		String name, role;
		if((mAccount.getName() != null) && !mAccount.getName().isEmpty())
			name = mAccount.getName();
		else
			name = mAccount.getMobile();
		int user_id = mAccount.getUser_id();
		role = "parent";
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("name", name);
			json.put("id", user_id);
			json.put("role", role);
			// This local variable shadows the field, so the id comes from the loaded solution and
			// not from the intent. An id of 42 gives the path "42/praises".
			int solution_id = mSolution.solution_id;
			String parampath = "";
			parampath += solution_id;
			parampath += "/praises";
			AppContext.getInstance().mNetManager.sendPutJsonRequest("homework/v1/parent/solutions/",
					parampath, json, Config.HomeWorkState.STATE_HW_PUT_SOLUTION_PRAISE);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * These two actions are the only ones onReceive handles. A reply whose action is not added
	 * here never reaches it.
	 */
	protected void setBroadcastFilter(IntentFilter filter)
	{
		filter.addAction("notify_hw_get_task_solution");
		filter.addAction("notify_hw_put_task_solution_praise");
	}
	
	protected boolean registerReceiver()
	{
		return true;
	}
	
	/**
	 * No views are touched here. Each outcome is posted to handler, and the UI work happens in
	 * handleMessage.
	 */
	public void onReceive(String action, int type, Bundle bundle)
	{
		super.onReceive(action, type, bundle);
		if (action.equals("notify_hw_get_task_solution"))
		{
			// Any type other than 1048580 counts as a delivered reply, and then the server's code
			// decides: 0 is success and any other code is failure. Type 1048580 is failure without
			// reading the bundle.
			if (type != 1048580)
			{
				Log.i("HOME", "---------get task solution success!------------");
				// 解析返回数据
				ResultTaskSolutionHandler TaskSoluhandler = (ResultTaskSolutionHandler) bundle
						.get("bundle_hw_get_task_solution");
				int code = TaskSoluhandler.code;
				if (code == 0)
				{
					// The solution is stored before the message is posted, so handleSolutionData
					// finds it when the message is handled.
					mSolution = TaskSoluhandler.data;
					handler.sendEmptyMessage(GET_TASK_SOLUTION_SUCCESS);
				}
				else
				{
					handler.sendEmptyMessage(GET_TASK_SOLUTION_FAIL);
				}
			}
			else
			{
				Log.i("HOME", "---------get task solution fail!------------");
				handler.sendEmptyMessage(GET_TASK_SOLUTION_FAIL);
			}
		}
		else if (action.equals("notify_hw_put_task_solution_praise"))
		{
			if (type != 1048580)
			{
				Log.i("HOME", "---------put solution praise success!------------");
				// 解析返回数据
				ResultTaskSolutionHandler resultHandler = (ResultTaskSolutionHandler) bundle
						.get("bundle_hw_put_task_solution_praise");
				int code = resultHandler.code;
				if (code == 0)
				{
					handler.sendEmptyMessage(PUT_TASK_SOLUTION_PRAISE_SUCCESS);
				}
				else
				{
					handler.sendEmptyMessage(PUT_TASK_SOLUTION_PRAISE_FAIL);
				}
			}
			else
			{
				Log.i("HOME", "---------put solution praise fail!------------");
				handler.sendEmptyMessage(PUT_TASK_SOLUTION_PRAISE_FAIL);
			}

		}
	}
	
	/**
	 * Flattens mSolution into typed rows. Empty or null strings are skipped. For example, content
	 * "Done", images ["a", ""] and one audio give three rows: text, picture, voice. The comment
	 * list gets the teacher's comment text, then a flowers row.
	 */
	public void handleSolutionData()
	{
		if(mSolution != null)
		{
			// Clearing first makes a reload after a praise replace the rows instead of appending
			// duplicates.
			content_list.clear();
			String content = mSolution.content;
			if((content != null) && (content.length() > 0))
			{
				TaskContent con = new TaskContent();
				con.setType("text");
				con.setContent(content);
				content_list.add(con);
			}
			
			List<String> images = mSolution.images;
			if((images != null) && (images.size() > 0))
			{
				String image;
				for(int i = 0; i < images.size(); i++)
				{
					image = images.get(i);
					if((image != null) && (image.length() > 0))
					{
						TaskContent con = new TaskContent();
						con.setType("picture");
						con.setContent(image);
						content_list.add(con);
					}
				}
			}
			
			List<String> videos = mSolution.videos;
			if((videos != null) && (videos.size() > 0))
			{
				String video;
				for(int i = 0; i < videos.size(); i++)
				{
					video = videos.get(i);
					if((video != null) && (video.length() > 0))
					{
						TaskContent con = new TaskContent();
						con.setType("video");
						con.setContent(video);
						content_list.add(con);
					}
				}
			}
			
			List<String> audios = mSolution.audios;
			if((audios != null) && (audios.size() > 0))
			{
				String audio;
				for(int i = 0; i < audios.size(); i++)
				{
					audio = audios.get(i);
					if((audio != null) && (audio.length() > 0))
					{
						TaskContent con = new TaskContent();
						con.setType("voice");
						con.setContent(audio);
						content_list.add(con);
					}
				}
			}
			
			initSolutionListView();
			List<Solution.Praise> praises = mSolution.praises;
			// When there are no praises, both labels keep whatever text they held before.
			if((praises != null) && (praises.size() > 0))
			{
				int number = praises.size();
				String names = "", name;
				for(int j = 0; j < number; j++)
				{
					name = praises.get(j).name;
					// Each name is followed by ";", so names A and B give "A;B;". The number shown
					// counts every praise, including those without a name.
					if((name != null) && (name.length() > 0))
						names += name + ";";
				}
				tv_like_number.setText(number + "");
				tv_like_name.setText(names);
			}
			
			solution_comment_list.clear();
			String comment = mSolution.comment;
			if((comment != null) && (comment.length() > 0))
			{
				TaskContent con = new TaskContent();
				con.setType("text");
				con.setContent(comment);
				solution_comment_list.add(con);
			}
			// The flowers row is added only for a positive count, and its content is the count as
			// text.
			int flowers = mSolution.flowers;
			if(flowers > 0)
			{
				TaskContent con = new TaskContent();
				con.setType("flowers");
				con.setContent(String.valueOf(flowers));
				solution_comment_list.add(con);
			}
			
			initCommentListView();
		}
	}
	
	private void showProgressDialog()
	{
		// One dialog is created lazily and reused, both for the solution load and for audio
		// downloads.
		if (mProgress == null)
		{
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		
		mProgress.show();
	}
	
	/**
	 * Built with no Looper argument during activity construction, so it is bound to the activity's
	 * thread and runs handleMessage there.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case GET_TASK_SOLUTION_SUCCESS:
					if ((mProgress != null) && mProgress.isShowing()) 
					{
						mProgress.dismiss();
					}
					// The dialog is dismissed before the lists are rebuilt. The success and
					// failure cases both dismiss it, so a failed load does not leave it showing.
					handleSolutionData();
					break;
					
				case GET_TASK_SOLUTION_FAIL:
					if ((mProgress != null) && mProgress.isShowing()) 
					{
						mProgress.dismiss();
					}
					ToastUtils.showLongToast(mCurrentActivity, R.string.hw_kids_task_solution_get_fail);
					break;
					
				case PUT_TASK_SOLUTION_PRAISE_SUCCESS:
					ToastUtils.showLongToast(mCurrentActivity, "点赞成功！");
					// Reloads the solution so the praise count and names include the new praise.
					// No progress dialog is shown for this reload.
					getKidSolution();
					break;
					
				case PUT_TASK_SOLUTION_PRAISE_FAIL:
					ToastUtils.showLongToast(mCurrentActivity, "点赞失败,请稍后重试！");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Only the voice, picture and video types act on a tap, so tapping text and flowers rows does
	 * nothing.
	 */
	private void handleItemContent(View view, TaskContent con)
	{
		String type = con.getType();
		if(type.equals("voice"))
		{
			DownloadAudioTask mTask = new DownloadAudioTask(this, view);
			mTask.execute(con.getContent());
		}
		else if(type.equals("picture"))
		{
			Intent intent = new Intent(this, ShowPictureActivity.class);
			intent.putExtra("homework_picture_url", con.getContent());
			startActivity(intent);
		}
		else if(type.equals("video"))
		{
			Intent intent = new Intent(this, VideoPlayActivity.class);
			intent.putExtra("video_path", con.getContent());
			startActivity(intent);
		}
	}
	
	/**
	 * The row icon that is currently animating. It is shared by all download tasks, so starting a
	 * new clip resets the previous row's icon to the static image.
	 */
	private ImageView viewanim;
	/**
	 * Downloads a voice clip once into the "chjy" folder under the external cache, then plays it.
	 * The constructor runs on the caller's thread, creates the folder if it is missing and shows
	 * the progress dialog. onPostExecute always dismisses the dialog, whatever the result.
	 */
	private class DownloadAudioTask extends AsyncTask<String, Integer, String>
	{
		
		private String filepath;
		private Context context;
		private View view;
		
		public DownloadAudioTask(Context context, View view)
		{
			this.context = context;
			this.view = view;
			// 获取应用程序的cache路径
			File audioCacheDir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath()
					+ File.separator + "chjy");

			if (!audioCacheDir.exists())
			{
				audioCacheDir.mkdirs();
			}
			showProgressDialog();
		}
		
		protected String doInBackground(String... url)
		{
			// Returns "fail" unless a cached file is found or the download completes, and
			// onPostExecute compares against "success".
			String result = "fail";
			// url中存放的是要下载的语音的url地址
			String path = url[0];
			if (path != null && path.length() > 0)
			{
				// The file name is the last "/" segment, so ".../media/a1.amr" becomes "a1.amr".
				// Two URLs ending in the same segment therefore share one cached file.
				String[] names = path.split("/");
				if (names.length > 0)
				{
					String name = names[names.length - 1];
					filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath()
							+ File.separator + "chjy" + File.separator + name;
					File file = new File(filepath);
					// An existing file counts as success without checking its contents.
					if (!file.exists())
					{
						result = DownloadFile(path);
					}
					else
					{
						result = "success";
					}
				}
			}
			return result;

		}

		/**
		 * 执行下载动作
		 */
		private String DownloadFile(String urlpath)
		{
			URL url;
			HttpURLConnection connection = null;
			InputStream input = null;
			OutputStream output = null;
			byte[] data;  
			try
			{
				url = new URL(urlpath);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// Any response other than 200 returns "fail" before the file is opened, so no file
				// is created.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					// 下载语音
					input = connection.getInputStream();
					output = new FileOutputStream(filepath);
					data = new byte[4096];
		            int count;
		            while ((count = input.read(data)) != -1) 
		            {
                        output.write(data, 0, count);
                    }
		            return "success";
				}
				else
				{
					return "fail";
				}
				
			}
			catch (Exception e)
			{
				// Removing the partial file stops a later tap from finding it and treating it as
				// already downloaded.
				new File(filepath).delete();
				return "fail";
			}
			finally
			{
				try
				{
					// The output is closed before the input. A failing close is ignored, and the
					// connection is still released below.
					if (output != null) output.close();
					if (input != null) input.close();
				}
				catch (IOException ignored)
				{
				}
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if ((mProgress != null) && mProgress.isShowing()) 
			{
				mProgress.dismiss();
			}
			if (result.equals("success"))
			{
				// Resets the previously animated row before this row's icon takes over viewanim.
				if((viewanim != null) )
				{
					viewanim.setImageResource(R.drawable.audio);
					viewanim = null;
				}
				viewanim = (ImageView) view.findViewById(R.id.tv_task_img);
				viewanim.setImageResource(R.drawable.play_audion);
				// The cast needs the play_audion drawable to be an animation list.
				AnimationDrawable anim = (AnimationDrawable)viewanim.getDrawable();
				anim.start();
				MediaManager.playSound(filepath,
						new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mp)
							{
								// The listener reads viewanim when playback ends, so it resets
								// whichever row's icon is current at that moment, which may belong
								// to a newer clip.
								viewanim.setImageResource(R.drawable.audio);
							}
						}
				);
			}
			else
			{
				ToastUtils.showLongToast(mCurrentActivity, "获取语音失败！");
			}
		}
	}
	
}
