/*
 * Shows and edits the signed-in user's settings: name, avatar, phone number, the children list,
 * three local download and upload switches, two server-side chat push switches, a WEIXIN account
 * binding, cache clearing and logout. initData takes the account objects from AppContext and fills
 * the views. onResume then requests the profile, and onReceive applies the "profile" broadcast
 * reply to the views, saves it through APPAccountDbUtils and redraws the push switches and kid
 * list. Network work runs in AsyncTask inner classes whose onPostExecute updates shared fields:
 * iTag_third_part picks bind or unbind, and mOpenGpush and mOpenGpushSingle are flipped before a
 * push update and flipped back if it fails.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.APPAccountDbUtils;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.ChildrenDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.adapter.BabyListAdapter;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.net.handler.SettingHandler;
import com.syvitia.android.net.handler.UploadAvatarHandler;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.utils.DbUtils;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every settings control reports taps through onClick, and rows of the kid list report through
 * onItemClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Sent as the "start_kidinfo_tag" extra when KidInfoActivity is opened from this screen.
	 */
	private static final String KIDINFO_TAG = "SettingActivity";
	/** back button */
	private ImageView ib_back;
	/** The image view to display the using's headportrait */
	private ImageView babyAvatar;
	/** used to display the name of using */
	private TextView babyName;
	private TextView phoneInfo;
	/** Exit Button */
	private Button bt_exit;
	/** Delete Cache Button */
	private Button bt_delete_cache;
	/** switch for downloading images */
	private  ImageView mSwitchDownloadImage;
	
	/**
	 * Image download switch state; initSwitchState loads it from SettingManager, and each tap
	 * flips it, redraws it and stores it back.
	 */
	private boolean 	net_switch_image ;

	/** edittext*/
	private EditText eText;
	/** dialog for editing the user name */
	private Dialog mEditDialog;
	private TextView feedbackPhone;
	/** SharePreferenceUtil*/
	private SharePreferenceUtil spUtils;
	/**
     * 图片加载类
     */
    private ImageLoader mImageLoader;
    /**
     * Profile of the signed-in user; onResume replaces it, and the profile reply, the name change
     * and the avatar upload update its fields, each followed by insertAPPAccount.
     */
    private APPAccount mAPPAccount;
  	/**
  	 * Child that was just created, set by the create_child_success broadcast or by onNewIntent;
  	 * while it is non-null, each successful profile reply shows the join-class dialog again, and
  	 * either dialog button clears it.
  	 */
  	private Children lastChildren;
  	private  ProgressDialog mProgressDialog;
  	/**
  	 * Account holding the push settings and kids; taken from the account manager in initData and
  	 * replaced by remoteAccount.getaccount() on each successful profile reply, so it can become
  	 * null if that reply carries none.
  	 */
  	private Account mAccount;
  	private AccountDbUtils mAccountDbUtils;
  
  	/**
  	 * Passed to Account.setSetting when the account has no settings object yet.
  	 */
  	public int default_mark = 1;
  	private BabyListAdapter mBabyListAdapter;
  	private  ListView  mBabyListView;
  	private APPAccountDbUtils mAPPAppAccountDbUtils;

	private boolean 	net_switch_video;

	private  ImageView  mSwitchDownloadVideo;
	private SettingManager mSettingManager;
    private ProgressDialog mDialog;
    /**
     * Request codes that let onActivityResult tell the gallery pick (120) apart from the crop
     * result (121).
     */
    public  final  static  int RESULT_LOAD_IMAGE = 120;
    public  final  static  int RESULT_CROP_IMAGE = 121;
    /**
     * Name typed in the edit dialog, kept here because the notify_user_name reply carries only a
     * result code; the name shown and saved on success is read from this field.
     */
    private String user_new_name="";
    /**
     * 0 when no WEIXIN token is known, 1 after a profile reply lists one; UnbindWeixinTask sets it
     * back to 0, and unbindWeixin and the tip dialog's OK button branch on it.
     */
    private int iTag_third_part=0;

	/**
	 * Tags telling UpdatePushSatusTask which flag to send and which field to roll back on failure.
	 */
	public static  int TAG_SET_PUSH_GROUP = 101;
	public static  int TAG_SET_SINGLE_PUSH_GROUP = 102;
	/**
	 * Requested states of the kid chat and group chat push switches; a tap flips them before the
	 * request, so while a request runs they hold the requested value, not the confirmed one.
	 */
	private  boolean mOpenGpushSingle;
	private  boolean mOpenGpush;
    private ImageView mGroupPushSwatch;
    private ImageView mGroupPushSwatchSingle;
	private ProgressDialog mProgress;

	private RelativeLayout rl_thrid_party_weixin;
	private TextView weixin_status;

	/**
	 * Binds views and makes this activity their click listener; the switch images get their state
	 * later in initSwitchState.
	 */
	@Override
	protected void findViewById() {
		// 初始化界面组件
		ib_back = (ImageView) findViewById(R.id.back);
		babyAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
		babyName = (TextView) findViewById(R.id.tv_babyname);
		findViewById(R.id.gp_user_name).setOnClickListener(this);
		phoneInfo = (TextView) findViewById(R.id.tv_setting_phone_number);
		rl_thrid_party_weixin = (RelativeLayout)findViewById(R.id.rl_thrid_party_weixin);
		rl_thrid_party_weixin.setOnClickListener(this);
		weixin_status = (TextView) findViewById(R.id.tv_weixin_status);
		bt_exit = (Button) findViewById(R.id.bt_setting_exit);
		bt_delete_cache = (Button) findViewById(R.id.bt_setting_deleteCache);
		mSwitchDownloadImage = (ImageView) findViewById(R.id.iv_download_image);
		findViewById(R.id.rl_reset_password).setOnClickListener(this);
		ib_back.setVisibility(View.VISIBLE);
		bt_delete_cache.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		babyAvatar.setOnClickListener(this);
		mBabyListView = (ListView) findViewById(R.id.baby_list);
		// 是否使用移动网络上传数据
		mUploadDataSwitch = (ImageView)findViewById(R.id.iv_uploaddata);
		mUploadDataSwitch.setOnClickListener(this);
		// 是否下载图片
		mSwitchDownloadImage.setOnClickListener(this);
		// 是否下载视频
		mSwitchDownloadVideo = (ImageView) findViewById(R.id.iv_download_video);
		mSwitchDownloadVideo.setOnClickListener(this);
		// 群推送 开关
		mGroupPushSwatch = (ImageView) findViewById(R.id.iv_gpush_switch);
		mGroupPushSwatch.setOnClickListener(this);
		//群推送 开关2
		mGroupPushSwatchSingle = (ImageView) findViewById(R.id.iv_gpush_single_switch);
		mGroupPushSwatchSingle.setOnClickListener(this);
		
		
	}
	

	/**
	 * Copies the server's push flags into the fields and into SettingManager, where 1 means on and
	 * any other value means off. If mAccount or its settings are null, nothing changes. The switch
	 * images are not redrawn here, so callers redraw them afterwards, either directly or through
	 * initSwitchState.
	 */
	private void initSwitchByServer(){

		if(mAccount != null){

			if(mAccount.settings != null){

				if(mAccount.settings.group_chat_push_sw == 1){
					mOpenGpush = true;
					mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
				}else{
					mOpenGpush = false;
					mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
				}

				if(mAccount.settings.kid_chat_push_sw == 1){
					mOpenGpushSingle = true;
					mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
				}else{
					mOpenGpushSingle = false;
					mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
				}

			}

		}

	}

	/**
	 * Fills the name (only when non-null) and phone fields from mAPPAccount, then sets every
	 * switch image.
	 */
	private  void initView(){
		if(mAPPAccount != null){
			if(mAPPAccount.getname() != null){
				babyName.setText(mAPPAccount.getname());
			}
			phoneInfo.setText(mAPPAccount.getmobile());
		}
		initSwitchState();
	}

	/**
	 * Reads all five switch states from SettingManager, so the push switches show whatever
	 * initSwitchByServer stored just before.
	 */
	private  void  initSwitchState(){
		if(mAccount != null && mAccount.getSetting() == null){
			mAccount.setSetting(default_mark);
		}

		net_switch_image = mSettingManager.getImageSwitchState();
		net_switch_video = mSettingManager.getVedioSwitchState();
		mUseMobileNetUploadData = mSettingManager.getUploadDateSwitchState();

		setSwitchByStatus(mSwitchDownloadImage,net_switch_image);
		setSwitchByStatus(mSwitchDownloadVideo,net_switch_video);
		setSwitchByStatus(mUploadDataSwitch,mUseMobileNetUploadData);

		// 初始化群推送开关状态
		mOpenGpush = mSettingManager.getGroupPushSwitchState();
		setSwitchByStatus(mGroupPushSwatch, mOpenGpush);

		// 初始化宝宝聊天推送开关状态
		mOpenGpushSingle = mSettingManager.getGroupPushSingleSwitchState();
		setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
	}

	/**
	 * Level 1 marks on and level 0 marks off; the switch drawable chooses its image by this level.
	 */
	private  void setSwitchByStatus(ImageView mCurrentSwitch,boolean mCurrentStatus){
		 if(mCurrentStatus){
			  mCurrentSwitch.setImageLevel(1);
		 }else{
			  mCurrentSwitch.setImageLevel(0);
		 }

	}

	/**
	 * The image, video and upload switches flip, redraw and persist at once with no network call.
	 * The two push switches need a network: they show the progress dialog, flip the field and send
	 * it in UpdatePushSatusTask, whose result confirms or reverts the change.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_setting_exit) {
			tellServerImOut();
		} else if (id == R.id.back) {
			// return button
			onBackPressed();
		} else if (id == R.id.iv_setting_avatar) {
			ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);
		} else if (id == R.id.bt_setting_deleteCache) {
			// The progress dialog is shown before the task starts and dismissed in
			// ClearCacheTask.onPostExecute; cancelling it leaves the screen through the cancel
			// listener set in initData.
			mDialog.show();
			clearCache();
		} else if (id == R.id.iv_download_image) {
			net_switch_image = !net_switch_image ;
			setSwitchByStatus(mSwitchDownloadImage, net_switch_image);
			mSettingManager.setImageSwitchStatus(net_switch_image);
		} else if (id == R.id.iv_download_video) {
			net_switch_video = !net_switch_video ;
			setSwitchByStatus(mSwitchDownloadVideo, net_switch_video);
			mSettingManager.setVideoSwitchStatus(net_switch_video);
		} else if (id == R.id.iv_uploaddata) {
			mUseMobileNetUploadData = !mUseMobileNetUploadData ;
			setSwitchByStatus(mUploadDataSwitch, mUseMobileNetUploadData);
			mSettingManager.setUploadDataSwitchStatus(mUseMobileNetUploadData);
		} else if (id == R.id.rl_reset_password) {
			Intent resetintent =  new Intent(mCurrentActivity, ResetPasswordActivity.class);
			resetintent.putExtra("isresetpassword", true);
			resetintent.putExtra("from_setting", true);
			startActivity(resetintent);
		} else if (id == R.id.iv_gpush_switch) {
		    if (NetUtils.hasNetwork(mCurrentActivity)) {
		        showAndDismissProgressDialog();
		        // Flipped on the UI thread before execute so that doInBackground sends the new
		        // value; the image is redrawn only after the server accepts it.
		        mOpenGpush = !mOpenGpush ;
		        new UpdatePushSatusTask(TAG_SET_PUSH_GROUP).execute();
            } else {
                ToastUtils.showLongToast(mCurrentActivity,R.string.tips_no_network);
            }
		} else if (id == R.id.gp_user_name) {
		    showEditDialog();
		} else if (id == R.id.iv_gpush_single_switch) {
		    if (NetUtils.hasNetwork(mCurrentActivity)) {
	            showAndDismissProgressDialog();
	            mOpenGpushSingle = !mOpenGpushSingle ;
	            new UpdatePushSatusTask(TAG_SET_SINGLE_PUSH_GROUP).execute();
	        } else {
	            ToastUtils.showLongToast(mCurrentActivity,R.string.tips_no_network);
	        }
		} else if (id == R.id.rl_thrid_party_weixin) {
			unbindWeixin();
		}
	}

		/**
		 * Two steps: the gallery pick returns a Uri that starts the crop activity, and the crop
		 * result goes to getImageToView. A null intent, for example when the user backs out, is
		 * ignored. Exceptions and Errors from either step are printed instead of thrown.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			if(intent != null){
				try {
					if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK ){
						Uri uri = intent.getData();
						ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE,uri);
					}else if(requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK){
						getImageToView(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}catch(Error e){
					e.printStackTrace();
				}
			}
		}




		/**
		 * Reads the cropped bitmap from the "data" extra, shows it straight away and uploads it in
		 * the background. A null bitmap shows a toast, and missing extras do nothing. The shown
		 * image stays even if the upload later fails.
		 */
		private void getImageToView(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if(photo == null){
					Toast.makeText(this, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}else{
					babyAvatar.setImageBitmap(photo);//显示我们剪切后的图片
					new UploadAvatarTask().execute(photo);
				}

			}
		}

		 private  ImageView  mUploadDataSwitch;
		private boolean mUseMobileNetUploadData;
		
	    /**
	     * apply the account's avatar to imageview
	     */
	    private  void setAvatar(){
	    	// With no avatar URL the load is skipped, so the image already in the view stays.
	    	if(mAPPAccount != null && !TextUtils.isEmpty(mAPPAccount.getAvatar())){
	    		mImageLoader.get(mAPPAccount.getAvatar(), babyAvatar);
	    	}
	    }
	
	@Override
	protected int getLayoutId() {
		// 决定加载哪个布局文件
		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.title_name);
		titleTextView.setText(R.string.title_setting);
	}

	/**
	 * Managers and accounts are loaded first because initSwitchByServer, initView and setAvatar
	 * read them. initSwitchByServer runs before initView so the server's push flags are already in
	 * SettingManager when initSwitchState reads them back. The kids are copied into a new list
	 * before going to the adapter.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
	    // Preferences named "caihong"; the third_party_login value written after WEIXIN
	    // authorisation is read from here at logout.
	    spUtils =new SharePreferenceUtil(getApplicationContext(),"caihong");
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance()
				.mDbManager);
		mAccount = AppContext.getInstance()
				.mAccountManager.getAccount();

		mAPPAppAccountDbUtils = new APPAccountDbUtils(AppContext.getInstance()
				.mDbManager);
		mAPPAccount = AppContext.getInstance()
				.mAccountManager.getAPPAccount();
		mImageLoader = new ImageLoader(this,R.drawable.image_in_loading);
		mSettingManager = AppContext.getInstance().mSettingManager;
		mDialog = new ProgressDialog(mCurrentActivity);
        mDialog.setTitle(getString(R.string.cache_clear));
        mDialog.setMessage(getString(R.string.cache_clear_in_working));
        mDialog.setIndeterminate(false);
        // Cancelling the cache dialog leaves the activity.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                SettingActivity.this.onBackPressed();
            }

        });

        initSwitchByServer();

        initView();
        setAvatar();

        List<Children> children_list = new ArrayList<Children>();
        if(mAccount != null && mAccount.kids != null){
            children_list.addAll(mAccount.kids);
        }

        mBabyListAdapter = new BabyListAdapter(children_list,mCurrentActivity);
        mBabyListView.setAdapter(mBabyListAdapter);
        mBabyListView.setOnItemClickListener(this);
        mChildrenDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);

	}

	/**
	 * Runs each time the screen comes to the front, so changes made on other screens are picked
	 * up: it reloads mAPPAccount and requests the profile for the current user id. The reply
	 * arrives as the "profile" broadcast handled in onReceive.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mAPPAccount = AppContext.getInstance().mAccountManager.getAPPAccount();

		// send get request to get profile info
		TreeMap<String, String> params = new TreeMap<String, String>();
		int user_id =  AppContext.getInstance().mAccountManager.getUUid();
		params.put("user_id", ""+user_id);
		AppContext.getInstance().mHomeNetManager.sendGetRequest("api/v1609/profile/info", params);

		}

	/**
	 * These actions match the branches in onReceive; registerReceiver returning true turns on
	 * delivery.
	 */
	@Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction ("profile");
        intentFilter.addAction("notify_user_name");
        intentFilter.addAction("create_child_success");
        intentFilter.addAction("reset_password_setting");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }


    @Override
    public void onReceive(String action,int type,Bundle bundle) {
        super.onReceive(action, type, bundle);

        // Any broadcast received dismisses the shared progress dialog, which is how the
        // name-update progress ends.
        dismissProgressDialog();

        if (action.equalsIgnoreCase("profile")){
        	// Only type 1048581 is treated as a profile result; any other type shows a network
        	// error toast, while a handler with a non-zero code shows nothing.
        	if(type == 1048581){
        		
        		LoginHandler handler = (LoginHandler) bundle
        				.get("account_profile");

        		if (handler != null && handler.code == 0 && handler.data != null) {
        			APPAccount remoteAccount = handler.data;
        			phoneInfo.setText(remoteAccount.getmobile());
        			// Mobile, type, account and seller are copied as given, but name and avatar
        			// are overwritten only when the remote value is non-empty, so a blank remote
        			// name keeps the local one.
        			mAPPAccount.setmobile(remoteAccount.getmobile());
        			mAPPAccount.settype(remoteAccount.gettype());

                    if (!TextUtils.isEmpty(remoteAccount.getname())){
                        babyName.setText(remoteAccount.getname());
                        mAPPAccount.setname(remoteAccount.getname());
                    }

                    if(!TextUtils.isEmpty(remoteAccount.getAvatar())){
                    	mImageLoader.get(remoteAccount.getAvatar(), babyAvatar);
                    	mAPPAccount.setAvatar(remoteAccount.getAvatar());
                    }

                    mAPPAccount.setaccount(remoteAccount.getaccount());
        			mAPPAccount.setseller(remoteAccount.getseller());
        			mAccount = remoteAccount.getaccount();

        			// The new account's push flags are re-applied, and because initSwitchByServer
        			// does not redraw, the two images are set explicitly here.
        			initSwitchByServer();
        			setSwitchByStatus(mGroupPushSwatch,mOpenGpush);
        			setSwitchByStatus(mGroupPushSwatchSingle,mOpenGpushSingle);

                    // Saves the merged profile before the token scan below.
                    mAPPAppAccountDbUtils.insertAPPAccount(mAPPAccount);

					List<APPAccount.UserToken> userTokens = remoteAccount.getUser_token();

					// Reset first, then any token whose name matches "weixin" ignoring case sets
					// the flag; for tokens ["qq", "WeiXin"] the result is 1, and for a null list
					// it stays 0.
					iTag_third_part=0;
					if(userTokens!=null) {
						for(int i=0;i<userTokens.size();i++) {
							if(userTokens.get(i).getUserTokenName().equalsIgnoreCase("weixin")) {
								iTag_third_part=1;
							}
						}
					}

					// One label for the bound state and another for the unbound state, matching
					// iTag_third_part.
					if(iTag_third_part==1) {
						weixin_status.setText("\u5df2\u7ed1\u5b9a");
					}
					else {
						weixin_status.setText("\u672a\u7ed1\u5b9a");
					}

                    // The adapter gets the new kids, or an empty list when the account has none,
                    // so children from earlier data are not left on screen.
                    if(mAccount != null && mAccount.kids != null){
            			mBabyListAdapter.setDatas(mAccount.kids);
            			mBabyListAdapter.notifyDataSetChanged();
            		}else{
                        List<Children> kids = new ArrayList<Children>();
            			mBabyListAdapter.setDatas(kids);
            			mBabyListAdapter.notifyDataSetChanged();
            		}

            		// Shown after the kid list refresh so the new child is already listed behind
            		// the dialog.
            		if(lastChildren != null){
                        showJoinClassDialog(lastChildren.getName());
                    }
                }
        	}else{
        		ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
        	}

        } else if (action.equalsIgnoreCase("notify_user_name")){
            // A code of 0 counts as success; only then is user_new_name shown and saved.
            ResultHandler handler = (ResultHandler) bundle.get("bundle_user_name");
            if (handler != null
                    && handler.code == 0) {
                babyName.setText(user_new_name);
                mAPPAccount.setname(user_new_name);
                mAPPAppAccountDbUtils.insertAPPAccount(mAPPAccount);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
            }
        } else if (action.equalsIgnoreCase("create_child_success")){
            // Only type 1048579 stores the created child; the dialog waits for the next profile
            // reply.
            if (type == 1048579) {
                lastChildren = (Children) bundle.getSerializable("create_success_kid");
            }
        }
    }

	@Override
	public void clearCache() {
		new ClearCacheTask().execute();
	}

	/**
	 * The last position (getCount() - 1) opens CreateChildActivity and every other position opens
	 * KidInfoActivity; with getCount() of 3, position 2 adds a kid and positions 0 and 1 open that
	 * kid's info.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	    if (position == mBabyListAdapter.getCount() - 1) {
            startAddKidActivity(position);
        } else {
            startKidInfoAcitivity(position);
        }
	}

	/**
	 * Passes the parent's role from mAccount, which must be non-null here, and the chosen child's
	 * kid id.
	 */
	public void startKidInfoAcitivity(int position) {
		Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
		Children mChildren  = (Children) mBabyListAdapter.getItem(position);

		intent.putExtra("kid_parent_role", mAccount.getRole());
		intent.putExtra("kid", mChildren.getKid_id());
		intent.putExtra("start_kidinfo_tag",KIDINFO_TAG);
		UIUtils.startActivityWrapper(mCurrentActivity,intent);
	}

	public void startAddKidActivity(int position) {
		Intent intent = new Intent(mCurrentActivity, CreateChildActivity.class);
		intent.putExtra("from_which", "key_setting");
		UIUtils.startActivityWrapper(mCurrentActivity,intent);
	}

	private ChildrenDbUtils mChildrenDbUtils;
	Dialog mJoinClassDialog;

	/**
	 * Any join dialog still showing is cancelled first, so at most one is open. Both buttons clear
	 * lastChildren so the next profile reply does not show it again, and the positive button reads
	 * lastChildren at click time.
	 */
	private void showJoinClassDialog(String childname) {
		if (mJoinClassDialog != null && mJoinClassDialog.isShowing()) {
			mJoinClassDialog.cancel();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton(
				R.string.maintabsactvity_joindialg_positivebtntitle,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mCurrentActivity,
								SearchSchoolActivity.class);
						intent.putExtra("kid_id",
								lastChildren.getKid_id());
						intent.putExtra("kid_parent_role",
								mAccount.getRole());
						UIUtils.startActivityWrapper(mCurrentActivity, intent);
						lastChildren = null;
                   }
               });

		builder.setNegativeButton(
				R.string.maintabsactvity_joindialg_canceltitle,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lastChildren = null;
					}

				});

		builder.setTitle(R.string.maintabsactvity_joindialg_title);
		builder.setMessage(getString(R.string.maintabsactvity_joindialg_content, childname));

		mJoinClassDialog = builder.create();
		mJoinClassDialog.show();
	}

	/**
	 * When the activity is reopened with a "kid" extra, the kid list is reloaded from the database
	 * for the current user and the join-class dialog is shown. This is skipped when there is no
	 * account or its user id is null or 0.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			lastChildren = (Children) bundle
					.get("kid");

			if(lastChildren != null){
				if(mAccount != null && mAccount.getUser_id() != null && mAccount.getUser_id() != 0){
					if(mChildrenDbUtils != null){
						mChildrenDbUtils = new ChildrenDbUtils(AppContext
								.getInstance().mDbManager);
					}
					List<Children> childrens = mChildrenDbUtils.queryAllChildrenByUserId(mAccount.getUser_id());
					if((childrens != null) && (mBabyListAdapter != null)){
						mBabyListAdapter.updateKid(childrens);
						mBabyListAdapter.notifyDataSetChanged();
					}
					showJoinClassDialog(lastChildren.name);
				}
			}

		}
	}

	/**
	 * Runs DbUtils.clearCache off the UI thread, then dismisses the progress dialog, shows a toast
	 * and broadcasts "cache_clear".
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			DbUtils.clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			ToastUtils.showShortToast(mCurrentActivity, R.string.cache_clear_success);
			// send broadcast to notify that the cache was cleared
			AppContext.getInstance().getBroadcast().sendBroadcast("cache_clear", 1048581);
		}

	}

    /**
     * Used for both doOauthVerify when binding and deleteOauth at logout. On a completed
     * authorisation with data, it records third_party_login = "weixin" and opens BindPhoneActivity
     * with input_type "SettingActivity".
     */
    UMAuthListener authListener=new UMAuthListener() {
		/**
		 * @desc 授权开始的回调
		 * @param platform 平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
			showProgressDialog(R.string.third_party_auth);
		}

		/**
		 * @desc 授权成功的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param data 用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			if(data!=null) {
				dismissProgressDialog();
				Toast.makeText(mCurrentActivity, "\u6388\u6743\u6210\u529f", Toast.LENGTH_LONG).show();
				Log.i("WX", "----weixin message data ------ "+data.keySet());

				// LogoutTask reads this flag to decide whether to remove the WEIXIN authorisation.
				spUtils.writeStringValue("third_party_login", "weixin");
				Intent ibind = new Intent(mCurrentActivity,BindPhoneActivity.class);
				ibind.putExtra("input_type","SettingActivity");
				startActivity(ibind);
			}
		}

		/**
		 * @desc 授权失败的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dismissProgressDialog();
			// The failure toast appends the Throwable's message.
			Toast.makeText( mCurrentActivity, "\u6388\u6743\u5931\u8d25\uff1a"+t.getMessage(),Toast.LENGTH_LONG).show();
		}

		/**
		 * @desc 授权取消的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			dismissProgressDialog();
			Toast.makeText(mCurrentActivity, "\u6388\u6743\u53d6\u6d88\u4e86", Toast.LENGTH_LONG).show();
		}
	};


    /**
     * Toggles one shared dialog: shows it if hidden and dismisses it if showing. A push switch tap
     * calls it once to show and UpdatePushSatusTask.onPostExecute calls it again to dismiss, so
     * the two calls must stay paired.
     */
    private void showAndDismissProgressDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setMessage(getString(R.string.tips_setting_update_gpush));
        }
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        } else {
            mProgress.show();
        }
    }


    /**
     * Sends one push flag to the server and, depending on the reply, keeps or reverts the flipped
     * field.
     */
    class UpdatePushSatusTask extends AsyncTask<Void, Void, String> {

        private int setTypeTag;

        public UpdatePushSatusTask(int setTypeTag) {
            super();
            this.setTypeTag = setTypeTag;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Only the key for the tag is sent; tag 101 with mOpenGpush true sends
            // group_chat_push_sw=1, and tag 102 with mOpenGpushSingle false sends
            // kid_chat_push_sw=0.
            TreeMap<String, String> param = new TreeMap<String, String>();
            if (TAG_SET_PUSH_GROUP == setTypeTag) {
                if (mOpenGpush) {
                    param.put("group_chat_push_sw", "1");
                } else {
                    param.put("group_chat_push_sw", "0");
                }
            } else if (TAG_SET_SINGLE_PUSH_GROUP == setTypeTag) {
                if (mOpenGpushSingle) {
                    param.put("kid_chat_push_sw", "1");
                } else {
                    param.put("kid_chat_push_sw", "0");
                }
            }
            // Returns the raw response text; an empty result is handled as a failure in
            // onPostExecute.
            return AppContext.getInstance().mNetManager.sendHttpPostRequest("profile/settings" ,param);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This second toggle dismisses the dialog shown on tap.
            showAndDismissProgressDialog();
            if (TAG_SET_PUSH_GROUP == setTypeTag) {
                if (!TextUtils.isEmpty(result)) {
                    SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
                    // "e0000", compared ignoring case, is success: the image is redrawn and the
                    // value stored. Otherwise the field is flipped back, and since the image was
                    // not redrawn before the request, it still shows the old state.
                    if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
                        //show success tips
                        setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
                        AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
                    } else {
                        // show error tips
                        mOpenGpush = !mOpenGpush ;
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                    }
                } else {
                    // show error tips
                    mOpenGpush = !mOpenGpush ;
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                }
            } else if (TAG_SET_SINGLE_PUSH_GROUP == setTypeTag) {
                if (!TextUtils.isEmpty(result)) {
                    SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
                    if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
                        //show success tips
                        setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
                        AppContext.getInstance().mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
                    } else {
                        // show error tips
                        mOpenGpushSingle = !mOpenGpushSingle ;
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                    }
                } else {
                    // show error tips
                    mOpenGpushSingle = !mOpenGpushSingle ;
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                }
            }

            // Sent after both success and failure.
            AppContext.getInstance().sendBroadcast("maintab_update_push_setting",1048581);
        }

    }
    
    /**
     * Handles both directions: flag 0 shows the bind dialog and flag 1 the unbind dialog; any
     * other value does nothing.
     */
    private void unbindWeixin(){
    	String message = "";
    	if(iTag_third_part == 0){//绑定微信账户
    		message = "\u7ed1\u5b9a\u5fae\u4fe1\u540e\uff0c\u53ef\u76f4\u63a5\u7528\u5fae\u4fe1\u767b\u5f55\uff01";
    		showBindTipDialog("\u7ed1\u5b9a\u5fae\u4fe1\u8d26\u6237",message);
    	}else if(iTag_third_part == 1){//解绑微信账户
    		message = "\u89e3\u7ed1\u4e4b\u540e\uff0c\u5fae\u4fe1\u767b\u5f55\u9700\u8981\u91cd\u65b0\u7ed1\u5b9a\u624b\u673a\u53f7\uff01";
        	showBindTipDialog("\u89e3\u7ed1\u5fae\u4fe1\u8d26\u6237",message);
        }
    }
    
    /**
     * The OK button re-reads iTag_third_part at click time: 0 starts WEIXIN authorisation with
     * authListener, and 1 runs UnbindWeixinTask; Cancel only closes.
     */
    public void showBindTipDialog(String title,String str) {
    		new AlertDialog.Builder(this).setTitle(title)
    				.setMessage(str)
    				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						//调授权
    						if(iTag_third_part == 0){//绑定微信账户
    							UMShareAPI.get(SettingActivity.this).doOauthVerify(SettingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
    						}else if(iTag_third_part == 1){//解绑微信账户
    							new UnbindWeixinTask().execute();
    					    }
    					}
    				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}).show();

    	}		

    /**
     * Posts genre "weixin" with the user id to the unbinding endpoint and parses the reply as a
     * ResultHandler.
     */
    class UnbindWeixinTask extends AsyncTask<Void, Void, ResultHandler> {

        @Override
        protected ResultHandler doInBackground(Void... params) {
        	TreeMap<String, String> tree_params = new TreeMap<String, String>();
			tree_params.put("genre", "weixin");
			tree_params.put("user_id", AppContext.getInstance().mAccountManager.getUUid()+"");

			String result = AppContext.getInstance().mHomeNetManager
					.sendHttpPostRequest("api/v1609/user_tokens/unbinding",tree_params);

            Log.i("WX", "-----unbind weixin result ------- "+result);

            // Gson returns null for a null or empty reply, which leads to the failure toast in
            // onPostExecute.
            ResultHandler handler = new Gson().fromJson(result, ResultHandler.class);
            return handler;
        }
        @Override
        protected void onPostExecute(ResultHandler result) {
            super.onPostExecute(result);
            if(result!=null) {
            	// Code 0 resets the flag and label so the next tap offers binding; other codes
            	// show the server's message.
            	if(result.code == 0) {
            		iTag_third_part=0;
            		weixin_status.setText("\u672a\u7ed1\u5b9a");
					ToastUtils.showLongToast(SettingActivity.this, "\u89e3\u7ed1\u6210\u529f\uff01");
            	}
            	else {
					ToastUtils.showLongToast(SettingActivity.this, result.message);
            	}

            }
            else {
				ToastUtils.showLongToast(SettingActivity.this, "\u89e3\u7ed1\u5931\u8d25\uff01");
            }
        }
    }
    
	/**
	 * Saves the cropped bitmap to a file through ImageUtils, uploads it with the user id, and on
	 * code 0 stores the returned URL in mAPPAccount and the database.
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {

			String filePath = ImageUtils.saveImage(params[0], mCurrentActivity);
			String result = uploadAvatar(filePath);
			return result;
		}

        private String uploadAvatar(String filePath){
            // upload the saved avatar image for the current user
            TreeMap<String, String> params = new TreeMap<String, String>();
            int user_id =  AppContext.getInstance().mAccountManager.getUUid();
            params.put("user_id", ""+user_id);
           return  AppContext.getInstance().mHomeNetManager.uploadAvatar("api/v1609/profile/set_avatar", params,filePath);
        }

        @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            // A null result shows no message, and the avatar already on screen stays.
            if(result != null){

                UploadAvatarHandler handler = new Gson().fromJson(result,UploadAvatarHandler.class);

                if(handler != null && handler.code == 0){
                    mAPPAccount.setAvatar(handler.data.getUrl());
                    mAPPAppAccountDbUtils.insertAPPAccount(mAPPAccount);
                }else{
                    ToastUtils.showLongToast(mCurrentActivity,"\u4fee\u6539\u5934\u50cf\u5931\u8d25\uff01");
                }
            }
		}

	}

    /**
     * Tells the server the user is logging out, then clears local state no matter what the server
     * answered.
     */
    class LogoutTask extends AsyncTask<Void, Void, ResultHandler> {

        @Override
        protected ResultHandler doInBackground(Void... params) {

            TreeMap<String, String> tree_params = new TreeMap<String, String>();

            String user_id = "";
            int id = AppContext.getInstance().mAccountManager.getUUid();
            // A user id of 0 is sent as an empty string.
            if(id != 0){
                user_id = id + "";
            }
            tree_params.put("user_id", user_id);
            tree_params.put("identifier",UIUtils.getAppPackageName(mCurrentActivity));
            tree_params.put("device_id",UIUtils.getPhoneUid(mCurrentActivity));

            String result = AppContext.getInstance().mHomeNetManager
                    .sendHttpPostRequest("api/v1609/users/logout",
                            tree_params);

            // A parse failure returns null; onPostExecute does not look at the result, so local
            // logout still proceeds.
            try {
                ResultHandler handler = new Gson().fromJson(result, ResultHandler.class);
                return handler;
            } catch (JsonParseException e) {
                return null;
            }
        }



        /**
         * Run on UI thread: go back to the login screen and clear the local session.
         */
        @Override
        protected void onPostExecute(ResultHandler result) {
			// Order: the login screen is started, WEIXIN authorisation is removed if it was used,
			// "login_out" is broadcast, services are closed, the stored account and cache are
			// cleared, the account manager logs out, and this screen finishes.
			dismissProgressDialog();

            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
            startActivity(intent);

			if(spUtils.getStringValue("third_party_login","").equalsIgnoreCase("weixin")){
			UMShareAPI.get(SettingActivity.this).deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
			}

			// send broadcast to notify that the user logged out
			AppContext.getInstance().sendBroadcast("login_out", 1048579);

			// close all services
			AppContext.getInstance().closeAllService(mCurrentActivity);

			AppContext.getInstance().mAccountManager.getAPPAccountDbUtils().loginOut();
			DbUtils.clearCache();

			AppContext.getInstance().mAccountManager.LoginOut();


            SettingActivity.this.finish();


        }

    }

	/**
	 * Builds a new dialog on each call, pre-filled with the current name or, if there is none, a
	 * hint. Empty input shows a toast and keeps the dialog open; valid input is stored in
	 * user_new_name before it is sent.
	 */
	private void showEditDialog() {

		mEditDialog = new Dialog(this,R.style.dayan_setpwdsuccess_dialog);
		mEditDialog.setContentView(R.layout.dialog_modify_name);
		eText = (EditText) mEditDialog.findViewById(R.id.et_input_name);

		if(mAPPAccount != null ){
			if(TextUtils.isEmpty(mAPPAccount.getname())){
				eText.setHint(R.string.setting_dlog_etname_etxhint);
			}else{
				eText.setText(mAPPAccount.getname());
			}
		}else{
			eText.setHint(R.string.setting_dlog_etname_etxhint);
		}

		TextView tv_cancel = (TextView) mEditDialog
				.findViewById(R.id.tv_modify_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditDialog.dismiss();
			}
		});

		TextView tv_sure = (TextView) mEditDialog
				.findViewById(R.id.tv_modify_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				user_new_name = eText.getText().toString();
				if (TextUtils.isEmpty(user_new_name)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.content_is_null);
				} else {
					mEditDialog.dismiss();
					sendUserName(user_new_name);
					// The progress dialog is dismissed by onReceive when the notify_user_name
					// reply, or any other broadcast, arrives.
					showProgressDialog(R.string.tips_updating_data);
				}

			}
		});

		mEditDialog.setCanceledOnTouchOutside(false);
		mEditDialog.show();

	}
	
	/**
	 * Sends the new name with mAPPAccount's user id, so mAPPAccount must be non-null; the result
	 * comes back as the notify_user_name broadcast.
	 */
	public void sendUserName(String userName) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", "" +mAPPAccount.getuser_id());
		params.put("name", userName);
		AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/profile/set_name", params);

	}

	/**
	 * One dialog is reused and its message replaced on each call; Back can cancel it, but a touch
	 * outside cannot.
	 */
	public void showProgressDialog(int id) {
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		mProgressDialog.setMessage(getString(id));
		mProgressDialog.show();

	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * stop the web socket service
	 */
    public void stopWebSocketService() {
        Intent intent = new Intent(mCurrentActivity,WebSocketService.class);
        stopService(intent);
    }

	/**
	 * stop the pull service
	 */
	private void stopPullService() {
		Intent intent = new Intent(mCurrentActivity, PullService.class);
		stopService(intent);
	}

	/**
	 * The progress shown here is dismissed in LogoutTask.onPostExecute.
	 */
	private void tellServerImOut() {
		showProgressDialog(R.string.setting_in_exiting_tips);
		new LogoutTask().execute();
    }


}
