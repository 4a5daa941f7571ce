/*
 * Lists nearby Wi-Fi networks and, after the user picks one and enters its password, builds a
 * provisioning string that is passed to WIFIQRCodeShowActivity for display. Each refresh, via
 * getData, starts a scan, reads the latest scan results into scanResultList and feeds them to the
 * adapter. The listed Wi-Fi broadcasts rerun that refresh through onReceive. A click on a list row
 * checks the SSID against a character rule and opens either a password dialog or a warning.
 * Confirming the dialog combines the SSID, the password and the account class ID into the string.
 */
package com.syvitia.android.camera.setting.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.camera.setting.wifi.WifiListAdapter;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * select wifi from the wifi list and input password
 */
public class WIFIListSelectActivity extends BaseActivity {

	private static final String TAG = "WIFIListSelectActivity";
	private ImageView mImageBtnBack;
	private TextView mTitleView,mTitleClass,tv_notice,tv_confirm,tv_cancel;
	private EditText et_pwd;
	private ListView mListView;
	private WifiListAdapter mWifiListAdapter; 
	/**
	 * Replaced on every getData call and indexed by click position, so it must stay the same list
	 * the adapter is showing.
	 */
	private List<ScanResult> scanResultList; 
	private Dialog infoDialog,inputSSIDDialog;
	private AlertDialog tipDialog;
	private ScanResult mScanResult; // 扫描出的网络连接
	private String wifissid = null; // 指定配置好的网络
	private String wifipwd = null; // 指定配置好的网络密码
	private String classid = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wifiqrcode_listselect;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.wifi_qrcode_title_listselect);
	}

	@Override
	protected void findViewById() {
		mImageBtnBack=(ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(onClickListener);
		mTitleView=(TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass=(TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		mListView=(ListView) findViewById(R.id.lv_wifi);
		View emptyView=findViewById(R.id.emptyView);
		mListView.setEmptyView(emptyView);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mWifiListAdapter=new WifiListAdapter(this,getData());
		mListView.setAdapter(mWifiListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The position indexes scanResultList directly, so the row order must match the
				// adapter's list.
				mScanResult=scanResultList.get(pos);
				wifissid = mScanResult.SSID;
				Log.i("TOMX", "------wifissid----:"+wifissid+":");
				// Requires at least one character and rejects / \ : * ? ' " < > | % and space. For
				// example, "Lab_5G" opens the password dialog, while "Home WiFi" shows the warning
				// because of its space.
				String regEx="[^/\\\\:*?\'\"<>|% ]{1,}";
				Pattern p = Pattern.compile(regEx); 
				Matcher m = p.matcher(wifissid);
				if(m.matches()){
					showinputSSIDDialog();
				}else{
					show_warning_dialog();
				}
			}
		});
		// Appending "" turns the class ID into a string for the message; this runs after the first
		// getData call.
		classid=AppContext.getInstance().mAccountManager.getClassId()+"";
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * Every registered Wi-Fi action triggers a full refresh, which also starts another scan.
	 */
	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		updateWIFIListView();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int Id = v.getId();
			if (Id == R.id.tv_confirm) {
				wifissid = mScanResult.SSID.toString();
				wifipwd = et_pwd.getText().toString();
				//NJQY+SSID长度2字节+密码长度2字节+班级ID长度2字节+"00"+SSID+密码+班级ID
				String msg = "NJQY"
						+ StringUtils.StringLengthTo2ByteString(wifissid)
						+ StringUtils.StringLengthTo2ByteString(wifipwd)
						+ StringUtils.StringLengthTo2ByteString(classid)+"00"
						+ wifissid + wifipwd +classid;
				turntoQRCodeShowActivity(msg);
				inputSSIDDialog.dismiss();
			} else if (Id == R.id.tv_cancel) {
				inputSSIDDialog.dismiss();
			} else if (Id == R.id.back) {
				finish();
			}
		}
	};
	/**
	 * Passes the combined string along with the raw SSID and password as separate extras.
	 */
	private void turntoQRCodeShowActivity(String msg) {
		Intent intent = new Intent();
		intent.putExtra("ssid_pwd_myuserid", msg);
		intent.putExtra("WifiSSID", wifissid);
		intent.putExtra("WifiPWD", wifipwd);
		intent.setClass(WIFIListSelectActivity.this,
				WIFIQRCodeShowActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Creates a new dialog on each invalid pick, and its confirm area only closes it.
	 */
	private void show_warning_dialog(){
		infoDialog = new Dialog(this,R.style.DaYanNotificationDialog);
		infoDialog.setContentView(R.layout.dialog_notification_layout);
		TextView tv = (TextView) infoDialog.findViewById(R.id.tv_notice);
		RelativeLayout rl_confirm =(RelativeLayout) infoDialog.findViewById(R.id.rl_confirm);
		tv.setText(R.string.wifi_spec_char_warning);
		rl_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}

	public void showinputSSIDDialog() {
		Log.e(TAG, "showinputSSIDDialog()");
		inputSSIDDialog = new Dialog(this,R.style.DaYanNotificationDialog);
		inputSSIDDialog.setContentView(R.layout.dialog_input_ssid);
		inputSSIDDialog.setCancelable(true);
		et_pwd=(EditText) inputSSIDDialog.findViewById(R.id.et_pwd);
		// Confirm is enabled only for 8 to 63 characters; for example, 7 or 64 characters keep it
		// disabled.
		et_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				Log.i("TOMXX", "-----count---"+arg0.length());
				if(arg0.length()>=8&&arg0.length()<64){
					tv_confirm.setEnabled(true);
				}else{
					tv_confirm.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		tv_notice = (TextView) inputSSIDDialog.findViewById(R.id.tv_notice);
		String wifissid = mScanResult.SSID.toString();
		tv_notice.setText(wifissid);
		tv_confirm = (TextView) inputSSIDDialog.findViewById(R.id.tv_confirm);
		// Starts disabled because the password field starts empty.
		tv_confirm.setEnabled(false);
		tv_confirm.setOnClickListener(onClickListener);
		tv_cancel = (TextView) inputSSIDDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(onClickListener);
		inputSSIDDialog.show();
	}

	/**
	 * The adapter is null until initData creates it, so refreshes that arrive earlier are ignored.
	 */
	public synchronized void updateWIFIListView() {
		Log.e(TAG, "-------updateWIFIListView()--------->");
		if(mWifiListAdapter!=null){
			mWifiListAdapter.updateList(getData());
			mWifiListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * startScan does not wait for the scan to finish; getScanResults returns the results already
	 * held, and newer ones come later through SCAN_RESULTS_AVAILABLE_ACTION.
	 */
	private List<ScanResult> getData() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d(TAG, "connected wifi ssid is $$$$$$$$$$$$$$$$" + wifiInfo.getSSID() + " info is " + wifiInfo.toString());
		wifiManager.startScan();
		
		scanResultList = null;
		scanResultList = wifiManager.getScanResults();		
		
		if(scanResultList != null && scanResultList.size() > 0){
			Log.i(TAG, "scanResultList size is "+ scanResultList.size());
			for(int i=0; i<scanResultList.size(); i++)
			{
				Log.i(TAG,  " WIFIInfo:" + scanResultList.get(i).toString());
			}
			
		}else{
			// Null or empty results become an empty list, so callers never get null. The tip
			// dialog is shown on such a refresh unless it is already open.
			scanResultList = new ArrayList<ScanResult>();
			Log.e(TAG, "scanResultList is null");
			showTipDialog();
		}
		return scanResultList;
		
	}

	public void showTipDialog() {
		// Returns early while the tip is open, so repeated empty refreshes do not stack dialogs.
		if (tipDialog != null && tipDialog.isShowing()) {
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.common_alert);
		String message ="没有获取WIFI列表，可能的问题：\n"
				+ " 一：确认是否存在WIFI网络 \n"
				+ " 二：没有打开手机WIFI设备 \n"
				+ " 三：读取位置信息的权限被关闭，可在设置->权限管理中打开";
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.common_ok, null);
		tipDialog = dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();

	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}

}
