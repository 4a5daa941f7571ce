/*
 * Wraps the system WifiManager for scanning, listing saved networks and joining a network.
 * CreateWifiInfo builds a configuration from an SSID, a password and a type number. addNetwork
 * registers that configuration and enables it. connectWifi enables a network that is already
 * saved, using an id from getConfiguration. The service comes from the application context, so
 * this object holds no activity.
 */
package com.syvitia.android.camera.setting.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 手机wifi的扫描、配置和连接
 */
public class WIFIManager {

    private WifiManager mWifiManager;

    public WIFIManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 当前连接的wifi信息，SSID带双引号
     */
    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 开始扫描，并返回最近一次扫描的结果
     */
    public List<ScanResult> startScanResult() {
        // startScan only asks for a scan and does not wait, so the list returned comes from the
        // last scan that finished.
        mWifiManager.startScan();
        return mWifiManager.getScanResults();
    }

    /**
     * 手机已保存的wifi配置
     */
    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    /**
     * 连接已保存的网络
     */
    public boolean connectWifi(int networkId) {
        // Passing true also disables the other saved networks, so the phone tries this one.
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * 添加新的网络并连接
     */
    public boolean addNetwork(WifiConfiguration config) {
        int networkId = mWifiManager.addNetwork(config);
        // The system returns -1 when it rejects the configuration, and nothing is enabled then.
        if (networkId == -1) {
            return false;
        }
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * 生成wifi配置
     * type: 1 没有密码, 2 WEP, 3 WPA
     */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Text SSIDs and keys must be wrapped in double quotes for the platform, so home becomes
        // "home".
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == 3) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }
}
