/*
 * Shows the class picked from the class list, with its school name, class name and school logo
 * taken from intent extras, and lets the user apply for a kid to join it. The join button first
 * looks in the local school table for a row with this class id and kid id; if one exists it only
 * shows a tip, otherwise apply posts the class, kid and user ids to the register endpoint. On code
 * 0 with data, the returned record is saved with the kid id, this screen finishes, and
 * startKidInfoActivity moves on and sends "applyclass_closebefore", which makes ClassListActivity
 * close as well.
 */
package com.syvitia.android.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.School;
import com.syvitia.android.db.account.SchoolDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索班级成功后跳转到此页面。较为简单，只有学校图标、学校名字，班级名称，和申请加入班级的按钮
 */

public class ClassInfoActivity extends BaseActivity implements View.OnClickListener{
    public final static String KIDINFO_TAG = "ClassInfoActivity";
    /**
     * Tag passed with the POST request made in apply.
     */
    private static final String APPLY_FOR_CLASS_TAG = "apply_for_class_tag";
    private TextView mTitleName;
    private long mClassesId;
    private long mKidId;
    private TextView mSchoolNameTv;
    private TextView mClassesNameTv;
    private ImageView mSchoolIcon;
    private String schoolName;
    private String schoolLog;
    private String classesName;
    private ImageLoader mImageLoader;
    private SchoolDbUtils mSchoolDbUtils;
    private String mSearchTag;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            finish();
        }else if(id == R.id.bt_join_school){
            // apply inserts a row for this class id and kid id on success, so a second tap after a
            // successful application stops here without a network call.
            if(checkIsAdded()){
                ToastUtils.showLongToast(mCurrentActivity,R.string.tips_class_is_applyed);
            }else {
                apply();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_info;
    }

    @Override
    protected void findViewById() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        Button mJoinBtn = (Button)findViewById(R.id.bt_join_school);
        mJoinBtn.setOnClickListener(this);
        mTitleName = (TextView) findViewById( R.id.title_name);
        mSchoolNameTv = (TextView)findViewById(R.id.tv_school_name);
        mClassesNameTv = (TextView)findViewById(R.id.tv_classes_name);
        mSchoolIcon = (ImageView)findViewById(R.id.riv_school_icon);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_class_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extras are read without a null check. The keys, including the spellings "classed_name"
        // and "search_shcool_tag", must match exactly what ClassListActivity.onItemClick puts in.
        mKidId = intent.getExtras().getLong("kid_id");
        mClassesId = intent.getExtras().getLong("classes_id");
        schoolName = intent.getExtras().getString("school_name");
        schoolLog = intent.getExtras().getString("school_log");
        classesName = intent.getExtras().getString("classed_name");
        mSearchTag = intent.getExtras().getString("search_shcool_tag");
        mSchoolNameTv.setText(schoolName);
        mClassesNameTv.setText(classesName);
        mSchoolDbUtils = new SchoolDbUtils(AppContext.getInstance().mDbManager);
        mImageLoader = new ImageLoader(mCurrentActivity,-1);
        // The logo is fetched only when a URL was passed; otherwise the icon keeps whatever the
        // layout gives it.
        if(!TextUtils.isEmpty(schoolLog)){
            mImageLoader.get(schoolLog,mSchoolIcon);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }
    /**
     * This screen listens for no broadcasts, which is why setBroadcastFilter adds no actions.
     */
    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * With the tag "first_regist" this screen only finishes and no kid info page is opened; from
     * any other entry it opens KidInfoActivity with CLEAR_TOP. In both cases the broadcast at the
     * end closes the class list behind it.
     */
    public void startKidInfoActivity(){
        Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
        intent.putExtra("kid",mKidId);
        intent.putExtra("start_kidinfo_tag","ClassInfoActivity");
        //注册开启的
        if("first_regist".equals(mSearchTag)){
            finish();
        }
        else{
            //从设置界面开启的，则需要清除之前开启的activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UIUtils.startActivityWrapper(mCurrentActivity,intent);
        }
        //广播关闭搜索班级界面
        AppContext.getInstance().getBroadcast().sendBroadcast("applyclass_closebefore", 1048581);
    }

    //申请加入班级
    private void apply(){
        TreeMap<String,String> mParms = new TreeMap<String,String>();
        mParms.clear();
        mParms.put("class_id",""+mClassesId);
        mParms.put("kid_id",""+mKidId);
        // The user id comes from the account manager, so an account must already be loaded when
        // the user applies.
        mParms.put("user_id",""+(AppContext.getInstance().mAccountManager.getUUid()));

        String url = "api/v1609/kids/school/register";

        VolleyRequestUtils.mPostRequest(this, url, mParms, APPLY_FOR_CLASS_TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if(result == null){
                    applyFail();
                }else{
                    try {
                        int code = result.getInt("code");
                        // Code 0 shows the toast even when data is null; in that case nothing is
                        // saved and the screen stays open.
                        if(code == 0){  //成功的response
                            ToastUtil.toast(getApplicationContext(), "已提交申请~");
                            if(!result.isNull("data")) {
                                JSONObject data = result.getJSONObject("data");
                                School mSchool = GsonUtils.json2Bean(data,School.class);
                                // The server record gets the kid id set here because checkIsAdded
                                // looks rows up by class id and kid id.
                                mSchool.setKid_id(mKidId);
                                //报存数据到数据库中
                                mSchoolDbUtils.insertSchool(mSchool);
                                //关闭activity
                                mCurrentActivity.finish();
                                //跳转到孩子信息页面
                                startKidInfoActivity();
                            }
                        }else if(-1 == code){ //服务器提交内容保存失败
                            ToastUtil.toast(getApplicationContext(), "提交数据失败~");
                        }else{  //显示服务器返回的错误提示
                            // Any code other than 0 or -1 shows the server's own message text.
                            String message = result.getString("message");
                            ToastUtil.toast(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Network or server errors show the generic retry toast.
                applyFail();
            }
        });
    }

    private void applyFail(){
        ToastUtil.toast(getApplicationContext(), "申请加入班级失败，请稍候重试~");
    }

    /**
     * Returns true when the local table already holds a record for this class and kid.
     */
    public boolean checkIsAdded(){
        School mSchool = mSchoolDbUtils.querySchooolByClassIdAndKidId(mClassesId,mKidId);
        return mSchool != null;
    }
}
