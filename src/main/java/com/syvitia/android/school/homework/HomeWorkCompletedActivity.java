/*
 * Shows a child's completed homework solution, fetched from the server by the homework and child
 * ids in the launching intent. findViewById binds the views and then calls initData, which reads
 * the ids and calls getRequestData. The response fills the child header with a blurred background,
 * the title and content, the solution images, the teacher details and two comment texts. A failed
 * request, a non-zero code or a JSON error shows the fail view, and tapping it clears the image
 * views and requests again.
 */
package com.syvitia.android.school.homework;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.school.util.BlurUtil;
import com.syvitia.android.school.util.PreloadImageView;
import com.syvitia.android.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkCompletedActivity extends BaseActivity implements View.OnClickListener {

    // 自对应View
    private RoundedImageView mHeadImageView, mAllTeacherImageView;
    private RoundedImageView mTeacherImageView;
    private TextView mNameText, mTeacherNameText, mAllTeacherNameText, mHomeWorkContentText, mHomeWorkTitleText;
    private TextView mArgumentText, mAllArgumentText;
    private LinearLayout mImageViewLayout;
    /**
     * mLoadingLayout wraps mLoading, mFail and mNoDataText; loadSuccess hides the whole wrapper,
     * while loadFail and the retry click switch between its children.
     */
    private LinearLayout mFail;
    private LinearLayout mLoading;
    private FrameLayout mLoadingLayout;
    private TextView mNoDataText;
    private ImageView mBgImageView;

    /**
     * Collapsible content section toggled by mShowMoreOrLowBtn; mArrowImageView and mArrowTextView
     * show the action the next tap will take.
     */
    private LinearLayout mHomeWorkContentLayout;
    private ImageView mArrowImageView;
    private TextView mArrowTextView;
    private LinearLayout mShowMoreOrLowBtn;

    // 传参数
    private int homework_id;
    private int kid_id;

    /**
     * Image URLs from the latest parsed response, in array order; cleared before each refill so a
     * retry does not keep old entries.
     */
    private List<String> mDatas=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_work_complete;
    }

    @Override
    protected void findViewById() {
        mLoadingLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout) findViewById(R.id.id_loading);
        mFail = (LinearLayout) findViewById(R.id.id_fail);
        mNoDataText= (TextView) findViewById(R.id.mNoDataText);

        mHeadImageView = (RoundedImageView) findViewById(R.id.mHeadImageView);
        mTeacherImageView = (RoundedImageView) findViewById(R.id.mTeacherImageView);
        mAllTeacherImageView = (RoundedImageView) findViewById(R.id.mAllTeacherImageView);
        mBgImageView = (ImageView) findViewById(R.id.mBgImageView);
        mArrowImageView = (ImageView) findViewById(R.id.mArrowImageView);


        mNameText = (TextView) findViewById(R.id.mNameText);
        mTeacherNameText = (TextView) findViewById(R.id.mTeacherNameText);
        mAllTeacherNameText = (TextView) findViewById(R.id.mAllTeacherNameText);
        mHomeWorkContentText = (TextView) findViewById(R.id.mHomeWorkContentText);
        mHomeWorkTitleText= (TextView) findViewById(R.id.mHomeWorkTitleText);
        mArrowTextView= (TextView) findViewById(R.id.mArrowTextView);

        mArgumentText= (TextView) findViewById(R.id.mArgumentText);
        mAllArgumentText= (TextView) findViewById(R.id.mAllArgumentText);
        mShowMoreOrLowBtn= (LinearLayout) findViewById(R.id.mShowMoreOrLowBtn);
        mHomeWorkContentLayout= (LinearLayout) findViewById(R.id.mHomeWorkContentLayout);

        mImageViewLayout = (LinearLayout) findViewById(R.id.mImageViewLayout);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);

        mShowMoreOrLowBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mFail.setOnClickListener(this);

        // Called only after every view is bound, because the request callback writes straight into
        // these views.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        // 传入作业ID
        homework_id=getIntent().getIntExtra("homework_id",0);
        // 宝宝id
        kid_id=getIntent().getIntExtra("kid_id",0);

        getRequestData();
    }

    private void getRequestData(){
        // mParms is not declared in this class; clearing it first keeps keys from an earlier call
        // out of this one, which matters on retry, when this method runs again.
        mParms.clear();
        mParms.put("homework_id",""+homework_id);
        mParms.put("kid_id",""+kid_id);
        String url="HomeworkService/v1/user/solution_info";
        // Both ids are sent as strings, so an id missing from the intent goes out as "0". A null
        // result, a code other than 0, a JSONException and a Volley error all end in loadFail.
        VolleyRequestUtils.mGetRequest(this, url, mParms, "", new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result == null) {
                    loadFail();
                } else {
                    try {
                        int code = result.getInt("code");
                        if (code == 0) {
                            // getString or getJSONArray on a missing key throws JSONException, so
                            // one absent field sends the screen to the fail view, possibly after
                            // some views below were already filled.
                            JSONObject data=result.getJSONObject("data");

                            // Loaded as a Bitmap so the same pixels feed both the round head view
                            // and a blurred copy for the background; the load is asynchronous and
                            // can finish after loadSuccess, and if it fails neither view is set
                            // here.
                            Glide.with(HomeWorkCompletedActivity.this).load(data.getString("kid_image"))
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            mHeadImageView.setImageBitmap(resource);
                                            // Lollipop (API 21) and newer use the doBlur(bitmap,
                                            // 30, false) overload; older versions use
                                            // doBlur(bitmap, 10, 10).
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Bitmap newImg = BlurUtil.doBlur(resource, 30, false);
                                                mBgImageView.setImageBitmap(newImg);
                                            } else {
                                                Bitmap newImg = BlurUtil.doBlur(resource, 10, 10);
                                                mBgImageView.setImageBitmap(newImg);
                                            }
                                        }
                                    });


                            mNameText.setText(data.getString("kid_name"));
                            mHomeWorkTitleText.setText(data.getString("title"));
                            mHomeWorkContentText.setText(getStringSpan(data.getString("content")));

                            JSONArray images=data.getJSONArray("images");
                            mDatas.clear();
                            for (int i=0;i<images.length();i++){
                                String url= (String) images.get(i);
                                mDatas.add(url);
                            }

                            // addView appends without clearing mImageViewLayout; the retry click
                            // removes the old views before requesting again.
                            addView();


                            // The same teacher image and name go to two view pairs,
                            // mTeacherImageView/mTeacherNameText and
                            // mAllTeacherImageView/mAllTeacherNameText; each image falls back to
                            // ic_error.
                            Glide.with(HomeWorkCompletedActivity.this)
                                    .load(data.getString("teacher_image"))
                                    .error(R.drawable.ic_error)
                                    .into(mTeacherImageView);
                            mTeacherNameText.setText(data.getString("teacher_name"));

                            Glide.with(HomeWorkCompletedActivity.this)
                                    .load(data.getString("teacher_image"))
                                    .error(R.drawable.ic_error)
                                    .into(mAllTeacherImageView);
                            mAllTeacherNameText.setText(data.getString("teacher_name"));

                            // TextUtils.isEmpty treats null and "" alike, so either shows the
                            // placeholder text instead of a blank; total_comment below follows the
                            // same rule.
                            String arguement=data.getString("comment");
                            if (!TextUtils.isEmpty(arguement)) {
                                mArgumentText.setText(arguement);
                            }else{
                                mArgumentText.setText("暂无评论");
                            }


                            String total_comment=data.getString("total_comment");
                            if (!TextUtils.isEmpty(total_comment)) {
                                mAllArgumentText.setText(total_comment);
                            }else{
                                mAllArgumentText.setText("暂无评论");
                            }

                            loadSuccess();

                        } else {
                            loadFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadFail();
                    }
                }

            }

            @Override
            public void requestError(VolleyError error) {
                loadFail();
            }
        });

    }

    /**
     * One PreloadImageView per URL in mDatas, stacked in order. The params are read after addView
     * because attaching to the LinearLayout gives the child LinearLayout.LayoutParams, which makes
     * the cast valid; each image then gets a 4dp bottom margin, converted to pixels by
     * ScreenUtils.dp2px.
     */
    private void addView(){
        for (int i=0; i<mDatas.size();i++){
            PreloadImageView imageView = new PreloadImageView(this);
            imageView.setImageResouce(mDatas.get(i));
            mImageViewLayout.addView(imageView);
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.bottomMargin= ScreenUtils.dp2px(this,4);
        }
    }


    /**
     * Hides the whole wrapper to reveal the content; the children inside it keep their own
     * visibility.
     */
    private void loadSuccess(){
        mLoadingLayout.setVisibility(View.GONE);

    }

    /**
     * Keeps the wrapper visible and shows only the clickable fail view, hiding the no-data text
     * and the loading view.
     */
    private void loadFail(){
        mFail.setVisibility(View.VISIBLE);
        mNoDataText.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mBackBtn:
                finish();
                break;
            case R.id.mShowMoreOrLowBtn:
                doHomeWorkContentLayout();
                break;
            // Swaps the fail view back to the loading view and empties the image container first,
            // so the refilled mDatas does not add a second set of images.
            case R.id.id_fail:
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mImageViewLayout.removeAllViews();
                getRequestData();
                break;
        }
    }

    /**
     * Decides by current visibility: VISIBLE becomes GONE with the down arrow, and any other
     * state, GONE or INVISIBLE, becomes VISIBLE with the up arrow.
     */
    private void doHomeWorkContentLayout() {
        if (mHomeWorkContentLayout.getVisibility()== View.VISIBLE){
            // 隐藏
            mHomeWorkContentLayout.setVisibility(View.GONE);
            mArrowTextView.setText("查看详情");
            mArrowImageView.setImageResource(R.drawable.ie_arrow_down);
        }else{
            // 显示
            mHomeWorkContentLayout.setVisibility(View.VISIBLE);
            mArrowTextView.setText("隐藏内容");
            mArrowImageView.setImageResource(R.drawable.ie_arrow_up);
        }
    }

    /**
     * The span covers 0 up to the prefix length at the moment it is set, and
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at the end from taking the color. For example,
     * the five-character prefix is green over 0..5, and content appended from index 5 keeps the
     * default color.
     */
    private SpannableStringBuilder getStringSpan(String content){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("作业内容：");
        ssb.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.common_app_green)),
                0,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(content);
        return ssb;
    }
}
