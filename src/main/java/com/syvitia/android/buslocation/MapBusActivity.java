/*
 * Shows a school bus's planned stops and its live position on an AMap map. On create it collects
 * the distinct schools of the account's children. With one school it fetches that school's bus
 * numbers at once; with several it first asks the user to pick one in a dialog. When a bus is
 * tapped in the list, GetLabelMsgRunnable loads that bus's morning or afternoon route, and a
 * single GetLocationMsgRunnable starts polling the position of whichever bus bus_id names every 15
 * seconds. Both runnables report through handler, which draws route markers and a dotted line,
 * shows failure toasts, or replaces the one bus marker; the thread_getlocation and isPause flags,
 * set by the lifecycle methods, control the polling loop.
 */
package com.syvitia.android.buslocation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as its own location source for the map, and also receives location fixes from the location
 * client and marker clicks from the map.
 */
public class MapBusActivity extends Activity implements LocationSource, AMapLocationListener, OnMarkerClickListener{

	private AMap aMap;
	private MapView mapView;
	private ImageView ib_back;
	/**
	 * The map's callback, set in activate and cleared in deactivate; fixes are passed to the map
	 * only while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private TextView mLocationErrText;
	
	private MyLocationStyle myLocationStyle;
	/**
	 * The last successful fix; it is replayed to the map after aMap.clear() on bus selection, so
	 * the user's own position reappears without waiting for the next fix.
	 */
	private AMapLocation myLocation;
	private TextView tv_bus_num;
	private TextView tv_choose_school;
	private ListView listview_bus;
	private LinearLayout ll_list_bus;
	private BusListAdapter mbusListAdapter;
	
	ThreadPoolManager mManager = ThreadPoolManager.getInstance();
	
	/**
	 * Backs the bus ListView, so a list position indexes straight into it in the item click
	 * handler.
	 */
	private ArrayList<String> bus_numbers ;
	
	/**
	 * Loop condition of the polling thread; once it is false the loop ends after its current
	 * sleep.
	 */
	private boolean thread_getlocation = true;
	/**
	 * True means the polling loop sends requests; when false the loop keeps running and sleeping
	 * but sends nothing.
	 */
	private boolean isPause = true;
	private Dialog schooldialog;
	private ListView lv_school_list;
	/**
	 * Holds one entry per distinct school id, taken from the first school of each child.
	 */
	private List<School> AllSchools = new ArrayList<School>();
	
