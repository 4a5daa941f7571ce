/*
 * Shows one kindergarten's details, read from the "entity" and "latlng" intent extras in initData,
 * and uses this activity as the click listener for all of the screen's buttons. setViewValue fills
 * the labels and then selects the introduction tab, so mShowIntroOrRecruitMethod can choose
 * between a text and the empty notice based on what was set. Scrolling fades in a compact top
 * header and swaps it with the in-image header. Taps start a call, AMap navigation, sharing, the
 * web page or the camera screen, while the map and address taps close the screen with result code
 * 2 through the shared canDirectFinish flag.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.NaviPara;
import com.syvitia.android.common.CommonDialog;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.CommonShareUtils;
import com.syvitia.android.kindgarten.util.ScreenUtils;
import com.syvitia.android.kindgarten.view.IFlowLayout;
import com.syvitia.android.kindgarten.view.MyScrollView;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ImageUtils;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class KindergartenDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays true until the address or map button is tapped; after that mFinishMethod reports
     * result code 2, and nothing sets it back for the life of the activity.
     */
    private boolean canDirectFinish = true;

    private LatLng mLatLng;

    private IFlowLayout mFlowView;
    private View mLine;
    private ImageView mGoHereBtn,mBackBtn;
    private TextView mKindergartenName, mKindergartenProprety, mKindergartenAddress,
    mKindergartenPhone, mKindergartenWeb,mCameraName;
    private LinearLayout mCameraBtn,mHeaderLayout;
    private TextView mRecruitStudentBtn,mSchoolIntroBtn,mKindergartenIntroduce,mRecruitStudent,mNothingText,mHeaderName,mHeaderProprety;
    private ImageView mMapBtn,mQuestionMarkerBtn,mShareBtn;
    private ImageView mBackInsideBtn,mShareInsideBtn;
    private MyScrollView mScrollView;
    private FrameLayout mHeaderInsideLayout;
    private float mAlpha;
    /**
     * Scroll distance in pixels, converted from 50 dp, over which the top header fades from
     * transparent to opaque.
     */
    private int mFlowHeight;
    /**
     * Image URLs handed to the flow view; after initData has run it always holds at least one
     * entry.
     */
    private List<String> mUrlList;
    private KindergartenEntity mEntity;

    private CommonDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kindergarten_detail;
    }

    @Override
    protected void findViewById() {
        mFlowHeight = ScreenUtils.dp2px(ScreenUtils.getScreenDensity(this),50);
        mFlowView = (IFlowLayout)findViewById(R.id.id_flow_view);
        mGoHereBtn = (ImageView)findViewById(R.id.id_go_here_btn);
        mKindergartenName = (TextView)findViewById(R.id.id_kindergarten_name);
        mKindergartenProprety = (TextView)findViewById(R.id.id_kindergarten_proprety);
        mKindergartenAddress = (TextView)findViewById(R.id.id_kindergarten_address);
        mKindergartenPhone = (TextView)findViewById(R.id.id_kindergarten_phone);
        mKindergartenWeb = (TextView)findViewById(R.id.id_kindergarten_web);
        mCameraBtn = (LinearLayout)findViewById(R.id.id_open_camare_btn);
        mCameraName = (TextView)findViewById(R.id.id_camera_name);

        mRecruitStudentBtn = (TextView)findViewById(R.id.id_recruit_student_btn);
        mSchoolIntroBtn = (TextView)findViewById(R.id.id_school_intro_btn);
        mKindergartenIntroduce = (TextView)findViewById(R.id.id_kindergarten_introduce);
        mRecruitStudent = (TextView)findViewById(R.id.id_kindergarten_recruit_student);
        mNothingText = (TextView)findViewById(R.id.id_nothing);

        mLine = findViewById(R.id.id_need_manage);
        mHeaderName = (TextView)findViewById(R.id.id_header_name);
        mHeaderProprety = (TextView)findViewById(R.id.id_header_proprety);

        mBackBtn = (ImageView) findViewById(R.id.id_back_btn);
        mShareBtn = (ImageView)findViewById(R.id.id_share_btn);
        mMapBtn = (ImageView)findViewById(R.id.id_map_btn);
        mQuestionMarkerBtn = (ImageView)findViewById(R.id.id_question_btn);

        mScrollView = (MyScrollView)findViewById(R.id.id_scroll_view);
        mHeaderLayout = (LinearLayout)findViewById(R.id.id_header_layout);

        mHeaderInsideLayout = (FrameLayout)findViewById(R.id.id_header_inside_layout);
        mBackInsideBtn = (ImageView)findViewById(R.id.id_back_inside_btn);
        mShareInsideBtn = (ImageView)findViewById(R.id.id_share_inside_btn);

        mGoHereBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mMapBtn.setOnClickListener(this);
        mQuestionMarkerBtn.setOnClickListener(this);
        mKindergartenAddress.setOnClickListener(this);
        mKindergartenPhone.setOnClickListener(this);
        mKindergartenWeb.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);

        mBackInsideBtn.setOnClickListener(this);
        mShareInsideBtn.setOnClickListener(this);

        mRecruitStudentBtn.setOnClickListener(this);
        mSchoolIntroBtn.setOnClickListener(this);

        // On scroll, the alpha follows the vertical offset, while which header is visible depends
        // on a 10 px threshold.
        mScrollView.setOnIScrollListener(new MyScrollView.OnIScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Alpha is t/mFlowHeight capped at 1. With mFlowHeight 150, t = 75 gives 0.5 and t
                // = 200 gives 1.
                if( t >= mFlowHeight )
                    mAlpha = 1f;
                else
                    mAlpha = t/(float)mFlowHeight;
                // Past 10 px the in-image header is replaced by the top header. The visibility
                // check makes the swap happen once rather than on every scroll event.
                if( t > 10){
                    if( mHeaderInsideLayout.getVisibility() == View.VISIBLE) {
                        mHeaderInsideLayout.setVisibility(View.GONE);
                        mHeaderLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Back near the top, the in-image header returns and the top header is hidden.
                    mHeaderInsideLayout.setVisibility(View.VISIBLE);
                    mHeaderLayout.setVisibility(View.GONE);
                }
                // Alpha is applied even while the top header is gone, so it already has the right
                // value when the header is shown again.
                mHeaderLayout.setAlpha(mAlpha);
            }
        });
    }

    @Override
    protected void initTitle() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_back_btn:
                mFinishMethod();
                break;
            // Address and map share one path: clearing canDirectFinish makes mFinishMethod set
            // result code 2 before closing.
            case R.id.id_kindergarten_address:
            case R.id.id_map_btn:
                canDirectFinish = false;
                mFinishMethod();
                break;
            // The number comes from the entity, not from the label, which shows placeholder text
            // when no mobile is set.
            case R.id.id_kindergarten_phone:
                // ACTION_CALL places the call straight away rather than opening the dialer, and it
                // needs the CALL_PHONE permission. Without it, the dialer opens with the number.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mEntity.getMobile()));
                try {
                    startActivity(i);
                } catch (SecurityException e) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mEntity.getMobile())));
                }
                break;
            case R.id.id_share_btn:
            case R.id.id_share_inside_btn:
                mShareMethod();
                break;
            case R.id.id_go_here_btn:
                mGoHereMethod();
                break;
            case R.id.id_back_inside_btn:
                mFinishMethod();
                break;
            case R.id.id_kindergarten_web:
                // Checks the entity rather than the label, because the label holds placeholder
                // text when no website is set; in that case the tap does nothing.
                if( !TextUtils.isEmpty(mEntity.getWebsite())){
                    Intent intent = new Intent(this, KindergartenWebActivity.class);
                    intent.putExtra("url",mEntity.getWebsite());
                    startActivity(intent);
                }
                break;
            case R.id.id_open_camare_btn:
                // The row is hidden when there are no public cameras, and this check keeps a tap
                // from opening the camera screen anyway; the kindergarten id is passed as "id".
                if( mEntity.isHas_public_cameras()) {
                    Intent intent = new Intent(this, KindergartenCameraActivity.class);
                    intent.putExtra("id", mEntity.getId());
                    startActivity(intent);
                }
                break;
            case R.id.id_recruit_student_btn:
                // false selects the recruitment tab, true the introduction tab.
                mShowIntroOrRecruitMethod(false);
                break;
            case R.id.id_school_intro_btn:
                mShowIntroOrRecruitMethod(true);
                break;
            case R.id.id_question_btn:
                mQuestionMarkerMethod();
                break;
            default:break;
        }
    }

    /**
     * Asks the AMap app to navigate to mLatLng, the point from the "latlng" extra, passing
     * navigation style 4 unchanged. If the call throws AMapException, AMapUtils.getLatestAMapApp
     * is called instead.
     */
    private void mGoHereMethod(){
        NaviPara naviPara = new NaviPara();
        naviPara.setTargetPoint(mLatLng);
        naviPara.setNaviStyle(4);
        try {
            AMapUtils.openAMapNavi(naviPara,getApplicationContext());
        } catch (AMapException e) {
            AMapUtils.getLatestAMapApp(getApplicationContext());
        }
    }

    /**
     * The dialog is built on first use, and later taps show that same instance.
     */
    private void mQuestionMarkerMethod(){
        if( mDialog == null)
            mDialog = new CommonDialog(this,getResources().getString(R.string.is_kindergarten_edit_dialog_show_content));
        mDialog.show();
    }

    /**
     * Resets both tabs to their unselected green style and hides all three content views. Then it
     * styles the chosen tab orange and shows that tab's text, or the empty notice when the text is
     * empty. It reads the TextViews, so their text must already be set, as setViewValue does
     * before calling it.
     */
    private void mShowIntroOrRecruitMethod(boolean intro){
        mRecruitStudentBtn.setBackground(ImageUtils.getDrawableByResource(this, R.drawable.bg_only_left_corner));
        mRecruitStudentBtn.setTextColor(getResources().getColor(R.color.common_app_green));
        mSchoolIntroBtn.setBackground(ImageUtils.getDrawableByResource(this, R.drawable.bg_only_right_corner));
        mSchoolIntroBtn.setTextColor(getResources().getColor(R.color.common_app_green));
        mRecruitStudent.setVisibility(View.GONE);
        mKindergartenIntroduce.setVisibility(View.GONE);
        mNothingText.setVisibility(View.GONE);
        if( intro ){
            mSchoolIntroBtn.setBackground(ImageUtils.getDrawableByResource(this, R.drawable.bg_only_right_corner_orange));
            mSchoolIntroBtn.setTextColor(getResources().getColor(R.color.font_color_content_write));
            if(!TextUtils.isEmpty(mKindergartenIntroduce.getText()))
                mKindergartenIntroduce.setVisibility(View.VISIBLE);
            else
                mNothingText.setVisibility(View.VISIBLE);
        }else{
            mRecruitStudentBtn.setBackground(ImageUtils.getDrawableByResource(this, R.drawable.bg_only_left_corner_orange));
            mRecruitStudentBtn.setTextColor(getResources().getColor(R.color.font_color_content_write));
            if( !TextUtils.isEmpty(mRecruitStudent.getText()))
                mRecruitStudent.setVisibility(View.VISIBLE);
            else mNothingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the entity's share URL with its name as the title. The thumbnail is the first image
     * or the launcher icon, and the description falls back to a fixed text when the introduction
     * is empty.
     */
    private void mShareMethod(){
        UMImage mThumb;
        if( mEntity.getImages() !=null && mEntity.getImages().size() >0 )
            mThumb = new UMImage(this,mEntity.getImages().get(0));
        else
            mThumb = new UMImage(this,R.drawable.ic_launcher);
        String mIntroduction = "来自于彩虹家园的分享～";
        if( !TextUtils.isEmpty(mEntity.getIntroduction()))
            mIntroduction = mEntity.getIntroduction();
        CommonShareUtils.share(this,mEntity.getShare_url(),mThumb,mEntity.getName(),mIntroduction);
    }

    /**
     * Both branches finish; the else branch first sets result code 2 for the activity that started
     * this one.
     */
    private void mFinishMethod(){
        if( canDirectFinish ){
            this.finish();
        }else {
            setResult(2);
            this.finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The entity is used right away without a null check, so the launching code must supply
        // the "entity" extra.
        mEntity = (KindergartenEntity)getIntent().getSerializableExtra("entity");
        mLatLng = getIntent().getParcelableExtra("latlng");
        // With no images, a one-element list holding an empty string is used, so the flow view
        // always receives at least one entry.
        if( mEntity.getImages() !=null && mEntity.getImages().size() >0 ){
            mUrlList = mEntity.getImages();
        }else{
            mUrlList = new ArrayList<>();
            mUrlList.add("");
        }
        mFlowView.setImgUrlData(mUrlList);
        // Must run after the views are looked up, because setViewValue writes into them.
        setViewValue();
    }

    private void setViewValue(){
        mKindergartenName.setText(mEntity.getName());
        mHeaderName.setText(mEntity.getName());
        // Empty ownership hides both labels. Their text is still set below, but they stay gone.
        if( TextUtils.isEmpty(mEntity.getOwnership())){
            mKindergartenProprety.setVisibility(View.GONE);
            mHeaderProprety.setVisibility(View.GONE);
        }
        mKindergartenProprety.setText(mEntity.getOwnership());
        mHeaderProprety.setText(mEntity.getOwnership());
        mKindergartenAddress.setText(mEntity.getAddress());
        // A missing phone or website shows the placeholder text. The click handlers check the
        // entity, not this text.
        if( !TextUtils.isEmpty(mEntity.getMobile()))
            mKindergartenPhone.setText(mEntity.getMobile());
        else mKindergartenPhone.setText("暂未设置");
        if( !TextUtils.isEmpty(mEntity.getWebsite()))
            mKindergartenWeb.setText(mEntity.getWebsite());
        else mKindergartenWeb.setText("暂未设置");
        mCameraName.setText(mEntity.getName()+"公共区域摄像机");
        mKindergartenIntroduce.setText(mEntity.getIntroduction());
        // The recruitment text joins enrollment and expense with no separator.
        mRecruitStudent.setText(mEntity.getEnrollment()+mEntity.getExpense());
        // Opens on the introduction tab. This call comes after both tab texts are set, so the
        // empty check sees the real values.
        mShowIntroOrRecruitMethod(true);

        // The divider and the camera row are hidden together when there are no public cameras.
        if( !mEntity.isHas_public_cameras()){
            mLine.setVisibility(View.GONE);
            mCameraBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }
}
