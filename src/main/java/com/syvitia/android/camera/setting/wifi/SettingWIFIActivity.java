/*
 * Walks the user through sending a Wi-Fi name and password to a device over UDP while the phone is
 * joined to the network named by CONFIGURATESSID. On start it registers a connectivity receiver
 * and calls initwifi. If the phone is already on that network, initwifi lists scan results at
 * once; otherwise it starts ScanWifiThread, which polls until the SCANSSID access point appears,
 * after which contentWIFI reuses a saved configuration or adds one. The user then picks a listed
 * SSID or types one, and handleSendData resends the packet built by ManageUDP every second until
 * the connection drops or the activity is destroyed. Background threads and the receiver share the
 * flags iscan, iscanning, isConnected and tag, and reach the views only through numbered messages
 * to handler.
 */
package com.syvitia.android.camera.setting.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置配置网络
 */
public class SettingWIFIActivity extends Activity {

    private WIFIManager wifimanager;
    private ManageUDP manageUDP;
    /**
     * Keeps the send loop in handleSendData running; onDestroy clears it so the thread ends within
     * about one sleep interval, and onResume sets it again.
     */
    private boolean tag = true;

    private TextView tv_cancel, tv_confirm, tv_notice, tv_tips, tv_tips_content, tv_turn_manual, tv_turn_wifilist, tv_sure;
    private LinearLayout ll_wifi_list, ll_manual_input;
    private ImageView iv_update;
    private EditText et_wifi, et_pwd, et_input_pwd;
    private String sWifi;
    private String sPWD;
    private BroadcastReceiver wifiConnectReceiver;
    /**
     * Scan results report SSIDs without quotes, so ScanWifiThread compares them against this form.
     */
    private static final String SCANSSID = "EIPC";
    /**
     * WifiInfo.getSSID() and WifiConfiguration.SSID wrap UTF-8 names in double quotes, so
     * comparisons against the current connection or saved configurations need the quoted form of
     * SCANSSID.
     */
    private static final String CONFIGURATESSID = "\"EIPC\"";
    /**
     * iscan is the loop condition of ScanWifiThread and is cleared by the thread itself, by
     * message 0 and by onDestroy; iscanning is true only while that thread runs, and the refresh
     * button checks it before starting another scan.
     */
    private boolean iscan = true, iscanning = false;
    private WifiInfo currentWifiInfo;
    /**
     * Set by initwifi and WifiConnectReceiver when the current SSID equals CONFIGURATESSID; the
     * send thread reads it on each pass and stops once it is false.
     */
    private boolean isConnected = false;
    private Dialog inputSSIDDialog;
    /**
     * Written on the contentWIFI thread from the matching saved configuration just before
     * connectWifi uses it.
     */
    private int networkId;
    /**
     * Created lazily by showProgressDialog and reused afterwards; message 20 dismisses it.
     */
    private ProgressDialog mProgressDialog;


