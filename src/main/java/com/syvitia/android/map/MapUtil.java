/*
 * Keeps one shared location helper that starts continuous AMap positioning as soon as it is built
 * and remembers the latest successful fix. The listener writes latitude and longitude, and
 * getDistance reads them to measure from that fix to a target point. Destory stops and releases
 * the client and clears the shared instance, so the next getInstance call builds a new client and
 * starts positioning again.
 */
package com.syvitia.android.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class MapUtil {

    /**
     * Set on the first getInstance call and reset to null by Destory; while it is non-null every
     * getInstance call returns this same object.
     */
    public static MapUtil mMapUtil;

    public Context mcontext;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Both stay 0 until the first fix with error code 0 arrives, and getDistance treats the pair
     * (0, 0) as "no fix yet".
     */
    private double latitude = 0;
    private double longitude = 0;

    public AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Only error code 0 updates the coordinates; a failed fix is logged and leaves the
                // previous values in place, so getDistance keeps using the last good fix.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    latitude=amapLocation.getLatitude();//获取纬度
                    longitude=amapLocation.getLongitude();//获取经度
                    Log.i("TOMXX","---latitude-------"+latitude);
                    Log.i("TOMXX","---longitude-------"+longitude);

                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("locservice", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());

                }
            }
        }
    };

    /**
     * The context is used only when a new instance has to be built; on later calls the argument is
     * ignored and the existing instance keeps its first context.
     */
    public static MapUtil getInstance(Context context) {
        if (mMapUtil == null) {
            mMapUtil = new MapUtil(context);
        }
        return mMapUtil;
    }

    /**
     * The option object must exist before initLocationOption fills it, and both the listener and
     * the options are attached before startLocation runs.
     */
    public MapUtil(Context context) {
        mcontext = context;
        //初始化定位
        mLocationClient = new AMapLocationClient(mcontext);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        initLocationOption();
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    public float getDistance(LatLng targetlocation) {
        float distance = 0;
        // The check skips only when both values are zero; for example latitude 0 with longitude
        // 120 is still measured. With no fix the method returns 0, the same value as a target at
        // the current position.
        if(latitude!=0||longitude!=0) {
            //计算
            LatLng mylocation = new LatLng(latitude, longitude);
            distance= AMapUtils.calculateLineDistance(mylocation, targetlocation);
        }

        return distance;
    }

    /**
     * 初始化定位参数
     */
    public void initLocationOption() {
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //需要地址信息
        mLocationOption.setNeedAddress(true);
        //持续定位
        mLocationOption.setOnceLocation(false);
        //主动扫描wifi
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔为60秒
        mLocationOption.setInterval(60 * 1000);
    }

    /**
     * After this the client is destroyed but this object still points to it; callers must fetch a
     * fresh instance through getInstance rather than reuse this one.
     */
    public void Destory(){
        //关闭定位
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mMapUtil = null;
    }
}
