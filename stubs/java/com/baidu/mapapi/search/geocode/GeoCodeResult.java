// Stand-in for the Baidu search SDK forward geocoding result (the stand-in geocoder never sends one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
