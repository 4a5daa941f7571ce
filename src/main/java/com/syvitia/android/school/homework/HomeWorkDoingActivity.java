/*
 * Lets a user write a homework solution, attach up to five pictures and submit it. Submitting
 * shows a loading popup, uploads any selected picture paths through UpLoadImagesToUPYManager, then
 * posts the text, both ids and the uploaded image strings as JSON. On a server code of 0 it
 * returns RESULT_CODE to HomeWorkDetialActivity and opens HomeWorkCompletedActivity for the same
 * ids. Each failure path dismisses the popup and shows a toast, and leaving by the back key or the
 * finish button goes through a confirmation popup.
 */
package com.syvitia.android.school.homework;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.common.FiflteEmojiEditText;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.common.CommonLoadingPop;
import com.syvitia.android.school.util.CommonSelectActionPop;
import com.syvitia.android.school.util.GlideLoader;
import com.syvitia.android.school.util.UpLoadCallBack;
import com.syvitia.android.school.util.UpLoadImagesToUPYManager;
import com.syvitia.android.utils.ToastUtil;
import com.enicqq.selectpicturepickerslibrary.ImageConfig;
import com.enicqq.selectpicturepickerslibrary.ImageSelector;
import com.enicqq.selectpicturepickerslibrary.container.RecyclerViewSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkDoingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the picture picker, matched in onActivityResult.
     */
    public static final int REQUEST_CODE = 123;
    private LinearLayout mRootView;
    private ImageConfig imageConfig;
    private ImageView mFinishBtn;
    private TextView mCommitBtn;
    private FiflteEmojiEditText mEditText;
    private LinearLayout mPicContentLayout;

    // 动作弹框
    private CommonSelectActionPop selectActionPop;

    // 上传图片列表
    private ArrayList<String> mImagePaths = new ArrayList<>();

    private String content;
    /**
     * Uploaded image strings for the current submission; cleared on each commit and replaced by
     * the upload result only when every path uploaded.
     */
    private List<String> mImages = new ArrayList<>();

    // 提交loading
    private CommonLoadingPop commitLoadingPop;
    private static final String HOME_WORK_DOING_COMMIT_TAG = "home_work_doing_commit_tag";

    private int homework_id;
    private int kid_id;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_work_doing;
    }

    @Override
    protected void findViewById() {

        mFinishBtn = (ImageView) findViewById(R.id.mFinishBtn);
        mCommitBtn = (TextView) findViewById(R.id.mCommitBtn);
        mEditText = (FiflteEmojiEditText) findViewById(R.id.mEditText);
        mPicContentLayout = (LinearLayout) findViewById(R.id.mPicContentLayout);
        mRootView = (LinearLayout) findViewById(R.id.mRootView);


        // 选取照片部分
        imageConfig = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.common_app_green))
                .titleBgColor(getResources().getColor(R.color.common_app_green))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .mutiSelect()
                .mutiSelectMaxSize(5)
                .setContainer(mPicContentLayout)
                .pathList(mImagePaths)
                .filePath("/temp")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();

        // The add button opens ImageSelector with the same config, so the five-picture limit and
        // REQUEST_CODE apply to every pick.
        RecyclerViewSimpleAdapter adapter = imageConfig.getContainerAdapter();
        adapter.setOnAddClickListener(new RecyclerViewSimpleAdapter.OnAddClickListener() {
            @Override
            public void addPicture() {
                ImageSelector.open(HomeWorkDoingActivity.this, imageConfig);
            }
        });

        // 弹出框
        selectActionPop = new CommonSelectActionPop(this);
        selectActionPop.setCallBack(new CommonSelectActionPop.CallBack() {
            @Override
            public void callBack(boolean finish) {
                // Closes the screen only when the popup reports true; false leaves the user
                // editing.
                if (finish) {
                    finish();
                }
            }
        });

        // 提交弹框
        commitLoadingPop = new CommonLoadingPop(this);

        mFinishBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        initData();
    }


    @Override
    protected void initData() {
        super.initData();
        // Missing ids default to 0 and are sent that way.
        homework_id = getIntent().getIntExtra("homework_id", 0);
        kid_id = getIntent().getIntExtra("kid_id", 0);
    }

    private void commitImages() {
        mImages.clear();

        // With no pictures the upload is skipped, and the submission goes out with an empty images
        // array.
        if (mImagePaths.size() <= 0) {
            // 没有加图片，提交数据
            commitData();
        } else {
            // 上传图片，成功后提交数据
            UpLoadImagesToUPYManager.upLoadImages(mImagePaths, new UpLoadCallBack() {
                @Override
                public void callBack(List<String> datas) {
                    // Upload counts as successful only with one returned entry per path: with 3
                    // paths and 2 returned strings nothing is submitted, the popup closes and a
                    // toast reports the failure.
                    if (datas.size() == mImagePaths.size()) {
                        mImages = datas;
                        commitData();
                    } else {
                        commitLoadingPop.onDismiss();
                        ToastUtil.toast(getApplicationContext(), "上传图片失败");
                    }
                }
            });
        }
    }

    private void commitData() {
        // Read at submit time; an empty text is still sent.
        content = mEditText.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json = new JSONObject();
            json.put("homework_id", homework_id);
            json.put("kid_id", kid_id);
            json.put("content", content);

            JSONArray images = new JSONArray();
            if (mImages.size() > 0) {
                for (String mImage : mImages) {
                    images.put(mImage);
                }
            }
            json.put("images", images);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String url = "HomeworkService/v1/user/submit_solution";
        VolleyRequestUtils.mPostJsonObjectRequest(this, url, json, HOME_WORK_DOING_COMMIT_TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The popup is dismissed before any branch runs, so the success, null and
                // JSON-error outcomes all close it.
                commitLoadingPop.onDismiss();
                if (response == null) {
                    ToastUtil.toast(getApplicationContext(), "提交失败");
                } else {
                    try {
                        int code = response.getInt("code");
                        // The server's message is shown for any code; only code 0 goes on.
                        ToastUtil.toast(getApplicationContext(), response.getString("message"));
                        // finish only schedules the close, so startActivity below still runs;
                        // HomeWorkDetialActivity reacts to RESULT_CODE by closing too, so both
                        // screens go and only the completed screen opens.
                        if (code == 0) {
                            // 返回上一级，并且刷新页面
                            finishForBack();
                            // 打开已完成作业页面
                            Intent intent=new Intent(HomeWorkDoingActivity.this,HomeWorkCompletedActivity.class);
                            intent.putExtra("homework_id",homework_id);
                            intent.putExtra("kid_id",kid_id);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.toast(getApplicationContext(), "提交失败");

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.toast(getApplicationContext(), "提交失败");
                commitLoadingPop.onDismiss();
            }
        });
    }


    /**
     * Shared by the finish button and the back key, so leaving always asks for confirmation first.
     */
    private void doFinish() {
        selectActionPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 上传照片
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A null intent leaves the previous selection unchanged.
            if (data != null) {
                // The picker must supply a "select_result" list; the old selection is cleared and
                // replaced, not appended to.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                mImagePaths.clear();
                mImagePaths.addAll(pathList);

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen stays open until the popup confirms;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            // 由弹框确认是否退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mFinishBtn:
                doFinish();
                break;
            case R.id.mCommitBtn:
                // Shown before uploading and dismissed by whichever branch of commitImages or
                // commitData ends the attempt.
                commitLoadingPop.show();
                commitImages();
                break;
        }

    }


    /**
     * 返回，携带数据刷新
     */
    private void finishForBack() {
        // HomeWorkDetialActivity checks for this exact code to close itself as well.
        setResult(HomeWorkDetialActivity.RESULT_CODE);
        finish();
    }
}
