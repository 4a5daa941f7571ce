/*
 * Shows the comment thread for one notice and lets the user post a new comment. initData reads the
 * notice id from the launching intent, builds the adapter and list, and fires the first page
 * request. Pulling up requests the next page, keyed by the last loaded comment's discussion_id.
 * Replies arrive two ways: through the Volley callbacks in excuteGetComment and excutePostComment,
 * and through a "notify_discuss" broadcast that onReceive passes to handleResult. The shared isGet
 * flag tells handleResult whether a reply belongs to a page load or a post, so each request method
 * sets it before sending. A successful post handled there also rewrites the stored notice's
 * discussion count and rebroadcasts the result.
 */
package com.syvitia.android.shoolnotice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.CommentItem;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.CommentHandler;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.NotifyCommentAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.StringUtils;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：通知详情的评论界面
 * 
 */
public class NotifyCommentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        ImageLoader.ImageLoaderProvider {

    private TextView title;

    private ImageView back;

    private PullToRefreshListView lv_content;

    private EditText mMessageTextView;

    private Button mBtnSend;

    private View default_page;

    private AppTipsManager mAppTipsManager;

    /**
     * Notice id from the intent's long "notice_id" extra, narrowed to int; it is sent as
     * message_id with every request and used to find the stored notice after a post.
     */
    private int message_id;

    /**
     * Created lazily by showDialog on the first send and reused afterwards; until then closeDialog
     * does nothing.
     */
    private ProgressDialog dialog;

    /**
     * True while a page load is the latest request. excuteGetComment sets it, excutePostComment
     * and a handled page reply clear it, and handleResult branches on it.
     */
    private boolean isGet = true;

    private NotifyCommentAdapter mAdapter;

    private ImageLoader mImageLoader;

