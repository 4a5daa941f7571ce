// Stand-in for AMap search SDK's GeocodeSearch (not served by any registry): a small working replacement that
// asks a geocoding service over HTTP (GET <server>/geocode?address=..., answered
// {"code":0,"data":[{"longitude":..,"latitude":..}]}) and answers the listener on the main thread, code 1000 on
// success. The server is the one the system property app.server names (the server stand-in), else
// https://geocode.example.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    private static final String TAG = "GeocodeSearch";
    private static final int CODE_SUCCESS = 1000;
    /** Any code but 1000 is a failure; this one says the lookup could not be made. */
    private static final int CODE_FAILED = 1900;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    /**
     * The context is ignored here, unlike the real GeocodeSearch, which needs it to reach AMap's
     * service.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final String name = TextUtils.isEmpty(query.mCity) ? query.mLocationName : query.mCity + query.mLocationName;
        if (TextUtils.isEmpty(name)) {
            answer(null, CODE_FAILED);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup goes to the server that app.server names, not to AMap's own
                    // geocoding service that the real class calls.
                    String server = System.getProperty("app.server", "https://geocode.example");
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/geocode?address="
                            + URLEncoder.encode(name, "UTF-8")).openConnection();
                    JSONObject answer;
                    try (InputStream in = connection.getInputStream()) {
                        answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                    }
                    if (answer.optInt("code", -1) != 0) {
                        answer(null, CODE_FAILED);
                        return;
                    }
                    List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                    JSONArray found = answer.optJSONArray("data");
                    for (int i = 0; found != null && i < found.length(); i++) {
                        JSONObject place = found.getJSONObject(i);
                        addresses.add(new GeocodeAddress(
                                new LatLonPoint(place.getDouble("latitude"), place.getDouble("longitude"))));
                    }
                    answer(new GeocodeResult(addresses), CODE_SUCCESS);
                } catch (Exception e) {
                    Log.e(TAG, "geocode failed: " + e);
                    answer(null, CODE_FAILED);
                }
            }
        }).start();
    }

    private void answer(final GeocodeResult result, final int code) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGeocodeSearched(result, code);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