    private ImageView mImageBtnBack;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingwifi);

        mImageBtnBack = (ImageView) findViewById(R.id.back);
        mImageBtnBack.setVisibility(View.VISIBLE);
        mImageBtnBack.setOnClickListener(onClickListener);

        mTitleView = (TextView) findViewById(R.id.title_name);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(getResources().getString(R.string.cam_setting_type_1));


        tv_tips = (TextView) findViewById(R.id.tv_wifi_tip);
        tv_tips_content = (TextView) findViewById(R.id.tv_wifi_tip_content);
        iv_update = (ImageView) findViewById(R.id.tv_update);
        iv_update.setOnClickListener(onClickListener);

        et_wifi = (EditText) findViewById(R.id.et_ssid);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        tv_sure = (TextView) findViewById(R.id.btn_send);
        tv_sure.setOnClickListener(onClickListener);

        ll_wifi_list = (LinearLayout) findViewById(R.id.ll_wifi_list);
        ll_manual_input = (LinearLayout) findViewById(R.id.ll_manual_input);
        tv_turn_manual = (TextView) findViewById(R.id.tv_turn_manual);
        tv_turn_manual.setOnClickListener(onClickListener);
        tv_turn_wifilist = (TextView) findViewById(R.id.tv_turn_wifilist);
        tv_turn_wifilist.setOnClickListener(onClickListener);
        lv_wifi_list = (ListView) findViewById(R.id.lv_wifi_list);
        lv_wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the list the adapter last received, which shownList keeps even
                // when the scan thread has replaced scanResultList since.
                sWifi = shownList.get(position).SSID;
                if (sWifi != null && sWifi.length() > 0) {
                    //弹出输入密码的框框
                    showinputSSIDDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "wifi输入不正确！", Toast.LENGTH_LONG).show();

                }
            }
        });

        // Starts non-null so the list and adapter have something to hold before any scan
        // completes.
        scanResultList = new ArrayList<>();

        manageUDP = new ManageUDP(this);
        wifimanager = new WIFIManager(this);

        wifiConnectReceiver = new WifiConnectReceiver();
        IntentFilter filter = new IntentFilter();

        // The receiver is unregistered in onDestroy, so each registration made here has a matching
        // removal.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiConnectReceiver, filter);


        // A linear interpolator keeps the refresh icon turning at constant speed; the animation
        // runs from a scan's start until message 30 or 31 clears it.
        animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        initwifi();
    }

    private Animation animation;

    private ListView lv_wifi_list;
    private List<ScanResult> scanResultList;
    private List<ScanResult> shownList;
    private WifiListAdapter wifilistAdapter;

    /**
     * 初始化listview
     */
    private void initListView() {
        // On the first call the adapter is created; later calls hand it the new list and redraw.
        // Either way the adapter ends up bound to the same list object as shownList.
        shownList = scanResultList;
        if (wifilistAdapter == null) {
            wifilistAdapter = new WifiListAdapter(SettingWIFIActivity.this, shownList);
            lv_wifi_list.setAdapter(wifilistAdapter);
        } else {
            wifilistAdapter.updateList(shownList);
            wifilistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化搜索wifi
     */
    private void initwifi() {

        /**
         * 1.进行扫描网络
         * 2.判断是否已有配置信息
         * 3.判断是否能连接上EIPC信号
         * 4.显示所有wifi信号
         */
        currentWifiInfo = wifimanager.getCurrentWifiInfo();
        Log.i("wifi", "currentWifiInfo.getSSID()----->" + currentWifiInfo.getSSID());

        // When the phone is already on the device network, it scans once on the calling thread and
        // shows the list, replacing a null result with an empty list so the adapter never receives
        // null. Otherwise an animated background scan runs until the device network is seen.
        if (currentWifiInfo.getSSID().equals(SettingWIFIActivity.CONFIGURATESSID)) {
            isConnected = true;
            Toast.makeText(getApplicationContext(), "已连接到EIPC网络！", Toast.LENGTH_LONG).show();
            List<ScanResult> results = wifimanager.startScanResult();
            scanResultList = results != null ? results : new ArrayList<ScanResult>();
            initListView();
        } else {
            iv_update.startAnimation(animation);
            isConnected = false;

            tv_tips.setText("正在扫描wifi...");

            // Reset because a previous scan thread, or message 0, may have cleared it; without
            // this the new thread would leave its loop at once.
            iscan = true;
            new ScanWifiThread().start();
        }
    }

    /**
     * Every background thread and the receiver post here so views are touched only on the main
     * thread. Codes: 0 means SCANSSID was found, 2 and 3 mean joining succeeded or failed, 10
     * means connectivity changed, 20 means the link dropped while sending, 30 means the scan
     * thread ended, and 31 means a scan returned nothing.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Clearing iscan here as well as in the thread keeps the scan loop stopped
                    // before contentWIFI starts joining.
                    tv_tips.setText("已扫描到EIPC,正在连接...");
                    iscan = false;
                    contentWIFI();
                    break;
                case 1:
                    tv_tips.setText("没有EIPC的配置信息！");
                    break;
                case 2:
                    // Refreshes the list from the latest scan once the join attempt has succeeded.
                    initListView();
                    tv_tips.setText("设置EIPC网络成功！");
                    break;
                case 3:
                    tv_tips.setText("连接EIPC网络失败,请重试！");
                    break;
                case 10:
                    // A null currentWifiInfo, which the receiver sets when no network is active,
                    // is shown as the text null.
                    String ssid = "null";
                    if (currentWifiInfo != null) {
                        ssid = currentWifiInfo.getSSID();
                    }
                    String str = "已连接wifi网络：" + ssid;
                    tv_tips_content.setText(str);
                    break;
                case 20:
                    // The send thread posts this when isConnected turns false; the dialog may
                    // never have been created, hence the null check.
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(SettingWIFIActivity.this, "EIPC网络已断开！", Toast.LENGTH_LONG).show();
                    break;
                case 30:
                    iv_update.clearAnimation();
                    break;
                case 31:
                    showTipDialog();
                    tv_tips.setText("获取WIFI列表失败！");
                    iv_update.clearAnimation();
                    break;
            }

        }
    };

    protected void onResume() {
        super.onResume();

        // Only resets the flags; it does not restart a scan or send thread that has already ended.
        tag = true;
        iscan = true;

    }

    protected void onDestroy() {
        super.onDestroy();

        // Clearing both flags lets the send and scan threads leave their loops at their next check
        // instead of running on after the activity is gone.
        tag = false;
        iscan = false;

        unregisterReceiver(wifiConnectReceiver);
    }


    public void handleSendData() {
        showProgressDialog();

        new Thread() {
            public void run() {
                super.run();
                // The packet is built once from the current sWifi and sPWD, and the same bytes are
                // resent on every pass.
                byte[] messageBytes = manageUDP.handleSendPackage(sWifi, sPWD);
                Log.i("wifi", "------setting wifi send data length ---------- " + (messageBytes == null ? 0 : messageBytes.length));

                // Resends once per second while tag is set. For example, if the phone stays on the
                // device network for five seconds, about five packets go out before onDestroy or a
                // disconnect ends the loop.
                while (tag) {

                    if (isConnected) {
                        // The target host defaults to the IPv4 limited broadcast address and can
                        // be overridden by the app.udp.host system property; port 1200 is fixed.
                        String ip = System.getProperty("app.udp.host", "255.255.255.255");
                        boolean sent = manageUDP.sendData(ip, 1200, messageBytes);
                        Log.i("wifi", "------result of send data--------- " + sent);
                    } else {
                        // Losing the device network ends sending and, through message 20,
                        // dismisses the progress dialog.
                        handler.sendEmptyMessage(20);
                        break;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                        // An interrupt during the pause also ends the loop.
                        break;
                    }

                }
            }

        }.start();
    }

    public void showTipDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.common_alert);
        String message = "没有获取WIFI列表，可能的问题：\n " +
                "一：确认是否存在WIFI网络 \n " +
                "二：没有打开手机WIFI设备 \n " +
                "三：读取位置信息的权限被关闭，可在设置->权限管理中打开";
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.common_ok, null);
        dialog.show();
    }

    public void contentWIFI() {
        new Thread() {
            public void run() {
                super.run();

                // Runs off the main thread and reports its outcome only through handler messages 2
                // and 3.
                List<WifiConfiguration> configuratedList = wifimanager.getConfiguration();
                boolean isConfigurated = false;
                if (configuratedList != null) {
                    for (int j = 0; j < configuratedList.size(); j++) {
                        Log.i("wifi", "configuratedList" + j + "------->" + configuratedList.get(j).SSID);
                        // Saved configurations store quoted SSIDs, hence the comparison with
                        // CONFIGURATESSID; the first match wins.
                        if (configuratedList.get(j).SSID.equals(SettingWIFIActivity.CONFIGURATESSID)) {

                            isConfigurated = true;
                            //检查到已有配置记录，取其networkId
                            networkId = configuratedList.get(j).networkId;
                            break;
                        }

                    }

                    if (isConfigurated) {
                        boolean result = wifimanager.connectWifi(networkId);
                        Log.i("wifi", "connect wifi result ----- " + result);
                        if (result) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);

                        }
                    } else {
                        // With no saved entry, a new configuration is built from the unquoted
                        // SCANSSID with an empty password and added; the outcome is reported the
                        // same way as a reconnect.
                        boolean added = wifimanager.addNetwork(wifimanager.CreateWifiInfo(SCANSSID, "", 1));
                        if (added) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }

                    }


                } else {
                    // A null configuration list is handled the same way as a list with no match.
                    boolean added = wifimanager.addNetwork(wifimanager.CreateWifiInfo(SCANSSID, "", 1));
                    if (added) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }

                }

            }
        }.start();
    }

    class ScanWifiThread extends Thread {

        public void run() {

            // Each pass replaces scanResultList with a fresh scan. For example, with three
            // networks found and none named SCANSSID, the loop sleeps three seconds and scans
            // again; one match posts message 0 and ends it.
            iscanning = true;
            scanResultList = new ArrayList<>();

            while (iscan) {
                Log.i("wifi", "....正在扫描wifi......." + iscan);

                scanResultList = wifimanager.startScanResult();
                if (scanResultList != null && scanResultList.size() > 0) {

                    for (int i1 = 0; i1 < scanResultList.size(); i1++) {
                        Log.i("wifi", "....scan wifi result......." + scanResultList.get(i1).SSID);
                        if (scanResultList.get(i1).SSID.equals(SCANSSID)) {
                            handler.sendEmptyMessage(0);
                            iscan = false;
                            break;
                        }

                    }
                } else {
                    // A null or empty scan also ends scanning, and message 31 shows the user a
                    // dialog listing likely causes.
                    handler.sendEmptyMessage(31);
                    iscan = false;
                }
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    break;
                }

            }

            // Cleared before message 30 is posted, so a refresh tap after the animation stops can
            // start a new scan.
            iscanning = false;
            handler.sendEmptyMessage(30);

        }

    }

    private void showProgressDialog() {
        // Built once and reused by later sends; touches outside the dialog don't cancel it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(SettingWIFIActivity.this);
            mProgressDialog.setMessage(getString(R.string.data_setting));
            mProgressDialog.setCanceledOnTouchOutside(false);

        }

        mProgressDialog.show();
    }

    public void showinputSSIDDialog() {
        Log.e("wifi", "showinputSSIDDialog()");


        // A new dialog is built on each list tap, and the fields that pointed at the previous
        // dialog's views are replaced.
        inputSSIDDialog = new Dialog(this, R.style.DaYanNotificationDialog);
        inputSSIDDialog.setContentView(R.layout.dialog_input_ssid);
        inputSSIDDialog.setCancelable(true);

        et_input_pwd = (EditText) inputSSIDDialog.findViewById(R.id.et_pwd);
        et_input_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Log.i("wifi", "-----count---" + arg0.length());
                // The confirm button is enabled only for 8 to 63 characters: 7 keeps it disabled,
                // 8 and 63 enable it, and 64 disables it again. Length is measured before trimming
                // while the confirm handler trims, so spaces count here.
                if (arg0.length() >= 8 && arg0.length() < 64) {
                    tv_confirm.setEnabled(true);
                } else {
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
        tv_notice.setText(sWifi);

        tv_confirm = (TextView) inputSSIDDialog.findViewById(R.id.tv_confirm);
        // Starts disabled because the password field is empty until the watcher sees enough
        // characters.
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(onClickListener);

        tv_cancel = (TextView) inputSSIDDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(onClickListener);

        inputSSIDDialog.show();

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_send:
                    // Manual entry only requires non-empty trimmed values; it does not apply the 8
                    // to 63 character rule of the list dialog.
                    sWifi = et_wifi.getText().toString().trim();
                    sPWD = et_pwd.getText().toString().trim();
                    if (sWifi != null && sWifi.length() > 0) {
                        if (sPWD != null && sPWD.length() > 0) {
                            handleSendData();
                        } else {
                            Toast.makeText(getApplicationContext(), "密码输入不正确！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "wifi输入不正确！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_update:
                    // A refresh is refused while a scan thread runs, so a second scan thread is
                    // not started alongside the first.
                    if (!iscanning) {
                        initwifi();
                    } else {
                        Toast.makeText(getApplicationContext(), "正在扫描中...！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_turn_manual:

                    // The two panels swap visibility; INVISIBLE keeps each hidden panel's space in
                    // the layout.
                    ll_wifi_list.setVisibility(View.INVISIBLE);
                    ll_manual_input.setVisibility(View.VISIBLE);

                    break;

                case R.id.tv_turn_wifilist:

                    ll_wifi_list.setVisibility(View.VISIBLE);
                    ll_manual_input.setVisibility(View.INVISIBLE);

                    break;

                case R.id.tv_cancel:

                    inputSSIDDialog.dismiss();

                    break;
                case R.id.tv_confirm:

                    // The dialog closes whether or not sending starts.
                    sPWD = et_input_pwd.getText().toString().trim();
                    if (sPWD != null && sPWD.length() > 0) {
                        handleSendData();
                    } else {
                        Toast.makeText(SettingWIFIActivity.this.getApplicationContext(), "密码输入不正确！", Toast.LENGTH_LONG).show();
                    }

                    inputSSIDDialog.dismiss();

                    break;

                case R.id.back:
                    finish();
                    break;
            }

        }
    };

    class WifiConnectReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

            // The SSID is checked only when some network is active; a match with CONFIGURATESSID
            // marks the phone as connected, and anything else clears the flag.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo notewokInfo = manager.getActiveNetworkInfo();
                if (notewokInfo != null) {
                    currentWifiInfo = wifimanager.getCurrentWifiInfo();
                    System.out.println("currentWifiInfo.getSSID()----->" + currentWifiInfo.getSSID());

                    if (currentWifiInfo.getSSID().equals(SettingWIFIActivity.CONFIGURATESSID)) {
                        isConnected = true;
                    } else {
                        isConnected = false;
                    }

                } else {
                    isConnected = false;
                    currentWifiInfo = null;
                }

                // Posted for every connectivity change so the status line shows the new SSID, or
                // null.
                handler.sendEmptyMessage(10);
            }

        }
    }
}
