/*
 * Hosts a three-page question-and-answer screen inside a pager that cannot be swiped, with tab
 * buttons choosing the page and a fourth button opening an ask screen. _initView binds the buttons
 * and the pager. _initData then builds two QaFragment instances, told apart by a "currentPager"
 * argument of 0 or 1, plus a QaSearchFragment, and hands all three to the adapter. currentPager is
 * shared by onClick and setCurrentColor, which keeps the pager position and the highlighted tab in
 * step. Opening an ask screen sets needRefresh, so the next onResume tells both list pages to
 * refresh once.
 */
package com.syvitia.android.newdevelop.parenting.answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.home.R;
import com.syvitia.android.main.MyViewPagerAdapter;
import com.syvitia.android.newdevelop.base.BaseFragment;
import com.syvitia.android.parenting.AskActivity;
import com.syvitia.android.parenting.ParentAskActivity;
import com.syvitia.android.parenting.QaFragment;
import com.syvitia.android.parenting.QaSearchFragment;
import com.syvitia.android.school.MyViewPager;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentingAnswerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 初始化fragment时候需要的值
     */
    public final static int PAGE_NEW = 0;
    public final static int PAGE_MYQUESTION = 1;
    /**
     * Pager positions stored in currentPager; setCurrentColor maps each one to the tab it
     * highlights.
     */
    public final static int PAGE_SEARCH = 3;

    private TextView mNewBtn;
    private TextView mMyQuestionBtn;
    private TextView mSearchBtn;
    private MyViewPager myViewPager;
    private MyViewPagerAdapter adapter;
    /**
     * Index of the page last chosen. It starts at PAGE_NEW, so the first page and its tab are
     * selected when data is first initialised.
     */
    private int currentPager = 0;
    private QaFragment newQAFragment;
    private QaFragment questionQAFragment;
    private List<Fragment> mDatas = new ArrayList<Fragment>();
    private TextView mQuestionBtn;

    /**
     * Set when an ask screen is launched and cleared in onResume after both list fragments are
     * told to refresh, so each launch causes one refresh.
     */
    private boolean needRefresh = false;

    @Override
    protected int _attachLayoutRes() {
        return R.layout.new_fragment_parenting_answer;
    }

    @Override
    protected void _initView() {
        mNewBtn = (TextView) mRootView.findViewById(R.id.mNewBtn);
        mMyQuestionBtn = (TextView) mRootView.findViewById(R.id.mMyQuestionBtn);
        mSearchBtn = (TextView) mRootView.findViewById(R.id.mSearchBtn);
        mQuestionBtn = (TextView) mRootView.findViewById(R.id.mQuestionBtn);

        myViewPager = (MyViewPager) mRootView.findViewById(R.id.myViewPager);
        // Three offscreen pages keep all three child fragments alive, and both scroll switches are
        // off, so pages change only through the tab buttons.
        myViewPager.setOffscreenPageLimit(3);
        myViewPager.setCanScroller(false);
        myViewPager.setCanTouchScroller(false);

        mNewBtn.setOnClickListener(this);
        mMyQuestionBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mQuestionBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after returning from the ask flow; an ordinary resume leaves the lists as
        // they are.
        if(needRefresh) {
            newQAFragment.setRefresh();
            questionQAFragment.setRefresh();
            needRefresh = false;
        }
    }

    @Override
    protected void _initData() {

        newQAFragment = new QaFragment();
        Bundle bundle = new Bundle();
        // This argument is what tells the two QaFragment instances apart (0 for the new list, 1
        // for my questions). The order of the adds below fixes each fragment's pager index.
        bundle.putInt("currentPager",0);
        newQAFragment.setArguments(bundle);
        questionQAFragment = new QaFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("currentPager",1);
        questionQAFragment.setArguments(bundle2);
        mDatas.add(newQAFragment);
        mDatas.add(questionQAFragment);
        mDatas.add(new QaSearchFragment());
        adapter = new MyViewPagerAdapter(mDatas, getChildFragmentManager());
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(currentPager);
        setCurrentColor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mNewBtn:
                currentPager = PAGE_NEW;
                break;
            case R.id.mMyQuestionBtn:
                currentPager = PAGE_MYQUESTION;
                break;
            case R.id.mSearchBtn:
                currentPager = PAGE_SEARCH;
                break;
            case R.id.mQuestionBtn:
                startAskActivity();
                break;
        }
        // The ask button leaves currentPager unchanged, so for that button this only reselects the
        // page already shown.
        myViewPager.setCurrentItem(currentPager);
        setCurrentColor();

    }

    private void setCurrentColor(){
        // All tabs are cleared first, so at most one tab stays selected after the switch.
        mNewBtn.setSelected(false);
        mMyQuestionBtn.setSelected(false);
        mSearchBtn.setSelected(false);
        switch (currentPager){
            case PAGE_NEW:
                mNewBtn.setSelected(true);
                break;
            case PAGE_MYQUESTION:
                mMyQuestionBtn.setSelected(true);
                break;
            case PAGE_SEARCH:
                mSearchBtn.setSelected(true);
                break;
        }
    }  private void startAskActivity(){

        // Only an account with a non-empty type may ask; any other account gets a long toast.
        // Config.isTeacher picks which ask screen opens, and needRefresh is raised so the lists
        // reload when this fragment resumes.
        APPAccount appAccount = AppContext.getInstance().mAccountManager.getAPPAccount();
        String type = appAccount.gettype();
        if (type != null && type.length() > 0)
        {
            Intent startIntent = null;
            if (Config.isTeacher) {
                startIntent = new Intent(mContext, AskActivity.class);
            } else {
                startIntent = new Intent(mContext, ParentAskActivity.class);
            }
            UIUtils.startActivityWrapper(mContext, startIntent);
            needRefresh = true;
        } else {
            ToastUtils.showLongToast(mContext, "普通账户,权限不够！");
        }

    }
}
