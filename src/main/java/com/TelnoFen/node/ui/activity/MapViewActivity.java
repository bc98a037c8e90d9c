/*
 * Shows one read-only location on a Baidu map. onCreate builds a LatLng from the latitude and
 * longitude extras, sets zoom level 17 and adds a marker with the location drawable. It then
 * animates the map centre to that point. The remaining methods pass the activity lifecycle on to
 * the MapView, which needs these calls.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HeadView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Shows the place of a moment or task on the map, centred on it with a marker. Read-only.
 */
public class MapViewActivity extends BaseActivity {

    MapView mapView;
    BaiduMap bdMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapview);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("位置");
        mHeadView.setRightVisible(View.GONE);

        // The callers put boxed Doubles, which getDoubleExtra reads as well.
        LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0.0),
                getIntent().getDoubleExtra("longitude", 0.0));
        mapView = (MapView) findViewById(R.id.mapview_mapview);
        bdMap = mapView.getMap();
        // Zoom is set directly, while the move to the point below is animated.
        bdMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        // When the extras are missing, both coordinates default to 0.0 and the marker lands at
        // latitude 0, longitude 0.
        bdMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)).zIndex(9));
        bdMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView must receive onResume and onPause together with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
