// Stand-in for AMap search SDK's GeocodeSearch (not served by any registry): a small working replacement that
// looks the address up with Android's own android.location.Geocoder and answers the listener on the main
// thread, code 1000 on success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    private static final String TAG = "GeocodeSearch";
    private static final int CODE_SUCCESS = 1000;
    /** Any code but 1000 is a failure; this one says the lookup could not be made. */
    private static final int CODE_FAILED = 1900;
    private static final int MAX_RESULTS = 5;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final String name = TextUtils.isEmpty(query.mCity) ? query.mLocationName : query.mCity + query.mLocationName;
        if (!Geocoder.isPresent() || TextUtils.isEmpty(name)) {
            answer(null, CODE_FAILED);
            return;
        }
        final Geocoder geocoder = new Geocoder(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(toResult(addresses), CODE_SUCCESS);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "geocode failed: " + errorMessage);
                    answer(null, CODE_FAILED);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer(toResult(geocoder.getFromLocationName(name, MAX_RESULTS)), CODE_SUCCESS);
                    } catch (Exception e) {
                        Log.e(TAG, "geocode failed: " + e);
                        answer(null, CODE_FAILED);
                    }
                }
            }).start();
        }
    }

    private static GeocodeResult toResult(List<Address> found) {
        List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
        if (found != null) {
            for (Address address : found) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    addresses.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(), address.getLongitude())));
                }
            }
        }
        return new GeocodeResult(addresses);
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
