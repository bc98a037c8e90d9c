// Stand-in for the Baidu search SDK reverse geocoding result: an address, its POIs and the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    List<PoiInfo> poiList;
    LatLng location;

    ReverseGeoCodeResult(String address, List<PoiInfo> poiList, LatLng location) {
        this.error = ERRORNO.NO_ERROR;
        this.address = address;
        this.poiList = poiList;
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public LatLng getLocation() {
        return location;
    }
}
