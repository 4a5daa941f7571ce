/*
 * Shows a full-screen popup list of labels given by setData and reports the tapped label's index
 * through CallBack, then closes. A tap on the area around the list also closes it without a
 * callback. The adapter reads the outer mDatas field on every call, so a list passed to setData
 * takes effect after notifyDataSetChanged.
 */
package com.syvitia.android.school.photowall;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :弹出相册类型选择器
 */

public class CommonSelectTypePop extends PopupWindow {

    private Context context;
    private FrameLayout mRootView;
    private ListView mListView;
    private SelectAdapter adapter;
    private List<String> mDatas=new ArrayList<>();

    public CommonSelectTypePop(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        View view= LayoutInflater.from(context).inflate(R.layout.select_album_type_pop,null);

        mListView= (ListView) view.findViewById(R.id.mListView);
        mRootView= (FrameLayout) view.findViewById(R.id.mRootView);

        setContentView(view);
        adapter=new SelectAdapter();
        mListView.setAdapter(adapter);

        // Both dimensions fill the screen so mRootView covers everything behind the list and can
        // catch the dismissing tap.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        // 软键盘不会影响PopupWindow的显示
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 处理键盘挡住输入框的问题
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The index passed on is the list position, which is the index in the setData list; the
        // popup only dismisses here when a callback has been set.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 if(callBack!=null){
                     callBack.callBack(position);
                     dismiss();
                 }
            }
        });

        mRootView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Keeps the caller's list object rather than copying it, so the caller's later changes to that
     * list reach the adapter when it next redraws.
     */
    public void setData(List<String> mDatas){
        this.mDatas=mDatas;
        adapter.notifyDataSetChanged();
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack{
        public void callBack(int select);
    }

    public class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each call builds a fresh centered TextView for the label at index i, ignoring the view
         * passed in for reuse.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            TextView mTextView=new TextView(context);
            mTextView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mTextView.setHeight(ScreenUtils.dp2px(context,40));
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setText(mDatas.get(i));

            return mTextView;
        }
    }
}