	/**
	 * Empty until a bus is tapped; the polling thread reads it on every cycle, so it always polls
	 * the most recently chosen bus.
	 */
	private String school_id = "";
	private String bus_id = "";
	/**
	 * Created on the first bus selection only; later selections reuse it because it reads bus_id
	 * each cycle.
	 */
	private GetLocationMsgRunnable runable_location = null;
	/**
	 * The single live bus marker, removed before each new one is added.
	 */
	private Marker busMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_bus);
		ib_back = (ImageView) findViewById(R.id.map_bus_back);
		ib_back.setOnClickListener(onClickListener);
		tv_bus_num = (TextView)findViewById(R.id.tv_bus_num);
		tv_choose_school = (TextView)findViewById(R.id.tv_choose_school);
		tv_choose_school.setOnClickListener(onClickListener);
		ll_list_bus = (LinearLayout)findViewById(R.id.ll_list_bus);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must get the activity's lifecycle calls itself, and onCreate has to run before
		// init() calls getMap().
		mapView.onCreate(savedInstanceState);
		init();
		// Must exist before initSchoolId starts GetSyncTask, whose onPostExecute clears and
		// refills it.
		bus_numbers = new ArrayList<String>();
		initSchoolId();
	}

	/**
	 * Picks a path by the number of schools: one fetches its buses directly, more than one shows
	 * the chooser button and dialog, and none only shows a toast.
	 */
	private void initSchoolId()
    {
		getSchoolId();
		if(AllSchools.size()==1)
		{
			Long ischool_id = AllSchools.get(0).getSchool_id();
			school_id = String.valueOf(ischool_id);
			new GetSyncTask().execute(school_id);
		}else if(AllSchools.size()>1)
		{
			tv_choose_school.setVisibility(View.VISIBLE);
			showClickDialog();
		}else
		{
			ToastUtils.showLongToast(getApplicationContext(), "没有学校信息！");
		}
    }
	
	/**
	 * Rebuilds the bus list from scratch. With fewer than 4 buses the list wraps its content; with
	 * 4 or more it is fixed at 400 px high so it scrolls, e.g. 3 buses wrap and 6 buses get 400
	 * px.
	 */
	private void initListView()
	{
		// Removing the old list keeps a second list from stacking under it when another school is
		// chosen.
		ll_list_bus.removeAllViews();
		LinearLayout.LayoutParams relLayoutParams;
		if(bus_numbers.size()<4)
		{
			relLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}else
		{
			relLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					400);
		}
		listview_bus = new ListView(this);
		ll_list_bus.addView(listview_bus, relLayoutParams);
		ll_list_bus.setVisibility(View.VISIBLE);
		
		mbusListAdapter = new BusListAdapter(this,bus_numbers);
		listview_bus.setAdapter(mbusListAdapter);
		listview_bus.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				String bus_num = bus_numbers.get(position);
				if(bus_num!=null && bus_num.length()>0){
					tv_bus_num.setText(bus_num);
					bus_id = bus_num;
					// The network check comes before aMap.clear(), so an offline tap leaves the
					// previous route on the map.
					if (NetUtils.hasNetwork(MapBusActivity.this))
					{
						// clear() drops the previous route's markers and line; the location style
						// is then set again and the last fix replayed so the user's own position
						// is drawn again.
						aMap.clear();
						setMyLocationStyle();
						if(mListener!=null && myLocation!=null)
						{
							mListener.onLocationChanged(myLocation);
						}
						// judgeTime gives 0 before noon and 1 after, so a tap at 14:00 requests
						// the "pm" route and one at 08:00 the "am" route.
						int m_tag = judgeTime();
						if(m_tag==0)
						{
							GetLabelMsgRunnable runable = new GetLabelMsgRunnable(bus_num,"am");
							mManager.addTask(runable);
						}else
						{
							GetLabelMsgRunnable runable = new GetLabelMsgRunnable(bus_num,"pm");
							mManager.addTask(runable);
						}
						// Polling starts only once; choosing another bus just changes bus_id,
						// which the running loop picks up on its next cycle.
						if(runable_location==null)
						{
							runable_location = new GetLocationMsgRunnable();
							mManager.addTask(runable_location);
						}
					}else
					{
						ToastUtils.showLongToast(MapBusActivity.this, R.string.networkerror_please_checknetwork);
					}
				}
			}
		});
	}
	
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mLocationErrText = (TextView)findViewById(R.id.location_errInfo_text);
		mLocationErrText.setVisibility(View.GONE);
	}

	/**
	 * setMyLocationEnabled(true) with this activity as location source makes the map call
	 * activate, which starts the location client.
	 */
	private void setUpMap() {
		setMyLocationStyle();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
		aMap.setOnMarkerClickListener(this);
	}
	
	
	final OnClickListener onClickListener = new  OnClickListener(){

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch(viewId){
			case R.id.map_bus_back:
				MapBusActivity.this.finish();
				break;
			case R.id.tv_choose_school:
				showClickDialog();
				break;
			}
		}
	};
		
	/**
	 * Called again after every aMap.clear() in bus selection, so the custom location icon and
	 * circle style are applied anew.
	 */
	public void setMyLocationStyle()
	{
		// 自定义系统定位蓝点
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
	}
	
	/**
	 * Adds one route stop marker, titled with the label's name and with its address as snippet.
	 */
	public void AddMarker(LatLng latLng,Label label)
	{
		MarkerOptions otMarkerOptions = new MarkerOptions();
		otMarkerOptions.position(latLng);
		otMarkerOptions.visible(true);
		otMarkerOptions.title(label._name).snippet(label._address);
		otMarkerOptions.draggable(true);
		otMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_map_location_img_1));
		aMap.addMarker(otMarkerOptions);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Sets both polling flags to true, so a running polling loop sends requests again after a
		// pause.
		thread_getlocation = true;
		isPause =true;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// deactivate also sets isPause to false, so while paused the polling loop keeps sleeping
		// but sends no requests.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Ends the polling loop, which exits after its current 15-second sleep.
		thread_getlocation = false;
		isPause = false;
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		Toast.makeText(this, "你点击了的是" + arg0.getTitle(), Toast.LENGTH_LONG)
				.show();
		arg0.showInfoWindow();
		// Returning false keeps the map's default marker click handling as well.
		return false;
	}

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Error code 0 marks a successful fix; any other code is shown, with its info text, in
			// the error text view instead of moving the blue dot.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mLocationErrText.setVisibility(View.GONE);
				myLocation = amapLocation;
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is stored on every call, but a client is built only when none exists, so
		// repeated calls never start a second client; fixes then come every 10000 ms, i.e. 10 s,
		// in high accuracy mode.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			//设置定位间隔
			mLocationOption.setInterval(10000);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 按设定的间隔持续发起定位请求
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Nulling the client makes the next activate build and start a fresh one.
		mlocationClient = null;
		thread_getlocation = true;
		isPause = false;
	}
	
	//获得schoolid
	public void getSchoolId() {
		List<Long> school_ids = new ArrayList<Long>(); 
		Account mAccount = AppContext.getInstance().mAccountManager.getAccount();
		if(mAccount!=null && mAccount.kids!=null)
		{
			List<Children> kids = mAccount.kids;
			if(kids!=null && kids.size()>0)
			{
				for(int i=0;i<kids.size();i++)
				{
					List<School> schools = kids.get(i).schools;
					if(schools!=null && schools.size()>0)
					{
						Long school_id = schools.get(0).school_id;
						if(!school_ids.contains(school_id))
						{
							school_ids.add(school_id);
							AllSchools.add(schools.get(0));
						}
					}
				}
			}
		}
	}

	/*
	 * 返回当前是上午(0)还是下午(1)
	 * */
	public int judgeTime()
	{
		int m;
		GregorianCalendar gc = new GregorianCalendar();  
		// Calendar.AM_PM is 0 for times before noon and 1 from noon on, in the device's default
		// time zone.
		m = gc.get(Calendar.AM_PM);
		return m; 
	}
	/**
	 * Fetches the route stops of one bus for one period; a non-empty reply is posted as message 1
	 * with the body, and a null or empty reply as message 2.
	 */
	class GetLabelMsgRunnable implements Runnable
	{
		private String car_number;
		private String route_label;
		public GetLabelMsgRunnable(String car_number,String route_label)
		{
			this.car_number = car_number;
			this.route_label = route_label;
		}
		@Override
		public void run()
		{
			String scar_num = "";
	    	try
			{
	    		// The car number is URL-encoded as UTF-8 before it is put into the request data.
	    		scar_num = java.net.URLEncoder.encode(car_number,"utf-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
	    	if(scar_num!="")
	    	{
	    		// Builds the request data from the encoded car number and the period, e.g. bus
	    		// "A1" in the morning gives "car_number:A1+route_label:am".
	    		String data = "car_number:"+scar_num+"+route_label:"+route_label;
	    		String request_labeldata = HandlerMapData.HandleGetLabelData(data);
	    		// When no request can be built, nothing is sent and no message is posted, so the
	    		// user sees no toast.
	    		if(request_labeldata!=null)
	    		{
	    			String url = NetMapManager.url + NetMapManager.API_get_data;
	    			String result = NetMapManager.HttpGetData(url, request_labeldata);
	    			Log.i("chjymap", "-------------get label data result ------" +result );
	    			if(result!=null && result.length()>0)
	    			{
	    				Message msg = new Message();
	    				Bundle bundle = new Bundle();
	    				bundle.putString("label_result", result);
	    				msg.what = 1;
	    				msg.setData(bundle);
	    				handler.sendMessage(msg);
	    			}else
	    			{
	    				Message msg = new Message();
	    				msg.what = 2 ; 
	    				handler.sendMessage(msg);
	    			}
	    		}
	    	}
		}
	};
	
	/**
	 * Polling loop: on each cycle where isPause is true it requests the position of the current
	 * bus_id and posts a non-empty reply as message 3; a null or empty reply is dropped silently.
	 */
	class GetLocationMsgRunnable implements Runnable
	{
		@Override
		public void run()
		{
			while(thread_getlocation)
			{
				if(isPause)
				{
					String scar_num = "";
			    	try
					{
			    		scar_num = java.net.URLEncoder.encode(bus_id,"utf-8");
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
			    	if(scar_num!="")
			    	{
			    		String data = "_name:"+scar_num;
			    		String request_labeldata = HandlerMapData.HandleGetLocationData(data);
			    		if(request_labeldata!=null)
			    		{
			    			String url = NetMapManager.url + NetMapManager.API_get_data;
			    			String result = NetMapManager.HttpGetData(url, request_labeldata);
			    			Log.i("chjymap", "-------------get location data result ------" +result );
			    			if(result!=null && result.length()>0)
			    			{
			    				Message msg = new Message();
			    				Bundle bundle = new Bundle();
			    				bundle.putString("location_result", result);
			    				msg.what = 3;
			    				msg.setData(bundle);
			    				handler.sendMessage(msg);
			    			}
			    		}
			    	}
				}
				// The sleep runs on every cycle, skipped or not, so the loop wakes only every
				// 15000 ms, i.e. 15 s, and does not spin while paused.
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread, where the map and views may be changed.
	 */
	final Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) {
			// process incoming messages here
			switch (msg.what) {
				case 1:
					String result = msg.getData().getString("label_result");
					LabelRequestBack back = null;
					// If parsing fails, back stays null and the code falls through to the
					// period-specific failure toast.
					try {
						back = new Gson().fromJson(result, LabelRequestBack.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					List<Label> labels = back!=null ? back.datas : null;
					if(labels!=null && labels.size()>0)
					{
						PolylineOptions polylineOptions = new PolylineOptions();  
						for(int i =0;i<labels.size();i++)
						{
							String location = labels.get(i)._location;
							Log.i("chjymap", "-------------add marker label location ------" + location );
							if(location!=null && location.length()>0)
							{
								// The location string holds longitude first and then latitude,
								// e.g. "116.40,39.90" gives latitude 39.90 and longitude 116.40; a
								// stop with either value 0 gets no marker and is left out of the
								// line.
								String[] loc = location.split(",");
								double latitude = Double.valueOf(loc[1]);
								double longitude = Double.valueOf(loc[0]);
								if(latitude!=0 && longitude!=0)
								{
									LatLng latlng = new LatLng(latitude, longitude);
									AddMarker(latlng,labels.get(i));
									polylineOptions.add(latlng);
								}
							}
						}
						// The line joins the accepted stops in list order, 10 px wide, dotted and
						// almost black.
						polylineOptions.width(10);  
						polylineOptions.setDottedLine(true);  
						polylineOptions.geodesic(true);  
						polylineOptions.color(Color.argb(255, 1, 1, 1));    
						aMap.addPolyline(polylineOptions);
					}else
					{
						// The failure toast names the period current when the message is handled,
						// not when the request was sent.
						int m_tag = judgeTime();
						if(m_tag==0)
						{
							ToastUtils.showLongToast(MapBusActivity.this, R.string.label_route_am_fail);
						}else
						{
							ToastUtils.showLongToast(MapBusActivity.this, R.string.label_route_pm_fail);
						}
					}
					break;
				case 2:
					ToastUtils.showLongToast(MapBusActivity.this, R.string.label_route_get_fail);
					break;
				case 3:
					String result_location = msg.getData().getString("location_result");
					LocationRequestBack back_location = null;
					try {
						back_location = new Gson().fromJson(result_location, LocationRequestBack.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					List<Location> locations = back_location!=null ? back_location.datas : null;
					if(locations!=null && locations.size()>0)
					{
						// Only the first entry of the reply is used as the bus position.
						String location = locations.get(0)._location;
						Log.i("chjymap", "-------------add marker label location ------" + location );
						if(location!=null && location.length()>0)
						{
							String[] loc = location.split(",");
							double latitude = Double.valueOf(loc[1]);
							double longitude = Double.valueOf(loc[0]);
							if(latitude!=0 && longitude!=0)
							{
								LatLng latlng = new LatLng(latitude, longitude);
								MarkerOptions mLocationOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(
										BitmapDescriptorFactory.fromResource(R.drawable.bus_img_3));
								mLocationOptions.visible(true);
								mLocationOptions.draggable(true);
								mLocationOptions.position(latlng);
								String title =locations.get(0)._name;
								String tip = "";
								// The snippet is built only when an address exists: address,
								// newline, real_time or else _createtime, two spaces, then the
								// driver number if present; e.g. "Gate 2", "08:05", "D3" give
								// "Gate 2\n08:05  D3". Without an address the snippet stays empty
								// even when a time is known.
								if(locations.get(0)._address!=null && locations.get(0)._address.length()>0)
								{
									tip = tip + locations.get(0)._address+"\n";
									if(locations.get(0).real_time!=null && locations.get(0).real_time.length()>0)
									{
										tip = tip + locations.get(0).real_time+"  ";
									}else
									{
										tip = tip + locations.get(0)._createtime+"  ";
									}
									
									if(locations.get(0).driver_number!=null && locations.get(0).driver_number.length()>0)
									{
										tip += locations.get(0).driver_number;
									}
								}
								mLocationOptions.title(title).snippet(tip);
								// Removing the old marker first keeps a single bus marker on the
								// map across polling cycles.
								if(busMarker!=null)
								{
									busMarker.remove();
								}
								busMarker = aMap.addMarker(mLocationOptions);
								busMarker.showInfoWindow();
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Fetches a school's bus numbers on a background thread, then parses the reply and updates the
	 * list on the main thread in onPostExecute.
	 */
	class GetSyncTask extends AsyncTask<String, Void, String> 
    {
        @Override  
        protected String doInBackground(String... params) 
        {
        	String school_id = params[0];
     		String url = NetMapManager.url + NetMapManager.API_get_data;
     		String request_busdata = HandlerMapData.HandleGetBusData(school_id);
     		String result = NetMapManager.HttpGetData(url, request_busdata);
     		return result; 
        }  
        
        @Override  
        protected void onPostExecute(String result) 
        { 
        	if(result!=null)
        	{
        		GetBusCallBack back = null;
        		try {
        			back = new Gson().fromJson(result, GetBusCallBack.class);
        		} catch (JsonParseException e) {
        			e.printStackTrace();
        		}
        		// Status 1 marks success; any other status, or a reply that fails to parse, shows
        		// the failure toast, while status 1 with null datas changes nothing and shows no
        		// toast.
        		if(back!=null && back.status==1)
        		{
        			if(back.datas!=null)
        			{
        				Log.i("busmap", "get bus message data ------------ "+back.datas);
        				// An empty list clears the previous bus numbers, and the list view is still
        				// rebuilt and success is reported.
        				bus_numbers.clear();
        				if(back.datas.size()>0)
        				{
        					for(int i1=0;i1<back.datas.size();i1++)
        					{
        						String bus_number = back.datas.get(i1).getbus_number();
        						bus_numbers.add(bus_number);
        					}
        				}
        				initListView();
        				ToastUtils.showLongToast(MapBusActivity.this,R.string.map_setting_get_success);
        			}
        		}else
        		{
        			ToastUtils.showLongToast(MapBusActivity.this, R.string.map_setting_get_fail);
        		}
        	}else
        	{
        		ToastUtils.showLongToast(MapBusActivity.this, R.string.map_setting_get_fail);
        	}
        }  
    }
	
	/**
	 * Builds a new dialog on each call, listing school names in AllSchools order so that a tapped
	 * position maps back to its school; a choice closes the dialog and reloads that school's
	 * buses.
	 */
	private void showClickDialog()
	{
		schooldialog = new Dialog(this,R.style.dayan_setpwdsuccess_dialog);
		schooldialog.setContentView(R.layout.dialog_choose_school);
		lv_school_list = (ListView)schooldialog.findViewById(R.id.lv_map_school_list);
		List<String> names = new ArrayList<String>();
		for(int i=0;i<AllSchools.size();i++)
		{
			names.add(AllSchools.get(i).getName());
		}
		ArrayAdapter<String>adapter = new ArrayAdapter<String>(this,R.layout.list_item,names);
		lv_school_list.setAdapter(adapter);
		lv_school_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				schooldialog.dismiss();
				Long ischool_id = AllSchools.get(position).getSchool_id();
				school_id = String.valueOf(ischool_id);
				new GetSyncTask().execute(school_id);
			}
		});
		schooldialog.show();
	}
}
