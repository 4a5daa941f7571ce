/*
 * Form for submitting a school by hand. On submit all five fields must be non-empty; province and
 * area are joined into one address, and the name, address, contact and manager values are posted
 * in the background by CommitSchoolTask while a progress dialog shows. The task parses the reply
 * into JsonHandler and returns its code; "e0000" counts as success, which finishes the screen and
 * broadcasts "commit_school_success", and any other result, including null, shows the failure
 * toast.
 */
package com.syvitia.android.main.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class CommitSchoolActivity extends BaseActivity implements View.OnClickListener{
    private EditText mSchoolNameEt;
    private EditText mSchoolProviceEt;
    private EditText mSchoolAreaEt;
    private EditText mSchoolContactEt;
    private EditText mSchoolMangerEt;
    private TextView mTitleName;
    private ProgressDialog mProgressDialog;

    @Override
    public void onClick(View v) {
        if(R.id.back == v.getId()){
            finish();
        }else if(R.id.bt_commit_school == v.getId()){
            String mSchoolName = mSchoolNameEt.getText().toString();
            String mSchoolProvice = mSchoolProviceEt.getText().toString();
            String mSchoolArea = mSchoolAreaEt.getText().toString();
            String mSchoolContact = mSchoolContactEt.getText().toString();
            String mSchoolManager = mSchoolMangerEt.getText().toString();
            if(TextUtils.isEmpty(mSchoolName) || TextUtils.isEmpty(mSchoolProvice)
                    || TextUtils.isEmpty(mSchoolArea) || TextUtils.isEmpty(mSchoolContact)
                    || TextUtils.isEmpty(mSchoolManager)){
                ToastUtils.showLongToast(mCurrentActivity,R.string.tips_has_no_fill);
            }else{
                // doInBackground reads this array by index, so the order matters. Province and
                // area are joined with no separator, for example "A" and "B" give the address
                // "AB".
                String[] params = new String[]{mSchoolName,(mSchoolProvice+mSchoolArea),mSchoolContact,mSchoolManager};
                // The task starts before the dialog shows; onPostExecute dismisses it on the main
                // thread when the reply comes back.
                new CommitSchoolTask().execute(params);
                showProgressDialog();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_school;
    }

    @Override
    protected void findViewById() {
        mSchoolNameEt = (EditText)findViewById(R.id.et_school_name);
        mSchoolProviceEt = (EditText)findViewById(R.id.et_school_province);
        mSchoolAreaEt = (EditText)findViewById(R.id.et_school_area);
        mSchoolContactEt = (EditText)findViewById(R.id.et_school_contact);
        mSchoolMangerEt = (EditText)findViewById(R.id.et_manager_name);
        mTitleName = (TextView)findViewById(R.id.title_name);
        findViewById(R.id.bt_commit_school).setOnClickListener(this);
        View view = findViewById(R.id.back);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_commit_kid_school);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    class CommitSchoolTask extends AsyncTask<String, Void,String> {
        @Override
        protected String doInBackground(String... params) {
            TreeMap<String, String> map = new TreeMap<String,String>();
            map.put("school_name",params[0]);
            map.put("address",params[1]);
            map.put("phone_number",params[2]);
            map.put("contact_name",params[3]);
            String jsonStr =  AppContext.getInstance().mNetManager.
                    sendHttpPostRequest("school/request",map);
            Gson gson = new Gson();
            JsonHandler handler;
            // If the reply can't be parsed, handler ends up null and the task returns null instead
            // of a code.
            try {
                handler = gson.fromJson(jsonStr,JsonHandler.class);
            } catch (JsonParseException e) {
                handler = null;
            }
            return  handler != null ? handler.code : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgressDialog();
            // equalsIgnoreCase on a null result is false, so a failed request or parse takes the
            // failure path.
            if("e0000".equalsIgnoreCase(s)){
                ToastUtils.showLongToast(mCurrentActivity,R.string.tips_commit_school_success);
                finish();
                // The success broadcast is sent after finish has been called, so other screens
                // learn that the school was submitted.
                AppContext.getInstance().sendBroadcast("commit_school_success", 1048581);
            }else{
                ToastUtils.showLongToast(mCurrentActivity,R.string.tips_commit_school_failed);
            }
        }
    }


    /**
     * The dialog is created once and reused on later submits, and it can't be dismissed by
     * touching outside it.
     */
    private void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(getString(R.string.tips_commit_data));
        mProgressDialog.show();
    }

    private void dismissProgressDialog(){
        // Only a dialog that exists and is showing is dismissed, so this is harmless when no
        // dialog was ever shown.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
