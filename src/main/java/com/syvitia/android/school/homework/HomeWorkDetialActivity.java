/*
 * Shows one homework assignment from a HomeWorkEntity passed in the intent: the teacher's image
 * and name, the title, the prefixed content and its images. The start button opens
 * HomeWorkDoingActivity for a result; when that screen reports a submitted solution, this one
 * passes result 222 to its own caller and closes.
 */
package com.syvitia.android.school.homework;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;
import com.syvitia.android.school.homework.entity.HomeWorkEntity;
import com.syvitia.android.school.util.PreloadImageView;
import com.syvitia.android.ui.widget.RoundedImageView;

public class HomeWorkDetialActivity extends BaseActivity {

    /**
     * REQUEST_CODE tags the launch of HomeWorkDoingActivity; RESULT_CODE is the result
     * HomeWorkDoingActivity sets after a successful submission.
     */
    public  static final int REQUEST_CODE=555;
    public static final int RESULT_CODE=444;

    // 个人信息
    public RoundedImageView mHeadImageView;
    public TextView mNameText, mHomeWorkTitleText, mContentText;
    public TextView mDoingBtn;

    private HomeWorkEntity mData;
    private LinearLayout mImageViewContentLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_work_detial;
    }

    @Override
    protected void findViewById() {
        mBackBtn=(ImageView) findViewById(R.id.mBackBtn);
        mHeadImageView=(RoundedImageView) findViewById(R.id.mHeadImageView);

        mNameText= (TextView) findViewById(R.id.mNameText);
        mHomeWorkTitleText= (TextView) findViewById(R.id.mHomeWorkTitleText);
        mContentText= (TextView) findViewById(R.id.mContentText);
        mDoingBtn= (TextView) findViewById(R.id.mDoingBtn);

        mImageViewContentLayout=(LinearLayout) findViewById(R.id.mImageViewContentLayout);

        mDoingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(HomeWorkDetialActivity.this,HomeWorkDoingActivity.class);
                // Uses the same extra names HomeWorkDoingActivity reads.
                intent.putExtra("homework_id",mData.getHomework_id());
                intent.putExtra("kid_id",mData.getKid_id());
                startActivityForResult(intent,REQUEST_CODE);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initData runs only after the views are bound, since it writes straight into them.
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        // The intent must carry a HomeWorkEntity under "data"; without it mData is null, the next
        // line throws, and the start button's handler also depends on it.
        mData= (HomeWorkEntity) getIntent().getSerializableExtra("data");

        mNameText.setText(mData.getTeacher_name());
        mHomeWorkTitleText.setText(mData.getTitle());
        mContentText.setText(getStringSpan(mData.getContent()));
        Glide.with(this).load(mData.getTeacher_image()).error(R.drawable.ic_launcher)
                .into(mHeadImageView);

        addView();
    }

    /**
     * One PreloadImageView per entity image, in list order, each with a 4dp bottom margin; the
     * cast holds because addView gives the child LinearLayout.LayoutParams.
     */
    private void addView()
    {
        for (int i = 0; i < mData.getImages().size(); i++)
        {
            PreloadImageView imageView = new PreloadImageView(this);
            imageView.setImageResouce(mData.getImages().get(i));
            mImageViewContentLayout.addView(imageView);
            LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.bottomMargin= ScreenUtils.dp2px(this,4);
        }
    }


    /**
     * Only the five-character label is green; SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended content
     * in the default color.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as the user backing out of the doing screen, leave this screen open.
        if (requestCode==REQUEST_CODE&&resultCode==RESULT_CODE){

            setResult(222);
            finish();
        }
    }

}
