// Stand-in for AMap search SDK's RegeocodeResult (not served by any registry): the app never reverse-geocodes,
// it only implements the listener method that takes one.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
