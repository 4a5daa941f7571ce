/*
 * Hosts the parenting section in a FragmentTabHost whose tabs come from two static maps keyed by
 * tab tag: one gives each tab's indicator layout, the other its fragment class. A bottom audio bar
 * takes the tab bar's place. On a "display_audiopanel" broadcast the tab bar slides out and the
 * bar slides in, or the reverse, using four ObjectAnimators built once in initAnimation. The bar's
 * button drives the MediaPlayManager singleton, and its icon is refreshed from the player's state.
 * When launched with a "kid" extra, a dialog offers to open KidInfoActivity for that child; a
 * "login_out" broadcast or the back key closes the activity.
 */
package com.syvitia.android.parenting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.home.R;
import com.syvitia.android.main.BaseFragmentActivity;
import com.syvitia.android.main.ui.KidInfoActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/***
 * 育儿課堂Tabs主入口，
 * */
public class MainTabsFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Tags serve as map keys and, through toString, as tab ids; tag 1 has no entry in either map,
     * so no tab is built for it.
     */
    private static final Integer TABTAG_YRZX = 0;// 育儿资讯Tag
    private static final Integer TABTAG_KLYZ = 1;// 卡乐育子Tag
    private static final Integer TABTAG_ZJKT = 2;// 专家课堂Tag
    private static final Integer TABTAG_YRWD = 3;// 育儿问答Tag

	private FragmentTabHost mTabHost = null;
	/**
	 * Maps each tab tag to the layout inflated as its indicator; inittabs walks this map, so only
	 * tags present here become tabs.
	 */
	private static Map<Integer, Integer> sMapTabs = new HashMap<Integer, Integer>();
	/**
	 * Maps each tab tag to the fragment class the tab host creates when that tab is selected; it
	 * must hold every key of sMapTabs, because a missing key makes get return null for addTab.
	 */
	private static Map<Integer, Class<?>> sMapTabsClass = new HashMap<Integer, Class<?>>();
	
	private RelativeLayout mAudioPlayPanel;// 底部栏，播放条
	private ImageView mAudipPlayView;// 播放按钮
	private TextView mAudioPanelAlbumTitle;// 播放条专辑名称
	private TextView mAudioPanelTrackTitle;// 播放条单集名称
	/**
	 * Read in onPause to decide whether the custom scale/translate transition is used; onResume
	 * resets it to false.
	 */
	private boolean mIsBackUseAnimation ;// 使用返回按钮

	// 相关滑动动画，滑入滑出
	ObjectAnimator mAnimTabApperar, mAnimTabDis;
	/**
	 * Slide animators for the tab bar and the audio bar, built once in initAnimation and reused by
	 * every onReceive.
	 */
	ObjectAnimator mAnimAudioPanelApperar, mAnimAudioPanelDis;
    /**
     * Child taken from the launch extras under "kid"; startKidInfoAcitivy reads it later when the
     * user accepts the dialog.
     */
    private Children mNoClassKid;
    /**
     * Kept so showJoinClassDialog can cancel an earlier dialog that is still showing before it
     * builds a new one.
     */
    Dialog mJoinClassDialog;
    private AccountDbUtils mAccountDbUtils;
    SharePreferenceUtil spUtils;
	
	static {
        sMapTabs.put(TABTAG_YRZX, R.layout.jz_yrzxtabfragment_indicator);
        sMapTabs.put(TABTAG_ZJKT, R.layout.jz_zjkttabfragment_indicator);
        sMapTabs.put(TABTAG_YRWD, R.layout.jz_yrwdtabfragment_indicator);

        sMapTabsClass.put(TABTAG_YRZX, ParentingInfoFragment.class);
        sMapTabsClass.put(TABTAG_YRWD, QaTabsFragment.class);
        sMapTabsClass.put(TABTAG_ZJKT, ProfessionalClassFragment.class);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_activity_maintabsfragment_layout;
	}

	@Override
	protected void findViewById() {
        mAudioPlayPanel = (RelativeLayout) this.findViewById(R.id.audio_panel);
        // The audio bar starts hidden and only appears through onReceive.
        mAudioPlayPanel.setVisibility(View.GONE);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mAudipPlayView = (ImageView) this.findViewById(R.id.audio_play);
        mAudioPanelAlbumTitle = (TextView) this.findViewById(R.id.mediaalbum_title);
        mAudioPanelTrackTitle = (TextView) this.findViewById(R.id.mediatrack_title);
        
        mAudipPlayView.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {

	}

    @Override
    protected void onResume() {
        super.onResume();
        mIsBackUseAnimation = false;

        MobclickAgent.onResume(this);
        // spUtils is created in initData, so this needs initData to have run before the first
        // resume; it clears the stored "is_turnto_parenting" flag each time the screen comes back.
        spUtils.writeBooleanValue("is_turnto_parenting", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The custom transition replaces the default one only while the flag is set.
        if(mIsBackUseAnimation)
        {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

    @Override
	protected void initData(Bundle savedInstanceState) {
        spUtils = new SharePreferenceUtil(this.getApplicationContext(), "caihong");

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before the addTab calls in inittabs; tab fragments are placed into the
        // realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// Removes the dividers drawn between tab indicators.
		mTabHost.getTabWidget().setDividerDrawable(null);

		inittabs();
		
		// Must run after mTabHost and mAudioPlayPanel are set, because the animators capture those
		// views as their targets.
		initAnimation();

        mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            // With no extras or no "kid" value, no dialog is shown.
            mNoClassKid = (Children)bundle.get("kid");

            // 有未加入班级的宝宝时，提示加入班级。
            if(mNoClassKid != null) {
                showJoinClassDialog(mNoClassKid.name);
            }
        }

	}

	/**
	 * 动画初始化，Tab栏和播放条的滑入滑出
	 * */
	private void initAnimation() {

	    // Slides the tab bar up 180 px over 300 ms, then sets it GONE so it no longer takes layout
	    // space or touches.
	    mAnimTabDis = ObjectAnimator.ofFloat(mTabHost, "translationY", 0.0f, -180.0f).setDuration(300);
	    mAnimTabDis.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationCancel(Animator animation) {
                
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTabHost.setVisibility(View.GONE);
                
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                
            }});
        
        // Brings the tab bar from 180 px below back to 0; the end listener marks it visible,
        // though onReceive already does so before starting.
        mAnimTabApperar = ObjectAnimator.ofFloat(mTabHost, "translationY", 180.0f, 0.0f).setDuration(300);
        
        mAnimTabApperar.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationCancel(Animator animation) {
                
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTabHost.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                
            }});
        
        // Slides the audio bar from 180 px below into place; when it ends, the bar is resized to
        // the tab host's current width and height so it covers the same area.
        mAnimAudioPanelApperar =ObjectAnimator.
                ofFloat(mAudioPlayPanel, "translationY", 180, 0).setDuration(300);
        mAnimAudioPanelApperar.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationCancel(Animator animation) {
                
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAudioPlayPanel.setLayoutParams(new FrameLayout.LayoutParams(mTabHost.getWidth(), mTabHost.getHeight()));
                mAudioPlayPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                
            }});

        // Mirror of the tab exit: slides the bar up 180 px, then hides it.
        mAnimAudioPanelDis = ObjectAnimator.ofFloat(mAudioPlayPanel, "translationY", 0, -180).setDuration(300);
        mAnimAudioPanelDis.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationCancel(Animator animation) {
                
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAudioPlayPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }

            @Override
            public void onAnimationStart(Animator animation) {
                
            }});
	}
	

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Both actions are handled in onReceive; any other action only reaches the superclass
		// call.
		filter.addAction("display_audiopanel");
        filter.addAction("login_out");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int returnCode, Bundle returnValue) {
		super.onReceive(action, returnCode, returnValue);
		if(action.equalsIgnoreCase("display_audiopanel")){
			// A missing flag reads as false and takes the hide branch.
			boolean isdisplay = returnValue.getBoolean("is_display_audiopanel", false);
			if(isdisplay){
				// Fills the labels and icon from the album the player currently holds, before the
				// bar becomes visible.
				initAudioPanel(MediaPlayManager.getInstance().getMediaAlbum());
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				// Sizes the bar to the tab host's measured size before the tab host slides away,
				// so the bar fills the tab bar's spot; the enter animation's end listener repeats
				// the sizing.
				mAudioPlayPanel.setLayoutParams(new FrameLayout.LayoutParams(mTabHost.getWidth(),mTabHost.getHeight()));
				mAnimTabDis.start();
				mAnimAudioPanelApperar.start();
			}else{
			    // Set visible first because the exit animation left it GONE, and it could not be
			    // seen sliding back otherwise.
			    mTabHost.setVisibility(View.VISIBLE);
			    mAnimTabApperar.start();
				mAnimAudioPanelDis.start();
			}
		} else if(action.equalsIgnoreCase("login_out")) {
            // Logging out closes this screen.
            finish();
        }
	}

	/**
	 * 设置每个Tab显示资源
	 * */
	private View getIndicatorView(int e) {
		// Inflated without a parent; the tab host attaches it when the tab is added.
		View indicator = getLayoutInflater().inflate(e, null);
		return indicator;
	}
	
	/**
	 * 初始化Tabs
	 * */
	@SuppressWarnings("unchecked")
	private void inittabs() {
		Set<Entry<Integer, Integer>> tabset = sMapTabs.entrySet();
		for (Iterator<?> it = tabset.iterator(); it.hasNext();) {
			Map.Entry<Integer, Integer> e = (Map.Entry<Integer, Integer>) it
					.next();
			// The tag number becomes the tab id string (tag 2 gives "2"), its layout becomes the
			// indicator, and the matching class from sMapTabsClass becomes the content.
			TabSpec tspec = mTabHost.newTabSpec(e.getKey().toString())
					.setIndicator(getIndicatorView(e.getValue()));
			mTabHost.addTab(tspec, sMapTabsClass.get(e.getKey()), null);
		}
		mTabHost.getTabWidget().setBackgroundResource(R.drawable.jz_tab_bg);
		
		// Selects index 0, the first tab added, which follows the map's iteration order rather
		// than the tag value.
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * 初始化播放条
	 * **/
	private void initAudioPanel(MediaAlbum album){
		// Shows pause while playing and play while stopped, that is, the action a tap will take.
		mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause:R.drawable.jz_audio_play);
		mAudioPanelAlbumTitle.setText(album.getTitle());
		// Needs both the album and its current track to be non-null; the track title goes in the
		// second line.
		mAudioPanelTrackTitle.setText(album.getCurrentPlayingTrack().getTitle());
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.audio_play){
			if(MediaPlayManager.getInstance().isPlaying()){
				MediaPlayManager.getInstance().pause();
			}else{
				MediaPlayManager.getInstance().start();
			}
			// The icon is read back from the player after the call instead of flipped, so it
			// matches the real state even if start or pause changed nothing.
			mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause:R.drawable.jz_audio_play);
		}
	}

    private void showJoinClassDialog(String childname) {

        // Only one join dialog is kept: an earlier one still on screen is cancelled before the new
        // one replaces the reference.
        if(mJoinClassDialog!= null && mJoinClassDialog.isShowing()) {
            mJoinClassDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setPositiveButton(R.string.maintabsactvity_joindialg_positivebtntitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 确定加入，跳转到宝宝的加入班级流程
                startKidInfoAcitivy();
            }
        });

        builder.setNegativeButton(R.string.maintabsactvity_joindialg_canceltitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消加入，什么也不做
            }
        });

        builder.setTitle(R.string.maintabsactvity_joindialg_title);
        // The child's name fills the placeholder in the message format string.
        builder.setMessage(getString(R.string.maintabsactvity_joindialg_content, childname));
        mJoinClassDialog = builder.create();
        mJoinClassDialog.show();
    }

    public void startKidInfoAcitivy() {
        // Passes the child's id and the logged-in account's role; mNoClassKid is non-null when
        // reached from the dialog, because the dialog only opens for a non-null kid.
        Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
        intent.putExtra("kid", mNoClassKid.getKid_id());
        intent.putExtra("kid_parent_role", mAccountDbUtils.getCurrentLoginAccount().getRole());
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    /***
     * 启动登陆页面
     * */
    private void startLoginActivity(){
        // Opens the login screen through the shared start wrapper.
        Intent intent = new Intent(this, LoginActivity.class);
        UIUtils.startActivityWrapper(this, intent);
    }

    /**
     * 监听back键
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press (repeat count 0) closes the screen with result
        // 10011; repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.setResult(10011);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