    /**
     * Local notice store; after a post reply reaches handleResult, the notice's discussion count
     * is rewritten here.
     */
    private NoticeDbUtils mNoticeDbUtils = new NoticeDbUtils();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_comment;
    }

    @Override
    protected void findViewById() {
        View title_bar = findViewById(R.id.title_bar);
        title = (TextView) title_bar.findViewById(R.id.title_name);
        back = (ImageView) title_bar.findViewById(R.id.back);
        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        mMessageTextView = (EditText) findViewById(R.id.et_sendmessage);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        // Starts disabled; the watcher below enables it only while the text has non-blank content.
        mBtnSend.setEnabled(false);
        mMessageTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Logging only; the button state is decided in afterTextChanged.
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
                // Because the text is trimmed, input of only spaces or newlines, such as "  \n",
                // leaves the button disabled.
                if (s.toString().trim().length() > 0) {
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setEnabled(false);
                }
            }
        });
        default_page = findViewById(R.id.default_page);
    }

    private void initListView(BaseAdapter adapter) {
        lv_content
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<RefreshListView> refreshView) {
                        setPulltoRefreshTime(refreshView);
                        // Pages are keyed by the last loaded row. With 10 rows, position is 9 and
                        // that row's discussion_id is sent. An empty list gives -1, so the first
                        // page is requested again without a discussion_id.
                        int position = mAdapter.getCount() - 1;
                        if (position > -1) {
                            int discussion_id = mAdapter.getItem(position)
                                    .getDiscussion_id();
                            excuteGetComment(message_id, discussion_id);
                        } else {
                            excuteGetComment(message_id, -1);
                        }
                    }
                });
        ListView actualListView = lv_content.getRefreshableView();

        // Only pull-up is enabled, so further comments load from the bottom. Replies that return
        // no rows later switch it to DISABLED.
        lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        actualListView.setScrollingCacheEnabled(false);
        actualListView.setAdapter(adapter);
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void initTitle() {
        title.setText(R.string.title_notify_comment);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Registers the only action that onReceive acts on.
        filter.addAction("notify_discuss");// 获取当前评论列表
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, although the screen has an input
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mImageLoader = new ImageLoader(mCurrentActivity,
                R.drawable.image_in_loading);
        mAppTipsManager = AppContext.getInstance().mAppTipsManager;
        mAppTipsManager.init(default_page);
        Intent intent = getIntent();
        message_id =(int) intent.getExtras().getLong("notice_id");
        mAdapter = new NotifyCommentAdapter(getApplicationContext(),
                mImageLoader);
        initListView(mAdapter);
        // The first request carries no discussion_id. The loading tip is shown right after, and
        // the reply replaces it with a dismissed, empty or error state.
        excuteGetComment(message_id, -1);
        mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING,
                R.string.tips_in_loading, false);
    }

    @Override
    public void onReceive(String action, int tag, Bundle data) {
        super.onReceive(action, tag, data);
        // Any broadcast ends a running pull-up refresh, before the action is even checked.
        lv_content.onRefreshComplete();
        if (action.equals("notify_discuss")) {
            // For any tag other than 1048580, the bundle holds a CommentHandler under the action
            // name; 1048580 takes the error branch instead.
            if (tag != 1048580) {
                CommentHandler mHandler = (CommentHandler) data
                        .get("notify_discuss");
                handleResult(mHandler);
            } else {
                // If rows are already shown, the server-error tip is used with true; if none are,
                // the network-error tip is used with false.
                if (mAdapter.getCount() > 0) {
                    mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
                            R.string.tips_server_error, true);
                } else {
                    mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
                            R.string.tips_network_error, false);
                }
            }

            // Runs on both branches, so a pending send dialog is closed whenever a reply arrives.
            closeDialog();
        }
    }

    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        if (id == R.id.btn_send) {
            String messageString = mMessageTextView.getText().toString();
            // The text is sent only when StringUtils.checkString returns false for it; otherwise a
            // toast reports an empty comment.
            if (!StringUtils.checkString(messageString)) {
                // Trailing newlines are stripped before sending: "hi\n\n" becomes "hi", and inner
                // newlines stay.
                messageString = messageString.replaceAll("\n*$", "");
                excutePostComment(message_id, messageString);
                // The dialog is shown after the request is queued; the callback or onReceive
                // closes it.
                showDialog();
                hideKeyBoard(mMessageTextView);
            } else {
                ToastUtils.showShortToast(mCurrentActivity,
                        R.string.comment_content_is_null);
            }
            // The field is cleared on both branches, which also disables the send button through
            // the watcher.
            mMessageTextView.setText("");
        } else if (id == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Tapping a row only dismisses the keyboard.
        hideKeyBoard(mMessageTextView);

    }

    /**
     * 
     * 方法描述：处理评论列表及发表评论的返回结果
     */
    private void handleResult(CommentHandler mHandler) {
        // Only code "e0000" counts as success. Any other code shows the server-error tip, passing
        // true when rows are already listed.
        if (mHandler.code.equals("e0000")) {
            if (isGet) {
                // Page load: a non-empty list is appended with position -1 and may re-enable
                // pull-up. An empty list with total above zero means paging went past the end, so
                // pull-up is disabled and a no-more toast is shown. A total of 0 shows the
                // no-comments tip.
                int size = mHandler.data.getList().size();
                int total = mHandler.data.getTotal();
                if (size > 0) {
                    mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
                            -1, false);
                    mAdapter.addDatas(mHandler.data.getList(), -1);
                    mAdapter.notifyDataSetChanged();
                    switchListViewMode();
                } else {
                    if (total > 0) {
                        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
                        ToastUtils
                                .showShortToast(mCurrentActivity,
                                        R.string.response_pulltorefresh_no_more);
                        mAppTipsManager
                                .showTips(Config.AppTipsState.STATE_DISMISS, -1,
                                        false);
                    } else {
                        mAppTipsManager
                                .showTips(Config.AppTipsState.STATE_NO_DATA,
                                        R.string.tips_comment_null, false);
                    }
                }
                // Cleared so that a later reply arriving without a new fetch is handled as a post
                // result.
                isGet = false;
            } else {
                // 发布评论
                mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1,
                        false);
                // Post result: the returned list goes in at position 0, where page loads pass -1.
                mAdapter.addDatas(mHandler.data.getList(), 0);
                // Tags the reply with this notice's id before it is rebroadcast below.
                mHandler.data.g_id = message_id;
                mAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                // The first stored notice with this id gets its discussion count set to the
                // returned total. An empty query leaves the store unchanged.
                List<?> notices = mNoticeDbUtils.queryNoticeById(message_id);
                Notice tempNotice = notices.isEmpty() ? null : (Notice) notices.get(0);

                if (tempNotice != null) {
                    tempNotice.setDiscussions(mHandler.data.getTotal());
                    mNoticeDbUtils.updateNotice(tempNotice);
                }
                // Other screens receive the whole reply under "message_refresh_discuss" with tag
                // 1048577.
                bundle.putSerializable("message_refresh_discuss",
                        mHandler.data);
                AppContext
                        .getInstance()
                        .getBroadcast()
                        .sendBroadcast(
                                "message_refresh_discuss",
                                1048577, bundle);
                switchListViewMode();
                mMessageTextView.setText("");
                closeDialog();
            }
        } else {
            if (mAdapter.getCount() > 0) {
                mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
                        R.string.tips_server_error, true);
            } else {
                mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
                        R.string.tips_server_error, false);
            }
        }
    }

    /**
     * Sends a new comment by POST with message_id, content and the current user's id. It clears
     * isGet first, so a broadcast reply for this post goes to the post branch of handleResult.
     */
    private void excutePostComment(int g_message_id, String content) {
        isGet = false;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("message_id", "" + g_message_id);
        params.put("content", content);
        params.put("user_id", ""
                + AppContext.getInstance().mAccountManager.getUUid());
        String url ="api/v1609/messages/discussion";
        VolleyRequestUtils.mPostRequest(this, url, params, "",
                new VolleyResultListener() {

                    @Override
                    public void requestSuccess(JSONObject result) {
                        // The dialog is closed on every reply path, including a null result.
                        closeDialog();
                        if (result == null) {
                            ToastUtil.toast(getApplicationContext(), "发表评论失败");
                        } else {
                            try {
                                int code = result.getInt("code");
                                // Code 0 with a non-null data.list inserts the returned comments
                                // at position 0. Code -1 gives a generic failure toast, any other
                                // code shows the server's message field, and malformed JSON lands
                                // in the catch, which shows the failure toast.
                                if (code == 0) {
                                    JSONObject data = result
                                            .getJSONObject("data");
                                    if (!data.isNull("list")) {
                                        JSONArray list = data
                                                .getJSONArray("list");
                                        List<CommentItem> mData = (List<CommentItem>) GsonUtils
                                                .jsonToBeanList(list,
                                                        CommentItem.class);
                                        mAppTipsManager.showTips(
                                                Config.AppTipsState.STATE_DISMISS,
                                                -1, false);
                                        mAdapter.addDatas(mData, 0);
                                        mAdapter.notifyDataSetChanged();
                                        closeDialog();
                                    }
                                } else if (-1 == code) {
                                    ToastUtil.toast(getApplicationContext(),
                                            "数据加载失败");
                                } else {
                                    ToastUtil.toast(getApplicationContext(),
                                            result.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                               
                                ToastUtil.toast(getApplicationContext(),
                                        "发表评论失败");
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        closeDialog();
                        ToastUtil.toast(getApplicationContext(), "发表评论失败");
                    }
                });
    }

    /**
     * Requests one page of comments by GET. A discussion_id of -1 leaves that parameter out; any
     * other value is added as discussion_id.
     */
    private void excuteGetComment(int g_message_id, int discussion_id) {
        // Set before sending, so broadcast replies to this request are handled as page loads.
        isGet = true;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("message_id", "" + g_message_id);
        params.put("user_id", ""
                + AppContext.getInstance().mAccountManager.getUUid());
        if (discussion_id != -1) {
            params.put("discussion_id", "" + discussion_id);
        }
        String url ="api/v1609/messages/discussions";
        VolleyRequestUtils.mGetRequest(this, url, params, "",
                new VolleyResultListener() {

                    @Override
                    public void requestSuccess(JSONObject result) {
                        // Cleared as soon as any reply arrives, whatever its content.
                        isGet = false;
                        lv_content.onRefreshComplete();
                        if (result == null) {
                            ToastUtil.toast(getApplicationContext(), "获取数据失败");
                        } else {
                            try {
                                int code = result.getInt("code");
                                // Success needs code 0 and a non-null data object. list and total
                                // are then read strictly, so a missing key throws into the catch,
                                // which only logs.
                                if (code == 0
                                        && !result.isNull("data")) {
                                    JSONObject data = result
                                            .getJSONObject("data");
                                    JSONArray list = data.getJSONArray("list");
                                    int total = data.getInt("total");
                                    List<CommentItem> mData = (List<CommentItem>) GsonUtils
                                            .jsonToBeanList(list,
                                                    CommentItem.class);
                                    // Follows the page-load branch of handleResult. For example,
                                    // size 0 with total 25 disables pull-up and shows the no-more
                                    // toast, while size 0 with total 0 shows the no-comments tip.
                                    if (mData.size() > 0) {
                                        mAppTipsManager
                                                .showTips(
                                                        Config.AppTipsState.STATE_DISMISS,
                                                        -1, false);
                                        mAdapter.addDatas(mData, -1);
                                        mAdapter.notifyDataSetChanged();
                                        switchListViewMode();
                                    } else {
                                        if (total > 0) {
                                            lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
                                            ToastUtils
                                                    .showShortToast(
                                                            mCurrentActivity,
                                                            R.string.response_pulltorefresh_no_more);
                                            mAppTipsManager
                                                    .showTips(
                                                            Config.AppTipsState.STATE_DISMISS,
                                                            -1, false);
                                        } else {
                                            mAppTipsManager
                                                    .showTips(
                                                            Config.AppTipsState.STATE_NO_DATA,
                                                            R.string.tips_comment_null,
                                                            false);
                                        }
                                    }
                                } else if (code == -1) {
                                    ToastUtil.toast(getApplicationContext(),
                                            "获取数据失败");
                                } else {
                                    ToastUtil.toast(getApplicationContext(),
                                            result.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // Ends the refresh animation so the list is not left stuck in its loading
                        // state.
                        lv_content.onRefreshComplete();
                        ToastUtil.toast(getApplicationContext(), "获取数据失败");
                    }
                });
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            // The back key can cancel the dialog, but a tap outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        // The message is set on every show, so the reused dialog always shows the sending text.
        dialog.setMessage(getResources().getString(R.string.tips_is_sending));
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void switchListViewMode() {
        // Pull-up is turned back on only once the list holds 10 or more rows. With fewer, the mode
        // is left as it is, for example still DISABLED after an empty page.
        if (mAdapter.getCount() > 9) {
            lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }
    }

    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        // Returns the loader created in initData, which stays null until initData has run.
        return mImageLoader;
    }

    /**
     * 为下拉刷新设置时间
     * 
     * @param refreshView
     */
    private void setPulltoRefreshTime(
            PullToRefreshBase<RefreshListView> refreshView) {
        // Stamps the pull-to-refresh header with the current date and time, abbreviated, each time
        // a refresh starts.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

}
