/*
 * Shows and edits one child's profile, loading it from the local database by the long "kid" extra
 * and filling text rows, a gender radio group, an avatar and two list modules for parents and
 * classes. Row taps, dialogs and the date picker change the shared children object and set
 * dataUpdataFlag. Leaving with that flag set asks whether to save, and saving runs
 * UpdateChildTask, which writes the database, posts to the server, then closes the screen. An
 * avatar goes through gallery, crop and upload. Each onResume re-reads the child so parents and
 * classes added on other screens appear.
 */
package com.syvitia.android.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.ChildrenDbUtils;
import com.syvitia.android.db.account.Parent;
import com.syvitia.android.db.account.ParentDbUtils;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.adapter.ClassListAdapter;
import com.syvitia.android.main.ui.adapter.ParentListAdapter;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.UploadKidAvatarHandler;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class KidInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the gallery pick; its result starts the crop.
	 */
	public static final int RESULT_LOAD_IMAGE = 120;
	/**
	 * Request code for the crop step; its result carries the cropped bitmap.
	 */
	public static final int RESULT_CROP_IMAGE = 121;
	/**
	 * Request code for EditKidInfoActivity; its result returns an edited copy of the child.
	 */
	private static final int REQUEST_CODE = 200;
	
	private ScrollView mSview;
	
	private ListView mParentListView;
	
	private ListView mClassListView;
	
	private ParentListAdapter mParentListAdapter;
	
	private ClassListAdapter mClassAdapter;
	
	private TextView mKidBirth;
	
	private TextView mKidEthnic;
	
	private TextView mRelation;
	
	private TextView mKidName;
	
	private TextView mKidNick;
	
	private TextView mKidHealth;
	
	private TextView mTitleName;
	
	private Button addBtn_class;
	
	/**
	 * Gender code, either "m" or "f"; anything other than "m" checks the girl button.
	 */
	private String mKidSex = "m";
	
	private ImageView mAvatar;
		
	/**
	 * Set by any edit; back handling reads it to decide between a save prompt and closing at once.
	 */
	private boolean dataUpdataFlag = false;
	
	private ImageLoader mImageLoader;

	private ImageView mNewTag;
	
	private ImageView mTempNewTag;
	
	/**
	 * Preferences under "homeworkarticle" that remember whether the weight and temperature rows
	 * were ever opened.
	 */
	private SharePreferenceUtil mSpUtils;
	
	private String mBtnTag;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_kids_info;
	}

	@Override
	protected void findViewById() {
		View relation = findViewById(R.id.rl_relation);
		relation.setOnClickListener(this);

		View mViewKidName = findViewById(R.id.rl_kid_name);
		mViewKidName.setOnClickListener(this);

		View mViewKidNick = findViewById(R.id.rl_kid_nick);
		mViewKidNick.setOnClickListener(this);

		View mViewKidBirth = findViewById(R.id.rl_kid_birth);
		mViewKidBirth.setOnClickListener(this);

		View mViewKidEthnic = findViewById(R.id.rl_kid_ethnic);
		mViewKidEthnic.setOnClickListener(this);

		View mViewKidHealth = findViewById(R.id.rl_kid_health);
		mViewKidHealth.setOnClickListener(this);
		
		View mViewKidweight = findViewById(R.id.rl_kid_weight);
		mViewKidweight.setOnClickListener(this);
		
		View mViewKidtemp = findViewById(R.id.rl_kid_temp);
		mViewKidtemp.setOnClickListener(this);

		mRelation = (TextView) findViewById(R.id.tv_kid_relation);
		mKidName = (TextView) findViewById(R.id.tv_babyname);
		mKidNick = (TextView) findViewById(R.id.tv_kid_nick);
		mKidBirth = (TextView) findViewById(R.id.tv_kid_birth);
		mKidEthnic = (TextView) findViewById(R.id.tv_kid_ethnic);
		mKidHealth = (TextView) findViewById(R.id.tv_kid_health);
		
		mNewTag = (ImageView)findViewById(R.id.iv_new_tag);
		mTempNewTag = (ImageView)findViewById(R.id.iv_temp_new_tag);
		
		mSexSelectGroupPanel = (RadioGroup) findViewById(R.id.selectsex_panel);
		
		// 家长信息module初始化
		initParentListModule();
		
		//班级信息module初始化
		initClassListModule();
		
		View mBack = findViewById(R.id.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		
		mTitleName = (TextView)findViewById(R.id.title_name);
		
		mSview = (ScrollView)findViewById(R.id.sv_parent_layout);
		mSview.setFocusable(true);
		
		
		mAvatar = (ImageView)findViewById(R.id.iv_kid_avatar);
		mAvatar.setOnClickListener(this);
	}
	
	/**
	 * Both modules inflate the same sub-layout, so their title, list and add button are looked up
	 * inside each module's root view.
	 */
	private void initClassListModule()
	{
		View mClassListLayout = (View)findViewById(R.id.module_class_list);
		TextView mTitle = (TextView)mClassListLayout.findViewById(R.id.kidinfo_module_name);
		mTitle.setText(R.string.module_class);
		mClassListView = (ListView)mClassListLayout.findViewById(R.id.lv_module_list);
		addBtn_class = (Button)mClassListLayout.findViewById(R.id.bt_kidinfo_add);
		addBtn_class.setText(R.string.module_btn_addclass);
		// The two add buttons share one view id, so onClick tells them apart by this tag.
		addBtn_class.setTag(BTN_TAG_CLASS);
		addBtn_class.setOnClickListener(this);
		
		mClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Position indexes children.schools; the click opens that class's calendar and
				// passes the class name under "kid_name".
				if (null != children && null != children.schools && children.schools.size() > 0) {
					School school = children.schools.get(position);
					if (null != school) {
						Intent intent = new Intent(mCurrentActivity, CalendarSelectActivity.class);
						intent.putExtra("kid_id", children.kid_id);
						intent.putExtra("class_id", school.getClass_id());
						intent.putExtra("kid_name", school.getClass_name());
						startActivity(intent);
					}
				}
				
			}
		});
	}
	private final static String BTN_TAG_PARENT = "parent";

	private final static String BTN_TAG_CLASS = "class";
	
	/**
	 * Same shared sub-layout as the class module, tagged so onClick starts AddParentActivity.
	 */
	private void initParentListModule()
	{
		View mParentListLayout = (View)findViewById(R.id.module_parent_list);
		TextView mTitle = (TextView)mParentListLayout.findViewById(R.id.kidinfo_module_name);
		mTitle.setText(R.string.module_parent);
		mParentListView = (ListView)mParentListLayout.findViewById(R.id.lv_module_list);
		Button addBtn = (Button)mParentListLayout.findViewById(R.id.bt_kidinfo_add);
		addBtn.setText(R.string.module_btn_addparent);
		addBtn.setTag(BTN_TAG_PARENT);
		addBtn.setOnClickListener(this);
		
		
		
	}

	/**
	 * Dereferences children, which only initData assigns.
	 */
	@Override
	protected void initTitle() {
		mTitleName.setText(children.getName());
	}
	
	private ChildrenDbUtils mChildrenDbUtils;
	private Children children; 
	private ParentDbUtils mParentDbUtils;
	private ParentDbUtils mPrentDbUtils; 
	private String mAccoutRole;
	private String tag;
	
	@SuppressLint("NewApi") @Override
	protected void initData(Bundle savedInstanceState) {
		mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
		initNewTag();
		initTempNewTag();
		mChildrenDbUtils = new ChildrenDbUtils(
				AppContext.getInstance().mDbManager);
		mParentDbUtils = new ParentDbUtils(AppContext.getInstance().mDbManager);
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		
		Intent intent = getIntent();
		long id = intent.getExtras().getLong("kid");
		tag = intent.getExtras().getString("start_kidinfo_tag");
		
		// A stored child supplies birthday and gender; otherwise a new Children with the given id
		// is used.
		children = mChildrenDbUtils.queryChildById(id);
		// Without a stored child, the screen shows an empty child of that id, and the birthday
		// defaults to today's date in display format.
		if(children!= null)
		{
			mBirthDay = children.birth;		
			mKidSex = children.getGender();
		}else {
			children = new Children(id);
			Calendar cal = Calendar.getInstance();
			// Example: month 0 and day 5 of year Y become "Y年1月5日".
			mBirthDay = getDisplayDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		
		// The role from the intent, or the mother label by default, replaces the stored role.
		mAccoutRole = intent.getStringExtra("kid_parent_role");
		if (mAccoutRole == null)
			mAccoutRole = getString(R.string.createchild_mother);

		children.role = mAccoutRole;
		
		initKidInfoView();
				
		mRelation.setText(mAccoutRole);
								
		List<Parent> parents = new ArrayList<Parent>();
		// A null accounts list falls back to an empty list so the adapter always has data.
		if (null != children.accounts) {
			parents = children.accounts;
		}

		mParentListAdapter = new ParentListAdapter(parents, mCurrentActivity);
		mParentListView.setAdapter(mParentListAdapter);
		
		// Replaced with an empty list so the adapter and the item click handler never see null.
		if (null == children.schools) {
			children.schools = new ArrayList<School>();
		}
		mClassAdapter = new ClassListAdapter(children.schools, mCurrentActivity);
		mClassListView.setAdapter(mClassAdapter);
		// A child already in any class hides the add-class button; INVISIBLE keeps its space in
		// the layout.
		if (children.schools.size() > 0) {
			addBtn_class.setVisibility(View.INVISIBLE);
		}
		
		// 加载性别控件
		if ("m".equals(mKidSex)) {

			mSexSelectGroupPanel.check(R.id.creative_boy);
		} else {
			mSexSelectGroupPanel.check(R.id.creative_girl);
		}

		// 选择宝宝性别
		mSexSelectGroupPanel
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Keeps mKidSex and the child object in step for the later save.
						dataUpdataFlag = true;
						if (checkedId == R.id.creative_girl) {
							mKidSex = "f";
						} else {
							mKidSex = "m";
						}
						
						children.setGender(mKidSex);
					}
				});
	}
	
	/**
	 *  初始化new tag对应的标识位数据
	 * */
	private void initNewTag()
	{
		boolean flag = mSpUtils.getBooleanValue("cat_weight", false);
		if (flag)
			mNewTag.setVisibility(View.GONE);
		else
			mNewTag.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same rule as initNewTag for the temperature row, using the "cat_temp" flag.
	 */
	private void initTempNewTag()
	{
		boolean flag = mSpUtils.getBooleanValue("cat_temp", false);
		if (flag)
			mTempNewTag.setVisibility(View.GONE);
		else
			mTempNewTag.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Copies the current children fields into the views; it is called again after an edit replaces
	 * children.
	 */
	private void initKidInfoView() {
		mKidName.setText(children.getName());
		mKidNick.setText(children.getNick());
		mKidBirth.setText(children.getBirth());
		mKidEthnic.setText(children.ethnic);
		mKidHealth.setText(children.health);
		Drawable drawable_avatar = ImageUtils.getDrawableByResource(this, R.drawable.avatar_default);
		// Without an avatar URL the layout's own image is left in place.
		if (!TextUtils.isEmpty(children.avatar_url)) {
			mImageLoader.get(children.avatar_url, mAvatar, drawable_avatar);
		}
		
	}
	@Override
	protected void onResume() {

		super.onResume();
		
		// Refreshes the lists each time the screen returns, such as after adding a parent or
		// joining a class.
		updateAdapter();
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_relation:
			// Preselects the last chosen index, which starts at 0 and is not derived from the
			// stored role.
			showParentDialog(mParentIndex);
			break;
		case R.id.rl_kid_name:
			dataUpdataFlag = true;
			startModifyKidInfoActivity("name");
			break;
		case R.id.rl_kid_nick:
			dataUpdataFlag = true;
			startModifyKidInfoActivity("nick");
			break;
		case R.id.rl_kid_birth:
			dataUpdataFlag = true;
			// The picker opens on today's date; any picker still showing is cancelled first so
			// only one is open.
			Calendar calendar = Calendar.getInstance();
			if (mBirthDayPickerDialog != null && mBirthDayPickerDialog.isShowing()) {
				mBirthDayPickerDialog.cancel();
			}
			mBirthDayPickerDialog = new DatePickerDialog(mCurrentActivity,
					dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			mBirthDayPickerDialog.show();
			
			break;
		case R.id.rl_kid_ethnic:
			showEthnicDialog(mEthnicIndex);
			break;

		case R.id.bt_kidinfo_add:
		{
			String btn_tag = (String)v.getTag();
			
			if (BTN_TAG_PARENT.equals(btn_tag)) {
				startAddParentActivity();
			} else if (BTN_TAG_CLASS.equals(btn_tag)){
				startSearchActivity();
			}
			
		
		}
			break;
		case R.id.back:
			// Same save-or-leave choice as the hardware back key in onKeyDown.
			if (dataUpdataFlag) {

				showModifyTips();
			} else {

				finish();
			}
			break;
		case R.id.rl_kid_health:
			// The edit result is saved through onActivityResult.
			startModifyKidInfoActivity("health");
			break;
		case R.id.iv_kid_avatar:
			ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);
			break;
		case R.id.rl_kid_weight:
			// First tap only: store the flag and hide the new badge for good.
			if(!mSpUtils.getBooleanValue("cat_weight", false))
			{
				mSpUtils.writeBooleanValue("cat_weight", true);
				mNewTag.setVisibility(View.GONE);
			}
			startWeightCalendarActivity();
			break;
		case R.id.rl_kid_temp:
			if(!mSpUtils.getBooleanValue("cat_temp", false))
			{
				mSpUtils.writeBooleanValue("cat_temp", true);
				mTempNewTag.setVisibility(View.GONE);
			}
			startTempCalendarActivity();
			break;
		}
	}
	
	private void startWeightCalendarActivity() {
		Intent intent = new Intent(mCurrentActivity, CalendarWeightActivity.class);
		intent.putExtra("kid_id", children.getKid_id());
		intent.putExtra("kid_name", children.name);
		startActivity(intent);		
	}
	private void startTempCalendarActivity() {
		Intent intent = new Intent(mCurrentActivity, CalendarTemperatureActivity.class);
		intent.putExtra("kid_id", children.getKid_id());
		intent.putExtra("kid_name", children.name);
		startActivity(intent);		
	}

	/**
	 * Handles a pick in the relation dialog; which indexes createchild_anotherparent.
	 */
	private class ChoiceClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dataUpdataFlag = true;
			mParentIndex = which;
			String[] array = getResources().getStringArray(
					R.array.createchild_anotherparent);
			// Updates the row, the child's role and mParentIndex, so the next dialog opens on this
			// choice.
			mRelation.setText(array[which]);

			mFirstInitiaorRole = array[which];
			children.setRole(array[which]);
			mParentChoiceDialog.dismiss();
		}
	}

	/**
	 * Handles a pick in the ethnic dialog; which indexes createchild_ethnic and is kept in
	 * mEthnicIndex for the next opening.
	 */
	private class ChoiceEthnicClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dataUpdataFlag = true;
			mEthnicIndex = which;
			String[] array = getResources().getStringArray(
					R.array.createchild_ethnic);
			mKidEthnic.setText(array[which]);

			mFirstInitiaorEthnic = array[which];
			children.setEthnic(array[which]);
			mEthnicChoiceDialog.dismiss();
		}
	}

	DatePickerDialog mBirthDayPickerDialog;
	
	String mBirthDay = "";
	RadioGroup mSexSelectGroupPanel;
	
	// 生日日期选择控件
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// The picker month is zero-based; getDisplayDate adds one, and the same text goes to
			// the field, the view and the child.
			mBirthDay = getDisplayDate(year, month, dayOfMonth);
			mKidBirth.setText(getDisplayDate(year, month, dayOfMonth));
			children.setBirth(getDisplayDate(year, month, dayOfMonth));
		}
	};

	Dialog mParentChoiceDialog;
	Dialog mEthnicChoiceDialog;
	Dialog mJoinClassSuccessDialog;
	ChoiceClickListener mChoiceClickListener = new ChoiceClickListener();
	ChoiceEthnicClickListener mEthnicClickListener = new ChoiceEthnicClickListener();
	int mParentIndex = 0;
	int mAnotherParentIndex = 0;
	int mEthnicIndex = 0;
	String mFirstInitiaorRole = "";
	String mFirstInitiaorEthnic = "";

	private School mLastJoined;

	private AlertDialog mModifyTipsDialog;

	private void startAddParentActivity() {
		
		Intent intent = new Intent(mCurrentActivity, AddParentActivity.class);
		intent.putExtra("kid_id", children.getKid_id());
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	private void showAddClassDialog() {
		Intent intent = new Intent(mCurrentActivity, JoinClassActivity.class);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	/**
	 * Sends the whole child serialized plus a flag naming the field to edit: "name", "nick" or
	 * "health".
	 */
	private void startModifyKidInfoActivity(String modifyFlag){
		Intent intent = new Intent(mCurrentActivity, EditKidInfoActivity.class);
		intent.putExtra("kid", children);
		intent.putExtra("kid_flag", modifyFlag);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an intent are ignored, including cancelled picks.
		if (data != null) {

			try {
				if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
					Uri originalUri = data.getData();
					// The picked image's URI goes on to the crop step, whose result comes back
					// under RESULT_CROP_IMAGE.
					ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, originalUri);

				} else if (requestCode == RESULT_CROP_IMAGE	&& resultCode == Activity.RESULT_OK) {

					getImageToView(data);
				} 
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The edited copy replaces children, the views are refilled, and the save starts at
			// once; UpdateChildTask then closes the screen.
			if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
				
				Children mMdChildren = (Children)data.getSerializableExtra("kid");
				children = mMdChildren;
				initKidInfoView();
				new UpdateChildTask().execute();
			}
		}
	}
	
	/**
	 * The crop result is expected as a Bitmap under the "data" extra; a missing bitmap shows a
	 * toast, otherwise it is previewed and uploaded.
	 */
	private void getImageToView(Intent data) {

		Bundle extras = data.getExtras();

		if (extras != null) {

			Bitmap photo = extras.getParcelable("data");

			if (photo == null) {
				Toast.makeText(KidInfoActivity.this,
						R.string.tips_error_get_image_faile, Toast.LENGTH_SHORT)
						.show();
			} else {
				mAvatar.setImageBitmap(photo);
				if (photo != null) {
					new UploadAvatarTask().execute(photo);
					
				}
			}
		}
	}
	
	/**
	 * Runs the file write and upload off the UI thread and stores the returned URL on success.
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			
			// 将bitMap保存为本地文件
			String filePath =  ImageUtils.saveImage(params[0], mCurrentActivity);
			String result = uploadAvatar(filePath);
			return result;
		}
		
		/**
		 * Sends the saved file to "kids/set_avatar" with the child's id as the only form field.
		 */
		private String uploadAvatar(String filePath){
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("kid_id", children.getKid_id()+"");
	 		return AppContext.getInstance().mNetManager.uploadMedia("kids/set_avatar", params, filePath);
		}

		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			// A null result leaves the child unchanged; "e0000" is the success code, and only then
			// are the URL and the child written to the database.
			if (result!=null) {
				UploadKidAvatarHandler handler = new Gson().fromJson(result, UploadKidAvatarHandler.class);
				if ("e0000".equals(handler.code)) {
					children.setAvatar_url(handler.data.getUrl());
					mChildrenDbUtils.insertChildren(children);
				}
			}
		}
	}

	/**
	 * Formats year, month and day into the text used for birthdays; month is zero-based input, so
	 * month 11 is shown as 12.
	 */
	private String getDisplayDate(int mYear, int mMonth, int mDay) {

		StringBuilder builder = new StringBuilder();
		builder.append(mYear).append("年").append(mMonth + 1).append("月")
				.append(mDay).append("日");
		return builder.toString();
	}

	private void showParentDialog(int defaultchecked) {

		// Cancels a dialog still showing before building a new one, so at most one relation dialog
		// is open.
		if (mParentChoiceDialog != null && mParentChoiceDialog.isShowing()) {
			mParentChoiceDialog.cancel();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(R.array.createchild_anotherparent,
				defaultchecked, mChoiceClickListener);
		mParentChoiceDialog = builder.create();
		mParentChoiceDialog.show();
	}

	private void showEthnicDialog(int defaultchecked) {

		if (mEthnicChoiceDialog != null && mEthnicChoiceDialog.isShowing()) {
			mEthnicChoiceDialog.cancel();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(R.array.createchild_ethnic, defaultchecked,
				mEthnicClickListener);
		mEthnicChoiceDialog = builder.create();
		mEthnicChoiceDialog.show();
	}
	
	/**
	 * Runs on the background thread of UpdateChildTask and posts every editable field plus kid_id
	 * to "kids", returning the raw response text.
	 */
	public String updateKidInfoToServer() {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("role", children.getRole());
		params.put("name", children.getName());
		params.put("nick", children.getNick());
		params.put("birth", children.getBirth());
		params.put("ethnic", children.getEthnic());
		params.put("gender", children.getGender());
		params.put("health", children.getHealth());
		params.put("kid_id", children.getKid_id()+"");

		return AppContext.getInstance().mNetManager.sendHttpPostRequest("kids",
				params);
	}
	
	/**
	 * Writes the local copy; UpdateChildTask calls this before the server request, so the database
	 * changes even when the server call fails.
	 */
	public void updateKidInfoToDb()
	{
		mChildrenDbUtils.insertChildren(children);
	}
	
	protected void startSearchActivity() {
		Intent intent = new Intent(mCurrentActivity, SearchSchoolActivity.class);
		intent.putExtra("kid_id", children.getKid_id());
		intent.putExtra("search_shcool_tag", "kid_info");
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	/**
	 * Re-reads the child by id so lists reflect parents and classes added elsewhere.
	 */
	public void updateAdapter(){
		Children mChildren = mChildrenDbUtils.queryChildById(children.getKid_id());
		// A kid with no stored record keeps the empty lists initData gave it.
		if (mChildren == null) {
			return;
		}
		mParentListAdapter.setDatas(mChildren.accounts);
		mParentListAdapter.notifyDataSetChanged();
		// Computed while the adapter still holds its previous list, before setDatas replaces it.
		mLastJoined = mClassAdapter.getNewJoinSchool(mChildren.schools);
		mClassAdapter.setDatas(mChildren.schools);
		mClassAdapter.notifyDataSetChanged();
		// The success tip is shown only when a school comes back and the screen was launched with
		// the "ClassInfoActivity" tag.
		if (null != mLastJoined && "ClassInfoActivity".equals(tag)) {
			showAddClassSuccessTips();
		}
		
	}
	/**
	 * 显示加入成功提示
	 * */
	public void showAddClassSuccessTips() {
		
		// Cancels any earlier copy so repeated resumes do not stack tips.
		if (null !=mJoinClassSuccessDialog && mJoinClassSuccessDialog.isShowing()) {
			mJoinClassSuccessDialog.cancel();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setTitle(R.string.jz_dialog_title_tips);
		builder.setMessage(R.string.tips_joinschool_success);
		builder.setPositiveButton(getString(R.string.joinschool_success_dialog_surebutton),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mJoinClassSuccessDialog.dismiss();
					}
				});
		mJoinClassSuccessDialog = builder.create();
		mJoinClassSuccessDialog.show();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the launch tag is refreshed, and the next onResume checks it; the child is not
		// reloaded here.
		tag = intent.getExtras().getString("start_kidinfo_tag");
	}
	
	/**
	 * 显示信息修改提示
	 */
	private void showModifyTips() {

		// Built once and reused; saving runs UpdateChildTask, which closes the screen, while
		// discarding closes it without saving.
		if (null == mModifyTipsDialog) {
			mModifyTipsDialog = new AlertDialog.Builder(mCurrentActivity)
					.setTitle(R.string.dialog_title_tips)
					.setMessage(R.string.tips_child_info_modify)
					.setPositiveButton(R.string.btn_dialog_save,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new UpdateChildTask().execute();
								}
							})
					.setNegativeButton(R.string.btn_dialog_dismiss,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mModifyTipsDialog.dismiss();
									KidInfoActivity.this.finish();
								}
							}).create();
		}
		if (!mModifyTipsDialog.isShowing()) {
			mModifyTipsDialog.show();
		}

	}
	/**
	 * 修改孩子信息
	 */
	class UpdateChildTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Created and shown in the constructor, which runs on the UI thread where the task is
		 * built.
		 */
		private ProgressDialog pgDialog;

		public UpdateChildTask() {

			pgDialog = new ProgressDialog(mCurrentActivity);
			pgDialog.setMessage(mCurrentActivity.getString(R.string.tips_updating_data));
			pgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Writes the database first, then the server; success needs a non-empty response whose
			// code is "e0000".
			updateKidInfoToDb();
			String result = updateKidInfoToServer();
			boolean b = false;
			if (!TextUtils.isEmpty(result)) {
				JsonHandler jsonHandler = new Gson().fromJson(result,
						JsonHandler.class);
				if (jsonHandler != null
						&& "e0000".equals(jsonHandler.code)) {
					b = true;
				}
			}
			return b;
		}

		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (pgDialog.isShowing())
				pgDialog.dismiss();

			// Either way a toast reports the outcome and the screen closes.
			if (result) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_modify_child_info_success);
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_modify_child_info_fail);
			}

			KidInfoActivity.this.finish();

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns true so the key is consumed and the screen stays open when the save prompt is
		// shown.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (dataUpdataFlag) {

				showModifyTips();
			} else {

				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
