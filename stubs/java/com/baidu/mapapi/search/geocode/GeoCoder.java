// Stand-in for the Baidu search SDK geocoder. It has no address data: the answer is built from the
// coordinates themselves, e.g. "北纬31.1153，东经104.4038", with one POI of that name at the point.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The answer is posted on the main looper, like a network reply; destroy() cancels answers not yet
 * delivered.
 */
public class GeoCoder {
    OnGetGeoCoderResultListener listener;
    Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String address = String.format(Locale.ROOT, "%s%.4f，%s%.4f",
                        point.latitude >= 0 ? "北纬" : "南纬", Math.abs(point.latitude),
                        point.longitude >= 0 ? "东经" : "西经", Math.abs(point.longitude));
                PoiInfo poi = new PoiInfo();
                poi.name = address;
                List<PoiInfo> poiList = new ArrayList<>();
                poiList.add(poi);
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, poiList, point));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
