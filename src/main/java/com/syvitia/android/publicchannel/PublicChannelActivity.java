/*
 * Runs a public channel screen that shows blog posts in a pull-to-refresh list, sorted by time or
 * by click rate, and lets the user praise, comment on, delete and publish posts. Requests go out
 * through the app's home network manager. Replies arrive as broadcasts in onReceive, which edits
 * blogs_list in place and posts a message code to handler. handleMessage closes the progress
 * dialog and then refreshes the adapter or shows a toast. Shared fields such as Tag_sort, isClear,
 * icount, comment_pos and delete_pos tie each request to its later reply, so they must be set
 * before the reply arrives.
 */
package com.syvitia.android.publicchannel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.certification.CertificationPostHandler;
import com.syvitia.android.certification.CertificationResultActivity;
import com.syvitia.android.certification.CertificationTipsActivity;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicChannelActivity extends BaseActivity{

	/**
	 * Written by the global layout listener in getInputMessage; true while the root view is
	 * squeezed enough to count as keyboard-open. setInputContent reads it to decide whether to
	 * hide the soft keyboard.
	 */
	private boolean isShow = false;
	private ImageView back;
	private TextView title_name;
	private ImageView ib_setting;
	private LinearLayout ll_sort;
	private TextView tv_publicchannel_sort;
	private PullToRefreshListView listview;
	private ImageLoader mImageLoader;
	/**
	 * Created in initData and handed to the adapter; every reply edits this same list in place and
	 * then refreshes the adapter through handler.
	 */
	private List<Blog> blogs_list;
	private PublicChannelAdapter madapter;
	private LinearLayout ll_input_comment;
	private EditText et_comment_text;
	private Button btn_comment_send;
	/**
	 * Holds the text last sent by the send button; the comment reply reuses it to build the local
	 * Comment, so it must not change between send and reply.
	 */
	private String comment_content;
	/**
	 * Index into blogs_list of the post being commented on or praised; -1 means none, and every
	 * use is range-checked so an out-of-range value only skips the update.
	 */
	private int comment_pos = -1;
	/**
	 * Index into blogs_list of the post to remove when a delete reply succeeds; range-checked like
	 * comment_pos.
	 */
	private int delete_pos = -1;
	private APPAccount mAPPAccount;
	/**
	 * Set by either pull gesture and never cleared here, so after the first pull every list reply
	 * calls onRefreshComplete.
	 */
	private boolean TAG_Refresh = false;
	/**
	 * Set by getBlogList: true for a fresh load, so the list reply clears blogs_list first and, in
	 * click-rate mode, resets icount to 10.
	 */
	private boolean isClear = false;
	/**
	 * Message shown by the error toasts; filled from a failed reply's message just before the
	 * error code is posted.
	 */
	private String error_message = "";
	private SelectSortDialog selectDialog;
	/**
	 * Sort mode: 1 is by time, 2 is by click rate; changed only from the sort dialog rows and read
	 * by getBlogList, initSortDialog and the list reply.
	 */
	private int Tag_sort = 1;
	/**
	 * Skip offset for click-rate paging; each list reply in that mode adds 10, whatever number of
	 * posts actually arrived.
	 */
	private int icount = 0;

	/**
	 * Message codes for handler; the three list codes are also reused by the praise, comment and
	 * delete replies.
	 */
	private static final int GET_BLOG_LIST_SUCCESS = 0x0001;
	private static final int GET_BLOG_LIST_FAIL = 0x0002;
	private static final int GET_BLOG_LIST_ERROR = 0x0003;

	/**
	 * Codes for the certification reply; success leads to HandlerClickPublish.
	 */
	private static final int GET_SELLER_MESSAGE_SUCCESS = 0x0004;
	private static final int GET_SELLER_MESSAGE_FAIL = 0x0005;
	private static final int PUBLISH_BLOG_SUCCESS = 0x0006;

	/**
	 * Created on first use and then reused; every handler message dismisses it.
	 */
	private ProgressDialog mProgress;

	/**
	 * 设置获取数据与刷新的监听
	 */
	PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
		// A pull down reloads from the start and a pull up loads the next page; both stamp the
		// last-updated label and set TAG_Refresh so the reply stops the pull animation.
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<RefreshListView> refreshView) {
			setPulltoRefreshTime(refreshView);
			TAG_Refresh = true;
			getBlogList(true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<RefreshListView> refreshView) {
			setPulltoRefreshTime(refreshView);
			TAG_Refresh = true;
			getBlogList(false);
		}
	};

	/**
	 * 设置底部的下拉和刷新的label
	 * 
	 * @param refreshView
	 */
	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	/**
	 * One listener serves the back button, the sort label, the send button, both sort dialog rows
	 * and the settings icon, dispatching on view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_publicchannel_sort:
				initSortDialog();
				break;
			case R.id.btn_commit_send:
				// Empty text only shows a toast; non-empty text is sent only if comment_pos points
				// at a post.
				comment_content = et_comment_text.getText().toString();
				if (comment_content != null && comment_content.length() > 0) {
					handlePostCommentContent(comment_content);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, "请输入评论内容！");
				}
				break;
			// Choosing a sort always changes the label but reloads only when the mode actually
			// differs; selectDialog is non-null here because these rows exist only inside a dialog
			// that initSortDialog created.
			case R.id.rl_time_sort:
				tv_publicchannel_sort.setText(R.string.sort_together);
				if (selectDialog != null) {
					if (Tag_sort != 1) {
						Tag_sort = 1;
						getBlogList(true);
					}
					selectDialog.dismiss();
				}
				break;
			case R.id.rl_click_rate_sort:
				tv_publicchannel_sort.setText(R.string.sort_click_rate);
				if (selectDialog != null) {
					if (Tag_sort != 2) {
						Tag_sort = 2;
						getBlogList(true);
					}
					selectDialog.dismiss();
				}
				break;
			// Starts the seller profile request; HandlerClickPublish runs later, only from a
			// GET_SELLER_MESSAGE_SUCCESS message posted by the notify_certification_get reply.
			case R.id.ib_setting:
				getAPPAccountProfile();
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publicchannel;
	}

	@Override
	protected void findViewById() {
		// Title bar children are looked up inside the title bar view; the other views are looked
		// up on the activity. getInputMessage is called here so keyboard tracking starts as soon
		// as the layout exists.
		View view = this.findViewById(R.id.publicchannel_title_bar);// 获得title_bar布局文件
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title_name = (TextView) view.findViewById(R.id.tv_title_name);
		getInputMessage();

		ib_setting = (ImageView) view.findViewById(R.id.ib_setting);
		ib_setting.setVisibility(View.VISIBLE);
		ib_setting.setImageResource(R.drawable.button_publicchannel_selector);
		ib_setting.setOnClickListener(mOnClickListener);

		ll_sort = (LinearLayout) findViewById(R.id.ll_sort);
		tv_publicchannel_sort = (TextView) findViewById(R.id.tv_publicchannel_sort);
		tv_publicchannel_sort.setOnClickListener(mOnClickListener);
		listview = (PullToRefreshListView) this
				.findViewById(R.id.lv_publicchannel_list);
		// Any change of scroll state closes the comment bar, clears its text and hides the
		// keyboard if it seems open.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				setInputContent(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// BOTH allows pull down and pull up; each gesture is routed to onRefreshListener2.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(onRefreshListener2);

		ll_input_comment = (LinearLayout) findViewById(R.id.ll_input_commit);
		// INVISIBLE keeps the bar's space in the layout; setInputContent(true) makes it visible
		// again.
		ll_input_comment.setVisibility(View.INVISIBLE);

		et_comment_text = (EditText) findViewById(R.id.et_commit_text);
		btn_comment_send = (Button) findViewById(R.id.btn_commit_send);
		btn_comment_send.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.publicchannel_title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The account is read once here; the certification reply later updates this same object
		// and stores it.
		mAPPAccount = AppContext.getInstance().mAccountManager.getAPPAccount();
		blogs_list = new ArrayList<Blog>();
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		// Tag_sort starts at 1, so the first load is a fresh load sorted by time.
		getBlogList(true);
	}

	/**
	 * The first call creates the adapter over blogs_list; later calls pass the same list to
	 * updateList and then notify the adapter.
	 */
	private void updateListView(){
		if (madapter == null) {
			madapter = new PublicChannelAdapter(this, blogs_list, mImageLoader);
			listview.setAdapter(madapter);
		} else {
			madapter.updateList(blogs_list);
			madapter.notifyDataSetChanged();
		}
	}
	
	public void setInputContent(boolean Tag) {
		// The text is cleared on both show and hide, so an opened bar always starts empty.
		et_comment_text.setText("");
		if (Tag) {
			ll_input_comment.setVisibility(View.VISIBLE);
		} else {
			ll_input_comment.setVisibility(View.INVISIBLE);
			if (isShow == true) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(et_comment_text
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * comment_pos is read by both the comment and the praise replies, so it has to be set before
	 * either request.
	 */
	public void setCommentPos(int pos_comment) {
		this.comment_pos = pos_comment;
	}
	public void setDeletePos(int pos_delete) {
		this.delete_pos = pos_delete;
	}

	/**
	 * 初始化排序工具
	 */
	public void initSortDialog() {
		// The dialog is sized to run from just below the sort bar to the bottom of the screen.
		// Example: screen height 1920, bar top 300, bar height 120 gives 1920 - 300 - 120 - 3 =
		// 1497; with BOTTOM gravity its top edge lands 3 pixels below the bar.
		int[] position = new int[2];
		ll_sort.getLocationInWindow(position);
		int sortBarTop = position[1];
		int h = ll_sort.getHeight();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		Point point = new Point();
		d.getSize(point);
		int screenHeight = point.y;
		// A new dialog is built on every tap and marked with the current Tag_sort through
		// initview.
		selectDialog = new SelectSortDialog(PublicChannelActivity.this,
				R.style.Sortdialog);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
		selectDialog.initview(Tag_sort);
		Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// 限制位置
		params.height = screenHeight - sortBarTop - h - 3;
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setAttributes(params);
		
		// Both rows route back to mOnClickListener, which changes Tag_sort and dismisses this
		// dialog.
		selectDialog.rl_time_sort.setOnClickListener(mOnClickListener);
		selectDialog.rl_click_rate_sort.setOnClickListener(mOnClickListener);
	}

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    	 // Each action added here has a matching branch in onReceive.
    	 filter.addAction("notify_certification_get");
    	 filter.addAction("notify_publicchannel_get_list");
         filter.addAction("notify_publicchannel_post_praise");
         filter.addAction("notify_publicchannel_post_comment");
         filter.addAction("notify_publicchannel_delete_blog");
         filter.addAction("notify_publicchannel_publish_success");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if(action.equals("notify_publicchannel_get_list")){
				// The pull animation is stopped before the result is checked, so it also ends on
				// failure.
				if (TAG_Refresh == true) {
					listview.onRefreshComplete();
				}
				if (type != 1048580) {
					Log.i("HOME", "---------get publicchannel list success!------------");
					ResultGetPublicChannelHandler Bloghandler = (ResultGetPublicChannelHandler) bundle
							.get("bundle_publicchannel_get_list");
					Log.i("HOME", "------code----- " + Bloghandler.code);
					Log.i("HOME", "------message---- " + Bloghandler.message);
		    		if(Bloghandler.code == 0){
		    			if(isClear == true){
		    				blogs_list.clear();
		    			}
		    			// In click-rate mode a fresh load sets icount to 10 and each load more
		    			// adds 10; after a refresh and two pull-ups it is 30.
		    			if(Tag_sort == 2){
							if (isClear == true) {
								icount = 10;
							} else {
								icount = icount + 10;
							}
		    			}
	    				if(Bloghandler.data != null && Bloghandler.data.size() >0){
	    					for(int i =0; i<Bloghandler.data.size();i++){
	    						if(Bloghandler.data.get(i) != null){
	    							boolean is_recommend = Bloghandler.data.get(i).is_recommend;
	    							// Recommended posts are inserted at index 0, so they end up in
	    							// reverse order of arrival, and other posts are appended.
	    							// Example: a reply of A, B recommended, C recommended onto an
	    							// empty list gives C, B, A.
	    							if(is_recommend == true){
	    								blogs_list.add(0, Bloghandler.data.get(i));
	    							}else{
				    					blogs_list.add(Bloghandler.data.get(i));
	    							}
	    						}
	    					}
	    				}
	    				handler.sendEmptyMessage(GET_BLOG_LIST_SUCCESS);
		    		}else {
						error_message = Bloghandler.message;
						handler.sendEmptyMessage(GET_BLOG_LIST_ERROR);
					}
				} else {
					handler.sendEmptyMessage(GET_BLOG_LIST_FAIL);
				}
        }else if(action.equals("notify_publicchannel_post_praise")){
				if (type != 1048580) {
					Log.i("HOME", "---------post praise success!------------");
					ResultHandler praisehandler = (ResultHandler) bundle
							.get("bundle_publicchannel_post_praise");
					if(praisehandler.code == 0){
						// A successful praise is mirrored locally with the current account's id,
						// name and type instead of reloading the list; an empty name falls back to
						// the mobile number.
						Blog.Praise praise = new Blog.Praise();
						APPAccount appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
						praise.id = appaccount.getuser_id();
						String name = appaccount.getname();
						if(name != null && name.length() >0){
							praise.name = name;
						}else{
							praise.name = appaccount.getmobile();
						}
						praise.role = appaccount.gettype();
						if(comment_pos > -1 && comment_pos < blogs_list.size()){
							blogs_list.get(comment_pos).praises.add(praise);
						}
	    				handler.sendEmptyMessage(GET_BLOG_LIST_SUCCESS);
					}else {
						error_message = praisehandler.message;
						handler.sendEmptyMessage(GET_BLOG_LIST_ERROR);
					}
				} else {
					handler.sendEmptyMessage(GET_BLOG_LIST_FAIL);
				}
        }else if(action.equals("notify_publicchannel_post_comment")){
				if (type != 1048580) {
					Log.i("HOME", "---------post comment success!------------");
					ResultHandler commenthandler = (ResultHandler) bundle
							.get("bundle_publicchannel_post_comment");
					if(commenthandler.code == 0){
						// On success the comment bar is closed first, then the comment is added to
						// the post at comment_pos using the text saved when it was sent.
						setInputContent(false);
						Blog.Comment comment = new Blog.Comment();
						APPAccount appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
						comment.id = appaccount.getuser_id();
						String name = appaccount.getname();
						if(name != null && name.length() >0){
							comment.name = name;
						}else{
							comment.name = appaccount.getmobile();
						}
						comment.role = appaccount.gettype();
						comment.content = comment_content;
						if(comment_pos > -1 && comment_pos < blogs_list.size()){
							blogs_list.get(comment_pos).comments.add(comment);
						}
	    				handler.sendEmptyMessage(GET_BLOG_LIST_SUCCESS);
					}else {
						error_message = commenthandler.message;
						handler.sendEmptyMessage(GET_BLOG_LIST_ERROR);
					}
				} else {
					handler.sendEmptyMessage(GET_BLOG_LIST_FAIL);
				}
        }else if(action.equals("notify_publicchannel_delete_blog")){
				if (type != 1048580) {
					Log.i("HOME", "---------post comment success!------------");
					ResultHandler commenthandler = (ResultHandler) bundle
							.get("bundle_publicchannel_delete_blog");
					if(commenthandler.code == 0){
						// Removing a post shifts every later index down by one, so positions held
						// elsewhere for later posts no longer match.
						if(delete_pos > -1 && delete_pos < blogs_list.size()){
							blogs_list.remove(delete_pos);
						}
	    				handler.sendEmptyMessage(GET_BLOG_LIST_SUCCESS);
					}else {
						error_message = commenthandler.message;
						handler.sendEmptyMessage(GET_BLOG_LIST_ERROR);
					}
				} else {
					handler.sendEmptyMessage(GET_BLOG_LIST_FAIL);
				}
        }else if(action.equalsIgnoreCase("notify_publicchannel_publish_success")){
			// A published post is put at the top without any type or code check and shown through
			// PUBLISH_BLOG_SUCCESS.
			Blog blog = (Blog) bundle.get("new_blog_content");
			blogs_list.add(0, blog);
			handler.sendEmptyMessage(PUBLISH_BLOG_SUCCESS);
        }else if(action.equalsIgnoreCase("notify_certification_get")){
			if (type != 1048580) {
				Log.i("HOME", "--------post certification message success!------------");
				CertificationPostHandler resulthandler = (CertificationPostHandler) bundle.get("bundle_certification_get");
				Log.i("HOME", "------code----- " + resulthandler.code);
				Log.i("HOME", "------message---- " + resulthandler.message);
				// When seller data is present, the account gains the seller type and the data and
				// is written to the account database. Success is posted even if data is null, in
				// which case HandlerClickPublish works with the seller already stored.
				if (resulthandler != null && resulthandler.code == 0){
					if(resulthandler.data!=null){
						String appaccount_type = mAPPAccount.gettype();
						// Types are kept comma-separated: a type "x" becomes "x,seller", while a
						// type already containing "seller" is left as is.
						if(!appaccount_type.contains("seller")){
							appaccount_type = appaccount_type + ",seller";
						}
						mAPPAccount.settype(appaccount_type);
						mAPPAccount.setseller(resulthandler.data);
						AppContext.getInstance().mAccountManager.getAPPAccountDbUtils().insertAPPAccount(mAPPAccount);
					}
					handler.sendEmptyMessage(GET_SELLER_MESSAGE_SUCCESS);
				}else {
					error_message = resulthandler.message;
					handler.sendEmptyMessage(GET_SELLER_MESSAGE_FAIL);
				}
			} else {
				error_message="加载商户信息失败！";
				handler.sendEmptyMessage(GET_SELLER_MESSAGE_FAIL);
			}
     }
    }
    private void HandlerClickPublish(){
		// Publishing needs a seller type and seller data. Only "pass_verify" opens
		// PublishTypeActivity; "to_verify" and "verify_failed" show a tip whose OK leads to the
		// certification result screen, and any other status does nothing. Without seller data, the
		// tip's OK leads to the certification tips screen.
		if(mAPPAccount.gettype().contains("seller") && mAPPAccount.getseller()!=null){
			Seller seller = mAPPAccount.getseller();
			String verify_result = seller.getverify_status();
			if(verify_result.equals("to_verify")){
				String message = this.getResources().getString(R.string.publicchannel_verify_tip_1);
				showTipsDialog(message,2);
			}else if(verify_result.equals("pass_verify")){
				Intent intent = new Intent(this,PublishTypeActivity.class);
				startActivity(intent);
			}else if(verify_result.equals("verify_failed")){
				String message = this.getResources().getString(R.string.publicchannel_verify_tip_2);
				showTipsDialog(message,2);
			}
		}else{
			String message = this.getResources().getString(R.string.publicchannel_verify_tip_3);
			showTipsDialog(message,1);
		}
	}
    
	/**
	 * A Handler built with no Looper binds to the thread creating the activity, so these UI
	 * updates run there. Every message first closes the progress dialog, so any reply ends the
	 * wait indicator.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (msg.what) {
			case GET_BLOG_LIST_SUCCESS:
				updateListView();
				break;
			case GET_BLOG_LIST_FAIL:
				ToastUtils.showLongToast(mCurrentActivity, "操作失败！");
				break;
			case GET_BLOG_LIST_ERROR:
				ToastUtils.showLongToast(mCurrentActivity, error_message);
				break;
			case GET_SELLER_MESSAGE_SUCCESS:
				HandlerClickPublish();
				break;
			case GET_SELLER_MESSAGE_FAIL:
				ToastUtils.showLongToast(mCurrentActivity, error_message);
				break;
			case PUBLISH_BLOG_SUCCESS:
				updateListView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按当前排序方式获取blog list
	 */
	public void getBlogList(boolean isUpdate) {
		// Reset first so that a load more never clears the list.
		isClear = false;
		switch (Tag_sort) {
		case 1:
			// A fresh time load asks for posts due before now in Unix seconds, taken from the
			// first ten digits of the millisecond clock; for example, 1700000000123 gives
			// "1700000000".
			String stime = "";
			if (isUpdate == true) {
				isClear = true;
				Long time = new Date().getTime();
				stime = String.valueOf(time).toString().substring(0, 10);
			} else {
				int size = blogs_list.size();
				if (size > 0) {
					// Loading more by time asks for blogs due before the created_at of the last
					// shown blog. With an empty list stime stays "", no request is sent and the
					// pull ends here.
					stime = blogs_list.get(size - 1).created_at;
				}
			}
			if (stime != "") {
				getBlogByTime(stime);
			} else {
				listview.onRefreshComplete();
			}
			break;

		case 2:
			// A fresh click-rate load always skips 0.
			String count = "0";
			if (isUpdate) {
				isClear = true;
			} else {
				// The skip count sent is icount, the posts taken in so far. After a refresh (icount
				// 10) a pull-up sends "10", and its response raises icount to 20.
				count = String.valueOf(icount);
			}
			getBlogByClickRate(count);
			break;
		}
	}

	/**
	 * 根据时间获取blog list
	 */
	public void getBlogByTime(String stime) {
		TreeMap<String, String> tree_params = new TreeMap<String, String>();
		tree_params.put("search_type", "time");
		tree_params.put("due_time", stime);
		if(isClear == true){
			// skip_count is sent only on a fresh load; a time-based load more pages by due_time
			// alone.
			tree_params.put("skip_count", "0");
		}
		// The dialog stays up until handler receives a message for the reply.
		showProgressDialog();
		AppContext.getInstance().mHomeNetManager.nSendGetRequest(
				"PublicChannel/v1/blogs/", tree_params, Config.PublicChannelState.STATE_PUBLICCHANNEL_GET_LIST);
	}

	/**
	 * 根据点击率获取blog list
	 */
	public void getBlogByClickRate(String count) {
		// Paging here relies only on skip_count, which getBlogList fills from icount.
		TreeMap<String, String> tree_params = new TreeMap<String, String>();
		tree_params.put("search_type", "browses");
		tree_params.put("skip_count", count);
		showProgressDialog();
		AppContext.getInstance().mHomeNetManager.nSendGetRequest(
				"PublicChannel/v1/blogs/", tree_params, Config.PublicChannelState.STATE_PUBLICCHANNEL_GET_LIST);
	}

	/**
	 * 发送评论
	 * 
	 * @param content
	 */
	public void handlePostCommentContent(String content) {
		try {
			JSONObject comment = new JSONObject();
			int user_id = AppContext.getInstance().mAccountManager.getUUid();
			// The body carries the user id and the text, and the path is the post id plus
			// "/comments" under the blogs base. With no valid comment_pos nothing is sent and no
			// dialog appears; a JSONException is only printed.
			comment.put("id", user_id);
			comment.put("content", content);
			if (comment_pos > -1 && comment_pos < blogs_list.size()) {
				String blog_id = blogs_list.get(comment_pos).id;
				String path = blog_id + "/comments";
				showProgressDialog();
				AppContext.getInstance().mHomeNetManager.sendPostJsonRequest(
						"PublicChannel/v1/blogs/", path,
						comment, Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_COMMENT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * showProgressDialog
	 */
	public void showProgressDialog() {
		// Title and message are set only when the dialog is first created.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_post));
		}
		mProgress.show();
	}
	
	/**
	 * tips dialog
	 * @param message
	 */
	public void showTipsDialog(String message,final int tag){
		// The tag chooses what OK opens: 1 opens the certification tips screen and 2 opens the
		// certification result screen with the account's seller data; any other value just closes
		// the dialog. Cancel always just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(tag == 1){
					Intent intent = new Intent(PublicChannelActivity.this,CertificationTipsActivity.class);
					startActivity(intent);
				}else if(tag == 2){
					Intent intent = new Intent(PublicChannelActivity.this,CertificationResultActivity.class);
					intent.putExtra("certification_message", mAPPAccount.getseller());
					startActivity(intent);
				}
			}
		}); 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}); 
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * 获取账户信息
	 */
	public void getAPPAccountProfile(){
		// A user id of 0 sends nothing, so no certification reply follows.
		int user_id = AppContext.getInstance().mAccountManager.getUUid();
		if(user_id != 0){
			AppContext.getInstance().mHomeNetManager.nSendGetRequest("api/v1609/users/seller/profile/", ""+user_id,
					null, 0);
		}
	}

	/**
	 * 通过监听获取界面键盘高度
	 */
	public void getInputMessage() {
		final View root = findViewById(R.id.root);
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The whole window is compared with the root view on every layout pass.
						// Example: window 1920 and root 1100 give a difference of 820, which is
						// above 640, so isShow becomes true.
						int screenHeight = root.getRootView().getHeight();
						int myHeight = root.getHeight();
						int heightDiff = screenHeight - myHeight;
						Log.e("onGlobalLayout", "screenHeight=" + screenHeight);
						Log.e("onGlobalLayout", "myHeight=" + myHeight);
						// 根布局高度被压缩超过屏幕三分之一时视为软键盘弹出
						if (heightDiff > screenHeight / 3) {
							Log.e("onGlobalLayout", "Soft keyboard showing");
							isShow = true;
						} else {
							Log.e("onGlobalLayout", "Soft keyboard hidden");
							isShow = false;
						}
					}
				});
	}
}
