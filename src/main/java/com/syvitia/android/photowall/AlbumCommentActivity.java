/*
 * Shows one album photo or video with its comments, loads those comments page by page from
 * "album/discussions" and posts new ones. initData reads the Media, type, title and description
 * from the Intent, fills the header, creates the adapter and sends the first GET with
 * discussion_id -1. Pull-up refresh sends further GETs keyed by the last loaded comment's id.
 * Responses arrive in onReceive under the "album_discuss" action, and handleResult branches on the
 * request code each sender used: 1048582 for fetches, 1048583 for posts. A successful post also
 * increments the parent album's comment count in the database and broadcasts the updated album so
 * the album wall can refresh.
 */
package com.syvitia.android.photowall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.db.common.MediaDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.CommentHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.AlbumCommentAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.StringUtils;
import com.syvitia.android.utils.ToastUtils;

import java.util.List;
import java.util.TreeMap;

/**
 * 点击相册电子相册图片——评论Activity
 */
public class AlbumCommentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ImageLoader.ImageLoaderProvider {
	private TextView title;
	private ImageView back;
	private EditText mMessageEditText;

	private PullToRefreshListView lv_content;

	private AlbumCommentAdapter mAdapter;

	private Button mBtnSend;
	private ProgressDialog dialog;
	private ImageView mCommentPhoto;
	private ImageView mPlayicon;
	private TextView albumTitle;
	private TextView albumDescribe;
	private ImageLoader mImageLoader;
	private Media media;
	private MediaDbUtils mMediaDbUtils;
	private AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();
	/**
	 * Sent with every request; when it equals "video", the play icon is shown over the header
	 * image.
	 */
	private String type;// 媒体类型
	private String mAlbumTitle;
	private String mAlbumDescribe;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album_comment;
	}

	@Override
	protected void findViewById() {
		View title_bar = findViewById(R.id.title_bar);
		title = (TextView) title_bar.findViewById(R.id.title_name);
		back = (ImageView) title_bar.findViewById(R.id.back);
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		mMessageEditText = (EditText) findViewById(R.id.et_sendmessage);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mCommentPhoto = (ImageView) findViewById(R.id.comment_photo);
		albumTitle = (TextView) findViewById(R.id.comment_album_title);
		albumDescribe = (TextView) findViewById(R.id.comment_album_preview);
		mPlayicon = (ImageView) findViewById(R.id.iv_comment_play_icon);
		
		// Send starts disabled; the watcher below enables it only while the trimmed text is
		// non-empty.
		mBtnSend.setEnabled(false);
		
		// 输入内容非空时才允许发送
		mMessageEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.d("s = "+s);
				LogUtils.d("start = "+start);
				LogUtils.d("before = "+before);
				LogUtils.d("count = "+count);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For example, "  \n" trims to length 0, so the button stays disabled.
				if (s.toString().trim().length() > 0) {
					mBtnSend.setEnabled(true);
				}else {
					mBtnSend.setEnabled(false);
				}
				
			}
		});
		initListView();
	}

	private void initListView() {
		lv_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<RefreshListView> refreshView) {
						setPulltoRefreshTime(refreshView);
						// The last adapter item's discussion_id becomes the cursor for the next
						// page. This is only reachable after switchListViewMode has enabled
						// pull-up, which needs more than nine items, so the adapter is not empty
						// here.
						int position = mAdapter.getCount() - 1;
						int discussion_id = mAdapter.getItem(position)
								.getDiscussion_id();
						getCommentMsg(media.getG_media_id(), discussion_id,
								type);
					}
				});
		ListView actualListView = lv_content.getRefreshableView();
		// Pulling starts off; switchListViewMode turns on pull-up once more than nine comments are
		// listed.
		lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView.setScrollingCacheEnabled(false);
		// 设置下拉刷新时的总体效果
		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initTitle() {
		title.setText(R.string.title_album_comment);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mIntentFilter) {
		// Subscribes to the same action that onReceive checks before reading the CommentHandler.
		mIntentFilter.addAction("album_discuss");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		Intent intent = getIntent();
		// The extras must be present, because getG_media_id and getExtras() are dereferenced
		// without null checks.
		media = (Media) intent.getSerializableExtra("album_comment_media");
		type = intent.getExtras().getString("album_comment_type");
		mAlbumTitle = intent.getStringExtra("album_title");
		mAlbumDescribe = intent
				.getStringExtra("album_describe");
		initCommentTitle();
		setAdapter();
		// -1 marks the initial load, because no comment has been loaded yet to serve as a cursor.
		getCommentMsg(media.getG_media_id(), -1, type);
		// handleResult writes through this, so it has to exist before any response is handled.
		mMediaDbUtils = new MediaDbUtils();
	}

	/**
	 * 布局图片区域初始化数据
	 */
	private void initCommentTitle() {
		mImageLoader.get(media.getUrl(), mCommentPhoto);
		// Photos show their own url, and other media types show cover_url, each only when
		// non-empty.
		if (media.getType().equals("photo")) {
			if (!TextUtils.isEmpty(media.getUrl())) {
				mImageLoader.get(media.getUrl(), mCommentPhoto);
			}
		} else {
			if (!TextUtils.isEmpty(media.getCover_url())) {
				mImageLoader.get(media.getCover_url(), mCommentPhoto);
			}
		}
		// Checks the type from the Intent, not media.getType().
		if ("video".equals(type)) {
			mPlayicon.setVisibility(View.VISIBLE);
		}
		albumTitle = (TextView) findViewById(R.id.comment_album_title);
		albumDescribe = (TextView) findViewById(R.id.comment_album_preview);

		// An empty or null description falls back to a placeholder string.
		if (!TextUtils.isEmpty(mAlbumDescribe)) {
			albumDescribe.setText(mAlbumDescribe);
		} else {
			albumDescribe.setText(R.string.albumcomment_photo_no_description);
		}

		albumTitle.setText(mAlbumTitle);
	}

	/************** listview item点击事件 *************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideKeyBoard(mMessageEditText);
	}

	/**
	 * 设置Adapter
	 */
	private void setAdapter() {
		mAdapter = new AlbumCommentAdapter(mCurrentActivity, mImageLoader);
		lv_content.setAdapter(mAdapter);
	}

	@Override
	public void onReceive(String action, int resultType, Bundle args) {
		super.onReceive(action, resultType, args);
		// Ends any pull-refresh spinner, whatever the outcome.
		lv_content.onRefreshComplete();
			// On the "album_discuss" action, every result code except 1048580 is read as a
			// response carrying a CommentHandler. All other cases, including other actions, close
			// the sending dialog and show a network error toast.
			if (action.equals("album_discuss")
					&& (resultType != 1048580)) {
				CommentHandler handler = (CommentHandler) args
						.get("album_discuss");
				handleResult(handler, resultType);
			} else {
				closeDialog();
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.network_exception);
			}
	}

	/****************** 点击事件 ******************/
	@Override
	public void onClick(View paramView) {
		int id = paramView.getId();
		if (id == R.id.btn_send) {
			String message = mMessageEditText.getText().toString();
			// When StringUtils.checkString rejects the text, the empty-content toast is shown
			// instead of posting.
			if (!StringUtils.checkString(message)) {
				// Strips only trailing newlines: "hi\n\n" becomes "hi", while leading newlines,
				// inner newlines and trailing spaces are kept.
				message = message.replaceAll("\n*$", "");
				postCommentMsg(media.getG_media_id(), message, type);
				// The dialog stays up until handleResult or the error branch of onReceive closes
				// it.
				showDialog();
				hideKeyBoard(mMessageEditText);
			} else {
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.comment_content_is_null);
			}
		} else if (id == R.id.back) {
			onBackPressed();
		}
	}

	/**
	 * 处理结果
	 */
	private void handleResult(CommentHandler handler, int type) {
		// Any code other than "e0000" shows the login-status error toast and skips all list and
		// count updates.
		if ("e0000".equals(handler.code)) {
			int current_count = handler.data.getList().size();
			int total = handler.data.getTotal();
			// Fetch response: a non-empty page is appended. An empty page whose total equals the
			// adapter count disables pulling and shows the no-more toast; for example, total 12
			// with 12 rows shown.
			if (type == 1048582) {
				if (current_count > 0) {
					mAdapter.addDatas(handler.data.getList(), -1);
					mAdapter.notifyDataSetChanged();
					switchListViewMode();
				} else if (total == mAdapter.getCount()) {
					lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
					ToastUtils.showShortToast(mCurrentActivity,
							R.string.response_pulltorefresh_no_more);
				}
			}
			// Either kind of success stores the server total on the media and persists it, keeping
			// the local comment count in step.
			media.setDiscussions(total);
			mMediaDbUtils.updateMedia(media);

			// Post response: the returned list is appended, the album count is bumped and the
			// input is cleared.
			if (type == 1048583) {
				mAdapter.addDatas(handler.data.getList(), -1);
				mAdapter.notifyDataSetChanged();
				switchListViewMode();
				updateTotalCountAndRefreshUi();
				mMessageEditText.setText("");
				closeDialog();
			}
		} else {
			ToastUtils.showShortToast(mCurrentActivity,
					R.string.response_error_login_status);
		}
		// Reached on every path, so the dialog and the refresh spinner always end after a
		// response.
		closeDialog();
		lv_content.onRefreshComplete();
	}

	/**
	 * 更新评论数
	 */
	private void updateTotalCountAndRefreshUi() {
		// Requires at least one matching album row, since the first result is read without a size
		// check.
		List<Album> albums = mAlbumDbUtils.queryAlbumByGlobalId(
				media.getG_album_id(), false);
		Album album = albums.get(0);// 取查询结果的第一条
		int commentCount = album.getTotal_discussions();
		// Adds one rather than using the server total, because one post adds one comment; for
		// example, 5 becomes 6.
		album.setTotal_discussions(commentCount + 1);
		mAlbumDbUtils.updateAlbumt(album);// 去更新数据库的值

		// 通知列表更新数据库的值
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_discuss", album);
		// Listeners for "albumwall_refresh_commentcount" receive the updated Album under the
		// "album_discuss" key.
		AppContext.getInstance().sendBroadcast(
				"albumwall_refresh_commentcount",
				1048581, bundle);
	}

	/**
	 * 提交评论
	 */
	private void postCommentMsg(int g_media_id, String content, String type) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", g_media_id + "");
		params.put("content", content);
		params.put("type", type);

		// 1048583 comes back as resultType and selects the post branch of handleResult.
		AppContext.getInstance().mNetManager.sendPostRequest(
				"album/discussions", params,
				1048583);
	}

	/**
	 * 获取评论
	 */
	private void getCommentMsg(int g_media_id, int discussion_id, String type) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", g_media_id + "");
		params.put("type", type);
		params.put("discussion_id", discussion_id + "");
		// 1048582 comes back as resultType and selects the fetch branch of handleResult.
		AppContext.getInstance().mNetManager.sendGetRequest(
				"album/discussions", params,
				1048582);
	}

	private void showDialog() {
		// Created lazily on the first send and reused for later sends.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setMessage(mCurrentActivity.getString(R.string.tips_message_sending));
		dialog.show();
	}

	/**
	 * 消失Dialog
	 */
	private void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 根据列表数据总量切换ListView的模式
	 */
	private void switchListViewMode() {
		// Ten or more rows enable pull-up. Only handleResult turns it off again, when no more
		// comments remain.
		if (mAdapter.getCount() > 9) {
			lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param et
	 */
	public void hideKeyBoard(EditText et) {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// 隐藏软键盘，et为输入框
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 提供ImageLoader
	 */
	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}
	
	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		// Formats the current time as an abbreviated date and time for the refresh header's
		// last-updated label.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
}
