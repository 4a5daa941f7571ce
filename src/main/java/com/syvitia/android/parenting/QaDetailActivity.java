/*
 * Displays one question and its replies in a pull-to-refresh list, and lets an account whose type
 * is non-empty post a reply. On resume, while no question is held, GetQATask fetches page 1 with a
 * blocking HTTP call off the main thread, then stores the question and fills the adapter. Pulling
 * from the end asks the shared network manager for the next page, and later pages and posted
 * replies reach the screen through onReceive. mCurrentPage is the page counter shared by the task,
 * the page request and the broadcast handler. mQuestion also serves as the flag that stops the
 * first load from running again.
 */
package com.syvitia.android.parenting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.QuestionReplies;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.QaAnswerHandler;
import com.syvitia.android.net.handler.QaDetailHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.QaDetailAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Shows one question with its replies. The first page loads in GetQATask on resume until the
 * question has loaded. Later
 * pages and posted replies arrive through onReceive as the "qa_detail_get" and "qa_detail_post"
 * actions.
 */
public class QaDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleName;
	private PullToRefreshListView mListView;
	private QaDetailAdapter mAdapter;

	/**
	 * Number of the last reply page shown. getReplies asks for mCurrentPage + 1, so this starts at
	 * 0 and becomes 1 once a first page with replies has arrived.
	 */
	private int mCurrentPage = 0;

	private ProgressDialog mProgress;
	private Dialog mWarningDialog;
	private ProgressDialog mPostProgress;
	private Button mSendBtn;
	private EditText mEtMessage;

	/**
	 * Question id read from the "qa_id" extra in initData and used in every request path and
	 * parameter map.
	 */
	private int mQaId;

	/**
	 * Stays null until GetQATask gets a result. The get branch of onReceive passes it to
	 * insertProblem again after appending replies.
	 */
	private Qa mQuestion;

	@Override
	protected void onResume() {
		super.onResume();
		// Only a successful first load sets mQuestion, so coming back to the screen later does not
		// reload it. A failed load is tried again on the next resume.
		if (mQuestion == null) {
			showProgressDialog();
			new GetQATask().execute();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qadetail_layout;
	}

	@Override
	protected void findViewById() {
		titleName = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.btn_send);
		// Stays disabled until the text watcher sees input that is not blank.
		mSendBtn.setEnabled(false);
		mSendBtn.setOnClickListener(this);
		mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (PullToRefreshListView) findViewById(R.id.jz_lv_qadetail);
		mEtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.d("s = " + s);
				LogUtils.d("start = " + start);
				LogUtils.d("before = " + before);
				LogUtils.d("count = " + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means whitespace alone, such as "  ", keeps sending disabled.
				if (s.toString().trim().length() > 0) {
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.jz_title_qa_detail);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		ImageLoader mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mAdapter = new QaDetailAdapter(mCurrentActivity, mImageLoader);
		mAdapter.setOnClickListener(this);
		// The cast expects an int extra under "qa_id", which is what QaFragment puts there.
		// Unboxing fails if the extra is absent.
		mQaId = (Integer) getIntent().getExtras().get("qa_id");
		mListView.setAdapter(mAdapter);
		// Only a pull past the end fires a refresh, and that refresh loads the following page
		// rather than reloading the current one.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				getReplies();
			}
		};
		mListView.setOnRefreshListener(onRefreshListener);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		dismissPostProgressDialog();
		mListView.onRefreshComplete();
		if ("qa_detail_post".equalsIgnoreCase(action)) {
			// A type of 1048580 is treated as a failure whatever the bundle holds.
			if (type != 1048580) {
				QaAnswerHandler handler_post = (QaAnswerHandler) bundle
						.get("qa_replies_post");
				// A code of 0 means success. Any other code shows the server's message, and a
				// missing handler shows a generic server error.
				if (handler_post != null && handler_post.code == 0) {
					if (handler_post.data != null) {
						// The single new reply is wrapped in a list so it goes through the same
						// appendQas path as paged replies.
						List<Qa> list = new ArrayList<Qa>();
						list.add(handler_post.data);
						mAdapter.appendQas(list);
						mAdapter.notifyDataSetChanged();
					}
				} else if (handler_post != null) {
					ToastUtils.showLongToast(mCurrentActivity, handler_post.message);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_server_error);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_server_error);
			}
		} else if ("qa_detail_get".equalsIgnoreCase(action)) {
			if (type != 1048580) {
				QaDetailHandler handler_get = (QaDetailHandler) bundle
						.get("qa_replies_get");
				if (handler_get != null && handler_get.code == 0) {
					// An empty or missing replies list counts as an error and leaves mCurrentPage
					// unchanged, so the next pull asks for the same page again.
					if (handler_get.data != null && handler_get.data.replies != null
							&& handler_get.data.replies.size() > 0) {
						mAdapter.appendQas(handler_get.data.replies);
						mAdapter.insertProblem(mQuestion);
						mAdapter.notifyDataSetChanged();
						// Advances only after a non-empty page; for example, it goes from 1 to 2
						// once the second page is appended.
						mCurrentPage++;
					} else {
						ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_error);
					}
				} else if (handler_get != null) {
					ToastUtils.showLongToast(mCurrentActivity, handler_get.message);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_server_error);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_server_error);
			}
		}
	}

	public void showProgressDialog() {
		// Built once and reused on later calls. The back key can cancel it, but a touch outside
		// cannot.
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.jz_dialog_message_inloading));
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
		}
		mProgress.show();
	}

	public void disMissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	private void showWarningDialog() {
		// Cancels any warning already on screen before building a new one, so at most one is
		// showing.
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setPositiveButton(R.string.jz_dialog_report,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setNegativeButton(R.string.jz_dialog_dismiss,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWarningDialog.dismiss();
					}
				});
		builder.setTitle(R.string.jz_dialog_title_qadetail);
		builder.setMessage(getString(R.string.jz_dialog_report_message));
		mWarningDialog = builder.create();
		mWarningDialog.show();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These strings must match the actions compared in onReceive.
		filter.addAction("qa_detail_post");
		filter.addAction("qa_detail_get");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.jz_bt_report) {
			Long tag = (Long) v.getTag();
		} else if (id == R.id.btn_send) {
			APPAccount appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
			String type = appaccount.gettype();
			// Posting requires the account's type to be non-empty and a network to be available.
			// Otherwise a toast is shown and nothing is sent.
			if(type != null && type.length() > 0){
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					String text = mEtMessage.getText().toString();
					// Clearing the field before sending also disables the send button through the
					// text watcher.
					mEtMessage.setText("");
					postReplies(text);
					showPostProgressDialog();
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
				}
			}else {
				ToastUtils.showLongToast(mCurrentActivity, "普通账户,权限不够！");
			}
		}
	}

	/**
	 * Sends a POST to api/v1609/qa/<id>/reply carrying the question id, the current user's id and
	 * the text. No response is handled in this method.
	 */
	private void postReplies(String text) {
		int user_id = AppContext.getInstance().mAccountManager.getUUid();
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("qa_post_id", "" + mQaId);
		paramsMap.put("user_id", "" + user_id);
		paramsMap.put("text", text);
		String path = "/" + mQaId + "/reply";
		AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/qa",
				path, paramsMap, 1048582);
	}
	
	/**
	 * Requests page mCurrentPage + 1; for example, page 2 after the first load set the counter to
	 * 1. The counter itself changes only when a non-empty page is handled.
	 */
	private void getReplies() {
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("qa_post_id", "" + mQaId);
		int page = mCurrentPage + 1;
		paramsMap.put("page", "" + page);
		String path = "/" + mQaId + "/replies";
		AppContext.getInstance().mHomeNetManager.nSendGetRequest("api/v1609/qa",
				path, paramsMap, 1048583);
	}
	
	public void showPostProgressDialog() {
		if (mPostProgress == null) {
			mPostProgress = new ProgressDialog(mCurrentActivity);
			mPostProgress.setTitle(R.string.jz_dialog_title_qadetail);
			mPostProgress.setMessage(getString(R.string.tips_commit_answer));
			mPostProgress.setIndeterminate(false);
			mPostProgress.setCancelable(true);
			mPostProgress.setCanceledOnTouchOutside(false);
		}
		mPostProgress.show();
	}

	public void dismissPostProgressDialog() {
		if (mPostProgress != null && mPostProgress.isShowing()) {
			mPostProgress.dismiss();
		}
	}
	
	/**
	 * Parses the response body with Gson and hands onPostExecute only the data of a code-0
	 * response. An empty body or a non-zero code yields null.
	 */
	class GetQATask extends AsyncTask<Void, Void, QuestionReplies> {
		@Override
		protected QuestionReplies doInBackground(Void... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("qa_post_id", "" + mQaId);
			int page = 1;
			paramsMap.put("page", "" + page);
			String url = "api/v1609/qa" + "/" + mQaId + "/replies";
			String result = AppContext.getInstance().mHomeNetManager
					.sendHttpGetRequest(url, paramsMap);
			if (!TextUtils.isEmpty(result)) {
				QaDetailHandler handler = new Gson().fromJson(result, QaDetailHandler.class);
				if (handler != null && handler.code == 0) {
					return handler.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QuestionReplies result) {
			super.onPostExecute(result);
			disMissProgressDialog();
			// On a null result only the progress dialog closes, and mQuestion stays null so the
			// next onResume tries again.
			if (result != null) {
				if (result.replies != null && result.replies.size() > 0) {
					// Page 1 is marked as loaded only when it had replies. A question with no
					// replies leaves the counter at 0, so the next pull requests page 1 again.
					mCurrentPage  = 1;
					mAdapter.appendQas(result.replies);
				}
				// The question is stored and inserted even when it has no replies.
				mQuestion = result.question;
				mAdapter.insertProblem(result.question);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
