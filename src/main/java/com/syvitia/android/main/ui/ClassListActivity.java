/*
 * Lists the classes of the school chosen on the search screen. initData reads the kid id, school
 * id, school name, logo and search tag, attaches an empty adapter and asks the server for the
 * classes of that school_id; a code 0 response with data replaces the adapter contents. Tapping a
 * row opens ClassInfoActivity with the class id and name plus the school and kid details received
 * here. The screen registers for "applyclass_closebefore", which ClassInfoActivity sends after a
 * successful application, and finishes when it arrives, so the user does not return to this list.
 */
package com.syvitia.android.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.bean.Classes;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.adapter.SearchClassesListAdapter;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索到班级后的列表界面
 */

public class ClassListActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener {
    private TextView mTitleName;
    private ListView mListView;
    private SearchClassesListAdapter mAdapter;
    private String mSchoolName;             //从搜索页面带过来的学校名字
    private long mCurrentKidId;             //家长的孩子id
    private long mSchoolId;                 //学校id
    private String mSchoolLog;              //学校图标，对应的url
    /**
     * Tag passed with the GET request made in getClassData.
     */
    private static final String CLASS_LIST_GET_DATA = "class_list_get_data";
    private String mSearchTag;              //从哪个页面进入搜索页面的,first_regist为首次注册
    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_list;
    }

    @Override
    protected void findViewById() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mTitleName = (TextView) findViewById( R.id.title_name);
        mListView = (ListView) findViewById( R.id.lv_class_list);
    }

    @Override
    protected void initTitle() {
        // mSchoolName is set only in initData, so the title shows the school name only if initData
        // has already run.
        mTitleName.setText(mSchoolName);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mCurrentKidId = intent.getExtras().getLong("kid_id");
        mSchoolId = intent.getExtras().getLong("school_id");
        mSchoolName = intent.getExtras().getString("school_name");
        mSchoolLog = intent.getExtras().getString("school_log");
        mSearchTag = intent.getExtras().getString("search_shcool_tag");
        // The adapter starts with an empty list so the ListView has an adapter before the response
        // arrives; the response swaps its data in later.
        List<Classes> datas = new ArrayList<>();
        mAdapter = new SearchClassesListAdapter(datas,mCurrentActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        //向服务器请求班级列表
        getClassData();
    }
    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Sent by ClassInfoActivity.startKidInfoActivity once an application succeeds.
        filter.addAction("applyclass_closebefore");
    }
    @Override
    public void onReceive(String name, int module, Bundle bundle) {
        super.onReceive(name, module, bundle);
        // The action name is matched ignoring case.
        if("applyclass_closebefore".equalsIgnoreCase(name)){
            //收到该通知，将该activity销毁关闭
            finish();
        }
    }
    @Override
    protected boolean registerReceiver() {
        // Returns true, unlike ClassInfoActivity, because this screen depends on the close
        // broadcast.
        return true;
    }

    /** 向服务器请求班级列表 */
    private void getClassData(){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("school_id",""+mSchoolId);
        String url = "api/v1609/schools/classes";
        VolleyRequestUtils.mGetRequest(this,url,params,CLASS_LIST_GET_DATA,new VolleyResultListener(){
            @Override
            public void requestSuccess(JSONObject result) {
                if(result == null){
                    loadFail();
                }else{
                    try {
                        int resultCode = result.getInt("code");
                        if(0 == resultCode){
                            // A null data field shows the "no classes" toast; an empty array
                            // instead leaves an empty list with no message.
                            if(!result.isNull("data")) {
                                JSONArray data = result.getJSONArray("data");
                                //转换成Bean
                                List<Classes> datas = GsonUtils.jsonToBeanList(data, Classes.class);
                                //装载数据
                                mAdapter.setDatas(datas);
                                //更新界面
                                mAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtil.toast(getApplicationContext(), "该学校暂未设置班级~");
                            }
                        }else if (-1 == resultCode){
                            // Code -1 is shown as the generic load failure; other non-zero codes
                            // show the server message.
                            loadFail();
                        } else {
                            String message = result.getString("message");
                            ToastUtil.toast(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        // A parse error also shows the load failure toast after printing the
                        // trace.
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

    private void loadFail(){
        ToastUtil.toast(getApplicationContext(),"获取数据失败~");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current data, which is the list last set from the server.
        Classes classes = (Classes)mAdapter.getItem(position);
        Intent intent = new Intent(mCurrentActivity,ClassInfoActivity.class);
        // These keys must match the ones ClassInfoActivity.initData reads, including the spellings
        // "classed_name" and "search_shcool_tag". The search tag is passed through so
        // ClassInfoActivity can choose how to leave after applying.
        intent.putExtra("classes_id",classes.getClase_id());
        intent.putExtra("kid_id",mCurrentKidId);
        intent.putExtra("school_name",mSchoolName);
        intent.putExtra("classed_name",classes.getName());
        intent.putExtra("school_log",mSchoolLog);
        intent.putExtra("search_shcool_tag",mSearchTag);
        UIUtils.startActivityWrapper(mCurrentActivity,intent);
    }
}
