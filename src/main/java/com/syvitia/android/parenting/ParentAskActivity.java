/*
 * Lets a parent write a question with a title and description, pick which child it is about, and
 * publish it. PublishQuestionTask does the publishing off the UI thread: it posts the fields, the
 * user id and the chosen child's id to the server, then stores the returned record locally through
 * QaDbUtils. It reports success to onPostExecute, which closes the screen or shows a failure
 * toast. The chosen child is kept as an index, currentKIdPosition, into both kidsNameArrays and
 * the account's kids list, which are built in the same order.
 */
package com.syvitia.android.parenting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.PostQaHandler;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.TreeMap;

/*
 *家长提问Activity
 *
 */
public class ParentAskActivity extends BaseActivity implements View.OnClickListener{

    private EditText mAskTitle;
    private EditText mAskDescription;
    private TextView mTitleName;
    private ImageButton mBackBtn;
    private Button mPublicBtn;
    private ProgressDialog mProgress;
    private QaDbUtils mQaDbUtils;
    private Account mAccount;// 当前家长的信息
    private AccountDbUtils mAccountDbUtils;
    private TextView mSelectedChild; // 选择针对哪个宝宝提问
    private AlertDialog mListDialog;
    private String[] kidsNameArrays;
    /**
     * Index of the selected child in kidsNameArrays and in mAccount.kids; it starts at 0 and
     * changes only through the list dialog.
     */
    private int currentKIdPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_layout;
    }

    @Override
    protected void findViewById() {
        mAskTitle = (EditText)this.findViewById(R.id.et_ask_title);
        mAskDescription = (EditText)this.findViewById(R.id.et_ask_text);
        mTitleName = (TextView)this.findViewById(R.id.title_name);
        mSelectedChild = (TextView)this.findViewById(R.id.selected_child);

        mBackBtn = (ImageButton)this.findViewById(R.id.back);
        mPublicBtn = (Button)this.findViewById(R.id.jz_ask_public);
        mBackBtn.setVisibility(View.VISIBLE);
        mPublicBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mPublicBtn.setOnClickListener(this);
        mSelectedChild.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.jz_titlename_ask);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mProgress = new ProgressDialog(mCurrentActivity);
        mProgress.setMessage(getString(R.string.jz_dialog_messag_ask));
        mProgress.setIndeterminate(false);
        // Back can dismiss the progress dialog but a tap outside it cannot; dismissing it does not
        // stop a task that is already running.
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
        mQaDbUtils = new QaDbUtils();
        mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        // May be null when no account is logged in; then no names are built and the selector keeps
        // its layout visibility.
        mAccount = mAccountDbUtils.getCurrentLoginAccount();
        if(mAccount != null && mAccount.kids != null) {
            kidsNameArrays = getKidNameArray(mAccount.kids);
        }

        // The names array is non-null only when there is at least one child, so index 0 exists;
        // the first child is the default choice.
        if(kidsNameArrays != null) {
            mSelectedChild.setVisibility(View.VISIBLE);
            mSelectedChild.setText(getString(R.string.ask_for_which_baby, kidsNameArrays[0]));
        }

        currentKIdPosition = 0;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.jz_ask_public) {
            String title = mAskTitle.getEditableText().toString();
            String description = mAskDescription.getEditableText().toString();

            // Both fields must be non-empty; only emptiness is checked, so whitespace-only text
            // passes.
            if(!TextUtils.isEmpty(title) &&
                    !TextUtils.isEmpty(description)) {
                // The progress dialog is shown on the UI thread before the task starts;
                // onPostExecute dismisses it.
                mProgress.show();
                // 确认问题，发布问题
                new PublishQuestionTask().execute(new String[]{title, description});
            } else {
                ToastUtils.showShortToast(mCurrentActivity, R.string.jz_tips_qatab_cannot_null);
            }
        } else if (id == R.id.selected_child) {
            showKidsList();
        }
    }

    public void showKidsList() {
        // The dialog is built once and reused, so its rows are the names present when it is first
        // opened.
        if(mListDialog == null) {
            mListDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setItems(kidsNameArrays, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row; tapping the second name sets 1, and
                            // publishing then sends the id of mAccount.kids.get(1).
                            currentKIdPosition = which;
                            String kidName = kidsNameArrays[which];
                            mSelectedChild.setText(getString(R.string.ask_for_which_baby, kidName));
                        }
                    }).create();
        }

        if(!mListDialog.isShowing()) {
            mListDialog.show();
        }
    }

    public String[] getKidNameArray(List<Children> kids) {
        // Returns null for a null or empty list; initData then leaves the selector unset and the
        // task sends no kid_id.
        String[] kidNameArrays = null;
        if(kids != null && kids.size() > 0) {
            kidNameArrays = new String[kids.size()];
            for(int i = 0; i < kids.size(); i++) {
                kidNameArrays[i] = kids.get(i).getName();
            }
        }

        return kidNameArrays;
    }

    /**
     * 发布问题到服务器，成功后在客户端也写入qa数据，发布失败则显示失败信息.
     * */
    class PublishQuestionTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // TreeMap keeps the parameters in key order: kid_id, text, title, user_id.
            TreeMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("title", params[0]);
            paramsMap.put("text", params[1]);
            int user_id = AppContext.getInstance().mAccountManager.getUUid();
            paramsMap.put("user_id", user_id + "");

            // kid_id is sent only when the account has children; because the names array follows
            // the kids list order, the index picks the matching child.
            if(kidsNameArrays != null) {
                paramsMap.put("kid_id", mAccount.kids.get(currentKIdPosition).getKid_id() + "");
            }

            String questionString = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("api/v1609/qa", paramsMap);

            // An empty response, unparsable JSON, a non-zero code or missing data all end as
            // false.
            if(!TextUtils.isEmpty(questionString)) {
                PostQaHandler handler = null;
                try {
                    handler = new Gson().fromJson(questionString, PostQaHandler.class);
                } catch (JsonParseException e) {
                    // A response that is not valid JSON counts as failure.
                }

                if(handler != null && handler.code == 0 && handler.data != null) {
                    // 插入数据库
                    mQaDbUtils.insertQa(handler.data);
                    return true;
                }

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the dialog and the toast can be touched here.
            mProgress.dismiss();
            if(result) {
                finish();
            } else {
                // On failure the screen stays open with the typed text kept for another try.
                ToastUtils.showLongToast(mCurrentActivity, R.string.jz_ask_publish_fail);
            }
        }
    }


}
