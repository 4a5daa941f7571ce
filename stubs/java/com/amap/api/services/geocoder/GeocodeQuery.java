// Stand-in for AMap search SDK's GeocodeQuery (not served by any registry): an address to look up, with an
// optional city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    final String mLocationName;
    final String mCity;

    public GeocodeQuery(String locationName, String city) {
        mLocationName = locationName;
        mCity = city;
    }
}
