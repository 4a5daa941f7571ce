/*
 * Shows nearby kindergartens on an AMap map with a pull-out list below it, loading the list
 * through Volley from the device's position. The first location fix calls searchKeyword, and its
 * response fills mData and the parallel coordinate list mLatLngData; markers, list rows and the
 * info card all use the same index into both lists. Tapping a marker, or coming back from a row's
 * detail screen with result code 2, highlights that marker and slides up a card with the
 * kindergarten's name, address and phone. Back closes that card before it closes the screen. The
 * MapView's lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.VolleyError;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;
import com.syvitia.android.kindgarten.view.MyRecycleView;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KinderGartenMapActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener,AMap.OnMarkerClickListener
{
	
	private static final String SEARCH_INIT_TAG = "search_init_tag";
	private static final String SEARCH_TAG = "search_tag";
	private FrameLayout mHeaderLayout;
	private MyRecycleView mRecycleView;
	private MapRecycleAdapter mAdapter;
	private MapView mMapView;
	private AMap aMap;
	private TextView mMyLocation,mGetMoreBtn;
	private ImageView mRefreshBtn, mBackBtn,mPhoneBtn;
	/**
	 * Passed unchanged to MyRecycleView.setHeaderView as the header height.
	 */
	private int mRecycleHeaderHeight = 350;
	private EditText mSeachEdit;
	private TextView mKindergartenName, mKindergartenAddress;
	private LinearLayout mGoDetailBtn, mGetMoreDataLayout,mFail,mLoading;
	private FrameLayout mLoadingLayout;
	private View mHeaderView,mPhoneLine;
	private LinearLayout mKindergartenMessage;
	private AnimatorSet mDownSet, mUPSet;
	/**
	 * List rows; its index lines up with mLatLngData, since each response page is added to both
	 * lists in the same order.
	 */
	private List<KindergartenEntity> mData = new ArrayList<>();
	/**
	 * canFinish is false while the kindergarten card is shown, so back hides the card first.
	 * needLocation is set only by the refresh button and is cleared by the next location callback.
	 */
	private boolean canFinish = true, mHasMore, needLocation;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * True until the first successful fix, which zooms the map and starts the first search.
	 */
	private boolean mInitLocation = true;
	private ObjectAnimator mOTranslationAnimUp, mOTranslationAnimDown, mTranslationAnimUp, mTranslationAnimDown,mRotationAnim;
	private String mCurrentAddress,mPhoneNumber;
	private double mLatitude, mLongitude;
	private LatLng mLatlng;
	/**
	 * mLatLngData holds every loaded point, in mData order. mRecordLatLngData holds only the
	 * latest page, so initMap adds markers just for the new points.
	 */
	private List<LatLng> mLatLngData = new ArrayList<>(), mRecordLatLngData = new ArrayList<>();
	/**
	 * Chooses which layout the list's onOpen callback animates: the get-more bar when true, the
	 * kindergarten card when false.
	 */
	private boolean canAction = true;
	private Marker mMarker;
	/**
	 * Both heights start as dp values and are overwritten with pixels in initRecycleView.
	 */
	private int mKindergartenMessageHeight = 100;
	private int mGetMoreDataLayoutHeight = 55;
	private TreeMap<String, String> mParms = new TreeMap<>();
	private int mCurrentPager = 1; // 刷新数据
	/**
	 * Index of the selected kindergarten, -1 until one is picked; the detail and phone actions
	 * read it, so setKindergartenMessage must have run first.
	 */
	private int mRecodePosition = -1;
	/**
	 * True until the first successful response; it keeps the search box unfocusable and the
	 * loading overlay visible.
	 */
	private boolean isInit = true;
	private Handler handler =new Handler();
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mMapView is assigned in findViewById, so that must already have run; otherwise this call
		// throws.
		mMapView.onCreate(savedInstanceState);// 此方法必须调用
		initMapView();
	}
	
	// 解析帮顶数据
	private void initMapData(List<KindergartenEntity> mData)
	{
		// The array holds longitude at index 0 and latitude at index 1, so the two are swapped
		// into LatLng(lat, lng). The new points are then appended to mLatLngData before the caller
		// appends the entities to mData, which keeps the indexes of the two lists matched.
		mRecordLatLngData.clear();
		for (int i = 0; i < mData.size(); i++)
		{
			Double mleft = mData.get(i).getLocation().get(1);
			Double mRight = mData.get(i).getLocation().get(0);
			LatLng mLatlng = new LatLng(mleft,mRight);
			mRecordLatLngData.add(mLatlng);
		}
		mLatLngData.addAll(mRecordLatLngData);
		initMap();
	}
	
	private void initMapView()
	{
		// The null check keeps the listeners and settings from being applied twice. Enabling the
		// location layer with this activity as LocationSource makes the map call activate(), which
		// starts the location client.
		if (aMap == null)
		{
			aMap = mMapView.getMap();
			aMap.setLocationSource(this);// 设置定位监听
			UiSettings uiSettings = aMap.getUiSettings();// 获取UiSettings一个它可以来管理地图的UI
			uiSettings.setMyLocationButtonEnabled(false);// 设置是否显示定位按钮
			uiSettings.setZoomControlsEnabled(false);// 设置是否显示缩放按钮
			
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
			
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置普通地图模式
			aMap.setOnMarkerClickListener(this);//属性的设置   marker  的点击事件.
		}
		
		setupLocationStyle();
		
	}
	
	// 自定义定位的样式(大头针样式)
	private void setupLocationStyle()
	{
		// The circle's stroke and fill are fully transparent, so only the custom icon marks the
		// user. aMap.clear() removes this style, so every clear is followed by a call here.
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ie_icon_position));
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形定位的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置定位的圆形背景色和透明度
		aMap.setMyLocationStyle(myLocationStyle);
	}
	
	@Override protected int getLayoutId()
	{
		return R.layout.activity_kinder_garten_map;
	}
	
	@Override protected void findViewById()
	{
		mLoadingLayout=(FrameLayout) findViewById(R.id.id_loading_layout);
		mLoading=(LinearLayout) findViewById(R.id.id_loading);
		mFail=(LinearLayout) findViewById(R.id.id_fail);
		mLoadingLayout.setVisibility(View.GONE);
		
		mHeaderLayout = (FrameLayout) findViewById(R.id.id_header_layout);
		mPhoneLine=findViewById(R.id.id_phone_line);
		mKindergartenMessage = (LinearLayout) findViewById(R.id.id_kindergarten_message);
		mKindergartenAddress = (TextView) findViewById(R.id.id_kindergarten_address);
		mKindergartenName = (TextView) findViewById(R.id.id_kindergarten_name);
		mPhoneBtn=(ImageView) findViewById(R.id.id_kindergarten_phone);
		mGoDetailBtn = (LinearLayout) findViewById(R.id.id_go_detail_btn);
		mGetMoreDataLayout = (LinearLayout) findViewById(R.id.id_get_more_data);
		mGetMoreBtn = (TextView) findViewById(R.id.id_show_more_btn);
		mMyLocation = (TextView) findViewById(R.id.id_now_address);
		mRefreshBtn = (ImageView) findViewById(R.id.id_address_refresh);
		mBackBtn = (ImageView) findViewById(R.id.id_back_btn);
		mSeachEdit = (EditText) findViewById(R.id.id_search_edit);
		// Not focusable until the first load succeeds; the onClick case for this view turns focus
		// on afterwards.
		mSeachEdit.setFocusable(false);
		
		mMapView = (MapView) findViewById(R.id.id_map_view);
		mRecycleView = (MyRecycleView) findViewById(R.id.id_myrecycle_view);
		initRecycleView();
		mRefreshBtn.setOnClickListener(this);
		mGetMoreBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPhoneBtn.setOnClickListener(this);
		mGoDetailBtn.setOnClickListener(this);
		mFail.setOnClickListener(this);

		mSeachEdit.setOnKeyListener(new View.OnKeyListener()
		{
			@Override public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Hides the keyboard and runs a keyword search with the trimmed text; an empty
				// text falls back to the plain nearby search. Returning false lets the EditText
				// handle the key as usual.
				if (keyCode == 66)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String content = mSeachEdit.getText().toString().trim();
					searchKeyword(content);
				}
				return false;
			}
		});
		mSeachEdit.setOnClickListener(this);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{// 设置返回键的操作
			setFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 设置退出的方法
	private void setFinish()
	{
		// With the card open, back redraws every marker unselected (-1 matches no index) and swaps
		// the card out for the get-more bar.
		if (canFinish)
		{
			finish();
		} else
		{
			canFinish = true;
			mMarker = null;// 设备marker的背景还原
			reSetMarker(-1);
			setKindergartenDetailLayoutAnimatorSet(false);
		}
	}
	
	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.id_fail:
			// Retry shows the spinner again and repeats the nearby search with the current page
			// and coordinates.
			mLoading.setVisibility(View.VISIBLE);
			mFail.setVisibility(View.GONE);
			searchKeyword(null);
			break;
		case R.id.id_back_btn:
			setFinish();
			break;
		case R.id.id_search_edit:
			if(!isInit){
				mSeachEdit.setFocusable(true);
				mSeachEdit.setFocusableInTouchMode(true);
			}
			break;
		case R.id.id_show_more_btn:
			setGetMoreLayoutAnimator(false);
			mRecycleView.setVisibility(View.VISIBLE);
			mRecycleView.resetSmallHeaderViewHeight(false);
			break;
		case R.id.id_go_detail_btn:
			Intent intent = new Intent(KinderGartenMapActivity.this, KindergartenDetailActivity.class);
			// Uses mRecodePosition, which a marker click or a returning list item must have set.
			intent.putExtra("entity", mData.get(mRecodePosition));
			intent.putExtra("latlng",mLatLngData.get(mRecodePosition));
			startActivity(intent);
			break;
			case R.id.id_kindergarten_phone:
				// ACTION_CALL places the call directly instead of opening the dialer. Without the
				// CALL_PHONE permission, the dialer opens with the number filled in.
				Intent phoneIntent=new Intent("android.intent.action.CALL", Uri.parse("tel:" + mPhoneNumber));
				try
				{
					startActivity(phoneIntent);
				} catch (SecurityException e)
				{
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNumber)));
				}
				break;
		case R.id.id_address_refresh:
			setRefreshBtnAnimator();
			break;
		default:
			break;
		}
		
	}
	//设置刷新
	private void setRefreshBtnAnimator()
	{
		// The next location callback reads this flag to update the address, move the camera and
		// stop the spin. The spin lasts up to six seconds (1000 ms, repeated 5 times) if no
		// callback cancels it.
		needLocation=true;
		mRotationAnim = ObjectAnimator.ofFloat(mRefreshBtn, "rotation", 0f, 360f);
		mRotationAnim.setRepeatCount(5);
		mRotationAnim.setDuration(1000);
		mRotationAnim.start();
	}
	
	private void initRecycleView()
	{
		// These fields are both input and output of the conversion, so a second call would convert
		// the pixel values again.
		mKindergartenMessageHeight=ScreenUtils.dp2px(ScreenUtils.getScreenDensity(this), mKindergartenMessageHeight);
		mGetMoreDataLayoutHeight=ScreenUtils.dp2px(ScreenUtils.getScreenDensity(this),mGetMoreDataLayoutHeight);
		// Both "init" animators run here first and are cached at 100 ms, so the 400 ms durations
		// in setKindergartenDetailLayoutAnimatorSet never take effect for them.
		setKindergartenDetailLayoutAnimator(true);
		setGetMoreLayoutAnimator(true);
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.item_head_layout, null);
		mAdapter = new MapRecycleAdapter(this, mData,mHeaderView);
		mRecycleView.setRecyclerAdapter(mAdapter);
		// 通知数据刷新操作
		mAdapter.notifyDataSetChanged();
		mRecycleView.setHeaderView(mHeaderView, mRecycleHeaderHeight, R.id.id_content);
		// 监听是否加载更多
		mRecycleView.setOnLoadListener(new MyRecycleView.OnLoadListener()
		{
			@Override public void onLoad()
			{

			}
		});
		mRecycleView.setOnOpenListener(new MyRecycleView.OnOpenListener()
		{
			@Override public void onOpen(boolean isOpen)
			{
				if (canAction)
				{
					// canAction was set by the last marker or detail selection, depending on
					// MyRecycleView.isOpenReady at that moment.
					setGetMoreLayoutAnimator(false);
				} else
				{
					setKindergartenDetailLayoutAnimator(false);
				}
			}
		});
		mAdapter.setOnItemClickListener(new MapRecycleAdapter.OnItemClickListener()
		{
			@Override public void onItemClick(int position)
			{
				mRecodePosition = position;
				Intent mIntent = new Intent(KinderGartenMapActivity.this, KindergartenDetailActivity.class);
				mIntent.putExtra("entity", mData.get(mRecodePosition));
				mIntent.putExtra("latlng",mLatLngData.get(mRecodePosition));
				// Request code 1 is passed, but onActivityResult checks only the result code.
				startActivityForResult(mIntent, 1);
			}

		});
		
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 selects the same kindergarten on the map, just as a marker tap does: the
		// list scrolls to the top, the marker turns blue, the card is filled and slides up unless
		// it is already open.
		if (2 == resultCode)
		{
			mRecycleView.smoothScrollToPosition(0);
			reSetMarker(mRecodePosition);
			setKindergartenMessage(mRecodePosition);
			canAction = true;
			if (!MyRecycleView.isOpenReady)
			{
				canAction = false;
				mRecycleView.resetSmallHeaderViewHeight(true);
			}
			if (canFinish)
			{
				canFinish = false;
				setKindergartenDetailLayoutAnimatorSet(true);
			}
		}
	}
	
	private void moveCamera(LatLng mLatlng)
	{
		// Zoom 17, tilt 30 and bearing 30, animated.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatlng, 17, 30, 30)));
	}
	
	// 初始化地图上的mark
	private void initMap()
	{
		// Adds markers only for the newest page, so the markers of earlier pages stay on the map.
		if (mRecordLatLngData.size() > 0)
		{
			for (int i = 0; i < mRecordLatLngData.size(); i++)
			{
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ie_icon_school_position));
				aMap.addMarker(new MarkerOptions().icon(bitmapDescriptor).position(mRecordLatLngData.get(i)).draggable(true));// 设置是否可移动
			}
		}
	}
	
	// position为当前选中position
	private void reSetMarker(int position)
	{
		// Clearing removes all markers and the location style, so the whole of mLatLngData is
		// redrawn. The index equal to position gets the blue icon and moves the camera there; -1
		// highlights none.
		aMap.clear();// 清除所有的元素
		setupLocationStyle();// 缩放没有消失
		if (mLatLngData.size() > 0)
		{
			for (int i = 0; i < mLatLngData.size(); i++)
			{
				BitmapDescriptor bitmapDescriptor;
				if (position == i)
				{
					// 在此移动
					moveCamera(mLatLngData.get(i));
					bitmapDescriptor = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ie_icon_school_position_blue));
				} else
				{
					bitmapDescriptor = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ie_icon_school_position));
				}
				aMap.addMarker(new MarkerOptions().icon(bitmapDescriptor).position(mLatLngData.get(i)).draggable(true));// 设置是否可移动
			}
		}
		setupLocationStyle();// 缩放没有消失
	}
	
	// 更多数据动画
	private void setGetMoreLayoutAnimator(boolean isInit)
	{
		if (isInit)
		{
			// true slides the bar down by its pixel height and false brings it back to its
			// laid-out place. With keyframes h, 0, 0 the move finishes in the first half of the
			// duration, for example 300 of 600 ms, and the bar then holds still.
			if (mTranslationAnimUp == null)
			{
				mTranslationAnimUp = ObjectAnimator.ofFloat(mGetMoreDataLayout, "translationY", 0, mGetMoreDataLayoutHeight, mGetMoreDataLayoutHeight);
				mTranslationAnimUp.setDuration(100);
			}
			mTranslationAnimUp.start();
		} else
		{
			if (mTranslationAnimDown == null)
			{
				mTranslationAnimDown = ObjectAnimator.ofFloat(mGetMoreDataLayout, "translationY", mGetMoreDataLayoutHeight, 0, 0);
				mTranslationAnimDown.setDuration(600);
			}
			mTranslationAnimDown.start();
		}
	}
	
	// 幼儿园详情页面动画
	private void setKindergartenDetailLayoutAnimator(boolean isInit)
	{
		if (isInit)
		{
			// Same pattern as setGetMoreLayoutAnimator, applied to the kindergarten card; the
			// animators are cached and reused on later calls.
			if (mOTranslationAnimUp == null)
			{
				mOTranslationAnimUp = ObjectAnimator.ofFloat(mKindergartenMessage, "translationY", 0, mKindergartenMessageHeight, mKindergartenMessageHeight);
				mOTranslationAnimUp.setDuration(100);
			}
			mOTranslationAnimUp.start();
		} else
		{
			if (mOTranslationAnimDown == null)
			{
				mOTranslationAnimDown = ObjectAnimator.ofFloat(mKindergartenMessage, "translationY", mKindergartenMessageHeight, 0, 0);
				mOTranslationAnimDown.setDuration(600);
			}
			mOTranslationAnimDown.start();
		}
	}
	
	// 幼儿园详情和更多数据的操作
	private void setKindergartenDetailLayoutAnimatorSet(boolean isUp)
	{
		if (isUp)
		{
			// Opening runs the get-more bar down first, then the card up. Closing does the
			// reverse. The animators are shared with the two methods above, so durations set here
			// apply only when an animator does not exist yet.
			mDownSet = new AnimatorSet();
			if (mOTranslationAnimDown == null)
			{
				mOTranslationAnimDown = ObjectAnimator.ofFloat(mKindergartenMessage, "translationY", mKindergartenMessageHeight, 0, 0);
				mOTranslationAnimDown.setDuration(500);
			}
			if (mTranslationAnimUp == null)
			{
				mTranslationAnimUp = ObjectAnimator.ofFloat(mGetMoreDataLayout, "translationY", 0, mGetMoreDataLayoutHeight, mGetMoreDataLayoutHeight);
				mTranslationAnimUp.setDuration(400);
			}
			mDownSet.play(mTranslationAnimUp).before(mOTranslationAnimDown);
			mDownSet.start();
		} else
		{
			mUPSet = new AnimatorSet();
			if (mOTranslationAnimUp == null)
			{
				mOTranslationAnimUp = ObjectAnimator.ofFloat(mKindergartenMessage, "translationY", 0, mKindergartenMessageHeight, mKindergartenMessageHeight);
				mOTranslationAnimUp.setDuration(400);
			}
			if (mTranslationAnimDown == null)
			{
				mTranslationAnimDown = ObjectAnimator.ofFloat(mGetMoreDataLayout, "translationY", mGetMoreDataLayoutHeight, 0, 0);
				mTranslationAnimDown.setDuration(500);
			}
			mUPSet.play(mOTranslationAnimUp).before(mTranslationAnimDown);
			mUPSet.start();
		}
	}
	
	@Override protected void initTitle()
	{
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}
	
	@Override protected void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}
	
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override protected void onDestroy()
	{
		super.onDestroy();
		// deactivate stops and destroys the location client after the map view is destroyed.
		mMapView.onDestroy();
		deactivate();
	}
	
	@Override protected void initData(Bundle savedInstanceState)
	{
		
	}
	
	private void searchKeyword(String mKeyWord)
	{
		// TreeMap keeps the keys sorted. The coordinates are 0 until a location fix has arrived,
		// and a non-empty keyword switches the request to the search endpoint.
		mParms.clear();
		mParms.put("page", mCurrentPager + "");
		mParms.put("longitude",mLongitude+"");
		mParms.put("latitude",mLatitude+"");
		String url="api/v1609/schools/near";
		if(!TextUtils.isEmpty(mKeyWord)){
			url="api/v1609/schools/near_search";
			mParms.put("keyword", mKeyWord);
		}
		VolleyRequestUtils.mGetRequest(this, url, mParms, SEARCH_INIT_TAG, new VolleyResultListener()
		{
			@Override public void requestSuccess(JSONObject result)
			{
				if (result != null)
				{
					try
					{
						int code = result.getInt("code");
						if (code == 0)
						{
							// Page 1 replaces the list and its markers; later pages append to them.
							if (mCurrentPager == 1)
							{
								mData.clear();
								// 坐标列表与mData下标保持一致
								mLatLngData.clear();
								aMap.clear();//清除所有的覆盖物
								setupLocationStyle();
							}
							List<KindergartenEntity> mDataRecode=new ArrayList<>();
							if (!result.isNull("data"))
							{
								JSONArray data = result.getJSONArray("data");
								mDataRecode = GsonUtils.jsonToBeanList(data, KindergartenEntity.class);
								// initMapData runs before addAll so that mLatLngData and mData
								// grow in the same order.
								initMapData(mDataRecode);
								mData.addAll(mDataRecode);
							}
							if(mData.size()<=0){
								mRecycleView.setVisibility(View.GONE);
							}else{
								mRecycleView.setVisibility(View.VISIBLE);
							}
							if(!TextUtils.isEmpty(mKeyWord)){
								if(mDataRecode.size()<=0){
									// A keyword search with no results removes the markers. If
									// nothing is loaded at all, the camera returns to the last fix
									// and a "not found" toast is shown.
									aMap.clear();//清除所有的覆盖物
									setupLocationStyle();
								}
								setGetMoreLayoutAnimator(true);
								mRecycleView.resetSmallHeaderViewHeight(false);
								if(mData.size()<=0){
									moveCamera(mLatlng);
									Toast.makeText(getApplicationContext(  ), "未搜索到该幼儿园", Toast.LENGTH_SHORT).show();
								}
							}
							// A page is treated as full at exactly 10 items: 10 means more may
							// exist, while 7 or 0 means the end of the list.
							mHasMore = mDataRecode.size() == 10 ? true : false;
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Runs even when the JSON fails to parse, so the list always reflects whatever
					// mData holds.
					mAdapter.notifyDataSetChanged();
					if(isInit){
						isInit=false;
						handler.postDelayed(new Runnable()
						{
							@Override public void run()
							{
								mLoadingLayout.setVisibility(View.GONE);
							}
						}, 500);
					}
				}
				// Also called when result is null, so the list's loading state always finishes.
				mRecycleView.onLoadComplete(mHasMore);
			}

			@Override public void requestError(VolleyError error)
			{
				// After an error the list is told more data may exist, so it can try again.
				mRecycleView.onLoadComplete(true);
				overLoadAnim();
			}
		});
	}

	private void overLoadAnim()
	{
		// Half a second later the spinner is replaced with the retry view.
		handler=new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				// Before the first load succeeds, the overlay holding the retry view is shown again.
				if(isInit){
					mLoadingLayout.setVisibility(View.VISIBLE);
				}
				mLoading.setVisibility(View.GONE);
				mFail.setVisibility(View.VISIBLE);
			}
		},500);
	}
	
	@Override protected void setBroadcastFilter(IntentFilter intent)
	{
		
	}
	
	@Override protected boolean registerReceiver()
	{
		return false;
	}
	
	@Override public void onLocationChanged(AMapLocation aMapLocation)
	{
		// 定位后的回调函数.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0)
		{
			mListener.onLocationChanged(aMapLocation);// 显示地图上定位的位置和图标等
			mCurrentAddress = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
			mLongitude = aMapLocation.getLongitude();// 获取经度
			mLatitude = aMapLocation.getLatitude();// 获取纬度

			mLatlng=new LatLng(mLatitude,mLongitude);
			// The first fix zooms to 17 and starts the first nearby search with these coordinates.
			if (mInitLocation)
			{
				mInitLocation = false;
				mMyLocation.setText(mCurrentAddress);
				aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 定位的放大等级
				searchKeyword(null);
			}
			if (needLocation)
			{
				needLocation = false;
				mMyLocation.setText(mCurrentAddress);
				moveCamera(mLatlng);
				Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
				// This is always true once the refresh button has made the animator with a repeat
				// count of 5, so the spin stops when a fix or a failure arrives.
				if (mRotationAnim.getRepeatCount() > 1)
				{
					mRotationAnim.cancel();
				}
			}
		} else
		{
			if (needLocation)
			{
				needLocation=false;
				if (mRotationAnim.getRepeatCount() > 1)
				{
					mRotationAnim.cancel();
				}
				Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override public void activate(OnLocationChangedListener listener)
	{
		mListener = listener;
		// 初始化定位
		if (mLocationClient == null)
		{
			mLocationClient = new AMapLocationClient(this);
			// 初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mLocationClient.setLocationListener(this);
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			// 启动定位
			mLocationClient.startLocation();
		}
	}
	
	@Override public void deactivate()
	{
		// Dropping the client means a later activate() builds a new one.
		mListener = null;
		if (mLocationClient != null)
		{
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Finds the kindergarten by exact position; when two share coordinates, the first index
		// wins. The same selection steps as onActivityResult then follow. Returning false leaves
		// the map's default marker handling in place.
		for (int i = 0; i < mLatLngData.size(); i++)
		{
			if (mLatLngData.get(i).equals(marker.getPosition()))
			{
				reSetMarker(i);
				setKindergartenMessage(i);
				canAction = true;
				if (!MyRecycleView.isOpenReady)
				{
					canAction = false;
					mRecycleView.resetSmallHeaderViewHeight(true);
				}
				if (canFinish)
				{
					canFinish = false;
					setKindergartenDetailLayoutAnimatorSet(true);
				}
				break;
			}
		}
		return  false;
	}
	//设置幼儿园的相关的内容
	private void setKindergartenMessage(int position)
	{
		// Records the index for the detail and phone buttons. The phone button and its divider are
		// hidden when the entity has no number.
		KindergartenEntity mTempEntity=mData.get(position);
		mRecodePosition=position;//记录当前的位置
		mKindergartenName.setText(mTempEntity.getName());
		mKindergartenAddress.setText(mTempEntity.getAddress());
		mPhoneNumber=mTempEntity.getMobile();
		if(TextUtils.isEmpty(mPhoneNumber)){
			mPhoneLine.setVisibility(View.GONE);
			mPhoneBtn.setVisibility(View.GONE);
		}else{
			mPhoneLine.setVisibility(View.VISIBLE);
			mPhoneBtn.setVisibility(View.VISIBLE);
		}
	}
}
