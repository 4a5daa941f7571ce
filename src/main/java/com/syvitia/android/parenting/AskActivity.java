/*
 * Screen for posting a question made of a required title and an optional description. Tapping
 * publish checks the title, shows a progress dialog and runs PublishQuestionTask. That task posts
 * both fields off the UI thread and stores the returned item in the local database. On success the
 * activity closes; on failure the dialog is dismissed and a toast is shown.
 */
package com.syvitia.android.parenting;

import android.app.ProgressDialog;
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
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.PostQaHandler;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class AskActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton mBackBtn;

    private Button mPublicBtn;

    private EditText mAskTitle;

    private EditText mAskDescription;

    private TextView mTitleName;

    private ProgressDialog mProgress;

    private QaDbUtils mQaDbUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_layout;
    }

    @Override
    protected void findViewById() {
        mAskTitle = (EditText)findViewById(R.id.et_ask_title);
        mAskDescription = (EditText)findViewById(R.id.et_ask_text);
        mTitleName = (TextView)findViewById(R.id.title_name);
        mBackBtn = (ImageButton)findViewById(R.id.back);
        mPublicBtn = (Button)findViewById(R.id.jz_ask_public);

        mBackBtn.setVisibility(View.VISIBLE);
        mPublicBtn.setVisibility(View.VISIBLE);

        mBackBtn.setOnClickListener(this);
        mPublicBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.jz_titlename_ask);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The dialog can be cancelled with back but not by touching outside. Cancelling does not
        // stop the task, so onPostExecute still runs and still finishes the activity on success.
        mProgress = new ProgressDialog(mCurrentActivity);
        mProgress.setMessage(getString(R.string.jz_dialog_messag_ask));
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);

        mQaDbUtils = new QaDbUtils();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.jz_ask_public:
                String askTitle = mAskTitle.getEditableText().toString();
                String askDescription = mAskDescription.getEditableText().toString();
                // Only the title is required. An empty description is sent as an empty "text"
                // value.
                if (!TextUtils.isEmpty(askTitle)){
                    mProgress.show();
                    new PublishQuestionTask().execute(askTitle , askDescription);
                }else{
                    ToastUtils.showShortToast(mCurrentActivity, R.string.jz_tips_qatab_cannot_null);
                }

                break;
        }

    }

    class PublishQuestionTask extends AsyncTask<String , Void , Boolean>{

        @Override
        protected Boolean doInBackground(String... params) {
            TreeMap<String , String > paramsMap = new TreeMap<>();
            paramsMap.put("title", params[0]);
            paramsMap.put("text", params[1]);
            String resultStr = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("api/v1609/qa", paramsMap);
            if (!TextUtils.isEmpty(resultStr)){
                Gson gson = new Gson();
                PostQaHandler handler = null;
                try {
                    handler = gson.fromJson(resultStr, PostQaHandler.class);
                } catch (JsonParseException e) {
                    // A response that is not valid JSON counts as failure.
                }
                if (handler != null && handler.code == 0 && handler.data != null){
                    mQaDbUtils.insertQa(handler.data);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed on both outcomes before deciding whether to close.
            mProgress.dismiss();
            // doInBackground returns only true or false, so unboxing here never meets null.
            if (result){
                finish();
            }else{
                ToastUtils.showLongToast(mCurrentActivity, R.string.jz_ask_publish_fail);
            }
        }
    }

}
