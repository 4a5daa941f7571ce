/*
 * Shows the "my" tab: an account header (name, number, avatar) and rows leading to settings,
 * about, system messages, cameras, live service and certification. Each onResume reloads the
 * account, redraws the header, sends a seller-profile request and asks check_charge_type whether
 * to show the live-service row. A "notify_certification_get" broadcast is handled in onReceive: a
 * CertificationPostHandler taken from the bundle enables the certification row, and
 * handlerCertificationMessage sets the label, seller and Tag_verify. handlerClickToCertification
 * later reads Tag_verify to pick the screen to open.
 */
package com.syvitia.android.main.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.camera.MyCameraInfoListActivity;
import com.syvitia.android.certification.CertificationPostHandler;
import com.syvitia.android.certification.CertificationResultActivity;
import com.syvitia.android.certification.CertificationTipsActivity;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.AboutUsActivity;
import com.syvitia.android.main.ui.SettingActivity;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.pay.PayMoneySelecyActivity;
import com.syvitia.android.personal.SystemMessageActivity;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabsFragment extends BaseFragment {
	private APPAccount appaccount;
	/**
	 * This field hides the base-class field of the same name; this instance is built in initData
	 * with R.drawable.photo_thumbnail.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Set only when a code 0 reply carries data; it is then passed to the result screen.
	 */
	private Seller seller;
	
	private RoundedImageView iv_avatar;
	private TextView title_name;
	private TextView tv_account_name;
	private TextView tv_account_number;

	private RelativeLayout ll_into_public;
	private LinearLayout ll_collection;
	private LinearLayout ll_my_camera;
	private LinearLayout ll_live_service;
	private LinearLayout ll_setting;
	private LinearLayout ll_about_us;
	private LinearLayout ll_kid_record;
	private LinearLayout ll_user_feedback;
	private TextView certification_result;
	
	private TextView mSystemMessageBtn;
	
	/**
	 * 0 opens the tips screen on click, 1 opens the result screen, and -1 (set when the user is
	 * not found) opens nothing.
	 */
	private int Tag_verify = 0;
	
	private View mFirstLine;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_fragment_my;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		//find ui
		title_name = (TextView) viewcontainer.findViewById(R.id.title_name);
		//头像
		iv_avatar = (RoundedImageView) viewcontainer.findViewById(R.id.iv_avatar);
		//姓名
		tv_account_name = (TextView) viewcontainer.findViewById(R.id.tv_account_name);
		//彩虹账户号码
		tv_account_number = (TextView) viewcontainer.findViewById(R.id.tv_account_number);
		
		//系统消息
		mSystemMessageBtn = (TextView) viewcontainer.findViewById(R.id.mSystemMessageBtn);
		//创办公共频道
		ll_into_public = (RelativeLayout) viewcontainer.findViewById(R.id.ll_into_public);
		//屏蔽入口
		ll_into_public.setOnClickListener(mOnClickListener);
		// setOnClickListener makes a view clickable, so this call has to come after it to keep the
		// row disabled; only onReceive enables it again.
		ll_into_public.setClickable(false);
		//摄像头
		ll_my_camera = (LinearLayout) viewcontainer.findViewById(R.id.ll_my_camera);
		//直播服务
		ll_live_service = (LinearLayout) viewcontainer.findViewById(R.id.ll_live_service);
		// This divider is hidden and shown together with the live-service row in onVisible.
		mFirstLine = viewcontainer.findViewById(R.id.mFirstLine);
		//如果点击摄像头就进入我的摄像头设备列表
		ll_my_camera.setOnClickListener(mOnClickListener);
		//直播服务
		ll_live_service.setOnClickListener(mOnClickListener);
		//设置
		ll_setting = (LinearLayout) viewcontainer.findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(mOnClickListener);
		//关于我们
		ll_about_us = (LinearLayout) viewcontainer.findViewById(R.id.ll_about_us);
		ll_about_us.setOnClickListener(mOnClickListener);
		
		mSystemMessageBtn.setOnClickListener(mOnClickListener);
		
		// The label has no listener; handlerCertificationMessage writes its text.
		certification_result = (TextView) viewcontainer.findViewById(R.id.certification_result);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.tab_display_my);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 获取该用户的个人信息
		appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
		mImageLoader = new ImageLoader(getActivity(),R.drawable.photo_thumbnail);
		//初始化
		initView();
	}
	
	private void initView(){
		// With no account, the header keeps its inflated content.
		if(appaccount != null){
			//设置昵称
			String name = appaccount.getname();
			String account_number = appaccount.getmobile();
			// An empty or null name falls back to the user id; for example, name "" and user id 42
			// show "42".
			if(name !=null && name.length()>0){
				tv_account_name.setText(name);
			}else{
				String userid = String.valueOf(appaccount.getuser_id());
				tv_account_name.setText(userid);
			}
			tv_account_number.setText("彩虹账户："+account_number);
			//设置头像
			if(appaccount.getAvatar() != null && appaccount.getAvatar().length()>0){
				mImageLoader.get((appaccount.getAvatar()), iv_avatar);
			}
		}
	}
	
	/**
	 * 切换到该fragment的时候自动刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The account is read again on every resume, so changes made on other screens appear here;
		// the first draw already happened in initData.
		appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
		initView();
		GetCertificationMessage();
		onVisible();
	}
	
	/*
	 * Description: 内部ViewClick listener
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The ll_into_public case only fires once onReceive has made that row clickable.
			switch (v.getId()) {
			//直播服务	
			case R.id.ll_live_service:
				//跳入直播服务界面
				Intent intentService = new Intent(getActivity(), PayMoneySelecyActivity.class);
				startActivity(intentService);
				break;
				
				
				
				
			//路转公共频道	
			case R.id.ll_into_public:
				handlerClickToCertification();
				break;
				
				
				
			//我的摄像头	
			case R.id.ll_my_camera:
				//点击效果为跳入我的摄像头设备的列表界面
				handlerTurnToMyCamera();
				break;
				
				
			//查看系统消息	
			case R.id.mSystemMessageBtn:
				Intent inent_sys = new Intent(getActivity(),SystemMessageActivity.class);
				startActivity(inent_sys);
				break;
				
				
				
			//设置	
			case R.id.ll_setting:
				Intent intent1 = new Intent(getActivity(),SettingActivity.class);
				startActivity(intent1);
				break;
				
				
				
			//关于我们	
			case R.id.ll_about_us:
				Intent intent_us = new Intent(getActivity(),AboutUsActivity.class);
				startActivity(intent_us);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 进入身份认证的页面
	 */
	private void handlerClickToCertification() {
		//跳入身份认证的icon
		switch (Tag_verify) {
		//点击的是未接受身份认证状态的处理
		case 0:
			// Tag_verify 0 is the default, and also the value set after an error message other
			// than "user not found".
			Intent intent1 = new Intent(getActivity(),CertificationTipsActivity.class);
			startActivity(intent1);		
			break;
			
		//点击的是已经接受身份认证状态的处理
		case 1:
			Intent intent2 = new Intent(getActivity(),CertificationResultActivity.class);
			// Without a seller the result screen is started with no extra.
			if(seller != null){
				// This putExtra overload compiles only because Seller is Serializable or
				// Parcelable.
				intent2.putExtra("certification_message", seller);
			}
			startActivity(intent2);
			break;

		// Tag_verify -1 reaches here, so nothing opens.
		default:
			break;
		}
	}

	private void handlerTurnToMyCamera(){
		Intent intent = new Intent(getActivity(),MyCameraInfoListActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Must match the action string compared in onReceive.
		filter.addAction("notify_certification_get");
	}

	@Override
	protected boolean registerReceiver() {
		// Returning true makes the base class register the receiver in onCreate and unregister it
		// in onDestroy.
		return true;
	}

	@Override
	public void onReceive(String action, int notifyid, Bundle bundel) {
		super.onReceive(action, notifyid, bundel);
		if(action.equalsIgnoreCase("notify_certification_get")){
			// 1048580 表示请求出错
			if(notifyid != 1048580){
				Log.i("HOME", "--------post certification message success!------------");
				// A missing entry under "bundle_certification_get" yields null, which shows a
				// toast and leaves the row unclickable.
				CertificationPostHandler resulthandler = (CertificationPostHandler) bundel.get("bundle_certification_get");
				if(resulthandler != null){
					// This is the only place the certification row becomes clickable.
					ll_into_public.setClickable(true);
					handlerCertificationMessage(resulthandler);
				}else{
					ToastUtils.showLongToast(mCurrentActivity, "获取商户信息失败！");
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
			}
		}
	}
	
	/**
	 * 将对应的商户信息返回的信息做处理显示
	 * @param resulthandler
	 */
	private void handlerCertificationMessage(CertificationPostHandler resulthandler) {
		// 判断信息结果的正误信息
		if (resulthandler != null) {
			// code 0 with a seller stores it and sets Tag_verify to 1 for any verify_status. A status
			// other than the three known ones leaves the label text unchanged. code 0 without a
			// seller (the user is none) shows the message like the other codes.
			if (resulthandler.code == 0 && resulthandler.data != null) {
				// 当返回正常结果的时候
				String verify_result = resulthandler.data.getverify_status();
				//意味着返回的解析成功，因此在已经认证的状态下，点击图标可以查看到对应的信息结果
				seller = resulthandler.data;
				Tag_verify = 1;
				if(verify_result.equals("to_verify"))
				{
					certification_result.setText("待入驻");
				}else if(verify_result.equals("pass_verify")){
					certification_result.setText("已入驻");
				}else if(verify_result.equals("verify_failed")){
					certification_result.setText("入驻失败");
				}
			} else if(resulthandler.code == -1)
			{
				//出现异常
				ToastUtils.showLongToast(mCurrentActivity,"获取商户信息失败！");
			}else{
				//打印异常信息
				String message =  resulthandler.message;
				// Any code other than 0 and -1 (and code 0 without data) puts the server message
				// straight into the label.
				certification_result.setText(message);
				//解析异常
				if(message.equals("未找到用户")){
					// Only an exact match of this message disables the row and sets Tag_verify to
					// -1.
					ll_into_public.setClickable(false);
					Tag_verify = -1;
				}else{
					Tag_verify = 0;
				}
			}
		}
	}
	
	/**
	 * 获取商户认证信息
	 */
	public void GetCertificationMessage() {
		// 去服务器加载数据后再显示
		if (appaccount != null) {
			// A user id of 0 sends no request, so the label keeps its previous text.
			int user_id = appaccount.getuser_id();
			if(user_id != 0){
				// This only sends the request; the label changes when onReceive later gets a
				// notify_certification_get broadcast.
				AppContext.getInstance().mHomeNetManager.nSendGetRequest("api/v1609/users/seller/profile/",""+user_id,null,
						0);
			}	
		}
	}
	
	//查询学校是否代缴费用，据此隐藏或显示直播服务入口
	public void onVisible(){
		// A TreeMap keeps the request parameters sorted by key.
		TreeMap<String, String> mParms = new TreeMap<String, String>();
		// The id here comes from getUUid, not from appaccount.getuser_id as in
		// GetCertificationMessage.
		mParms.put("user_id", ""+AppContext.getInstance().mAccountManager.getUUid());
		String url = "api/v1609/users/check_charge_type";
		VolleyRequestUtils.mGetRequest(getActivity(), url, mParms, "",new VolleyResultListener(){
			@Override
			public void requestSuccess(JSONObject result) {
				if (result != null) {
					try{
					int code = result.getInt("code");
					// A non-zero code leaves both views as they are.
					if(code == 0){
						JSONObject data = result.getJSONObject("data");
						 // true hides the live-service row and its divider, false shows both; a
						 // missing key throws JSONException, which is caught and leaves visibility
						 // unchanged.
						 boolean school_charge = data.getBoolean("school_charge");
						 if(school_charge){
							 ll_live_service.setVisibility(View.GONE);
							 mFirstLine.setVisibility(View.GONE);
						 }else{
							 ll_live_service.setVisibility(View.VISIBLE);
							 mFirstLine.setVisibility(View.VISIBLE);
						 }
					}
					}catch (JSONException e) {
						    e.printStackTrace();
					}
					
				}
			}
				
			// Network errors are ignored, so the rows keep their current visibility.
			@Override
			public void requestError(VolleyError error) {
			}
					
		});
	}
}
