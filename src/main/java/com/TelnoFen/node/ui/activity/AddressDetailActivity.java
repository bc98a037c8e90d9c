/*
 * Lets the user pick a location on a map and a named place near it, then returns the choice to the
 * calling screen. The map starts centred on the "latitude"/"longitude" extras with a marker, and
 * the list starts from a JSON "PoiInfo" extra. Tapping the map moves the marker and starts a
 * reverse geocode, whose callback replaces the place list and the coordinates. Row 0 of the list
 * is always "不显示位置" (don't show location), and every other row is offset by one into poiInfoList.
 * The MapView's lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddressDetailActivity extends BaseActivity{

    MapView mapView;
    BaiduMap bdMap;
    ListView listView;
    AddressDetailAdapter addressDetailAdapter;
    List<PoiInfo> poiInfoList;
    /**
     * The coordinates returned to the caller. They are set first from the extras, then by each map
     * tap, then by the geocode result.
     */
    double longitude,latitude;
    BitmapDescriptor bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressdetail);

        listView = (ListView)findViewById(R.id.notelocation_list);
        mapView = (MapView)findViewById(R.id.notelocation_mapview);
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location);

        // Both default to 0.0 when the extra is missing.
        latitude = getIntent().getDoubleExtra("latitude",0.0);
        longitude = getIntent().getDoubleExtra("longitude",0.0);

        // The zoom level is applied first; the map is then animated to centre on the passed point
        // further down.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);//设置缩放
        bdMap = mapView.getMap();
        bdMap.setMapStatus(msu);
        bdMap.setMyLocationEnabled(true);

        bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                addMarkerOverlay();
                reverseGeoCode(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // Feeds the passed point to the my-location layer enabled above, with a fixed direction of
        // 100.
        MyLocationData locData = new MyLocationData.Builder()
                .direction(100)
                .latitude(latitude).longitude(longitude).build();
        bdMap.setMyLocationData(locData);
        LatLng ll = new LatLng(latitude, longitude);
        addMarkerOverlay();
        msu = MapStatusUpdateFactory.newLatLng(ll);
        bdMap.animateMapStatus(msu);

        // The TypeToken carries the generic List type, so Gson can build PoiInfo elements. If the
        // extra is absent, Gson returns null and the adapter shows only row 0.
        Type type = new TypeToken<List<PoiInfo>>() {}.getType();
        poiInfoList = new Gson().fromJson(getIntent().getStringExtra("PoiInfo"), type);
        addressDetailAdapter = new AddressDetailAdapter();
        listView.setAdapter(addressDetailAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Row 0 returns an empty addressName; other rows shift back by one, so row 3
                // returns poiInfoList.get(2).name. The current coordinates are returned in both
                // cases.
                if(i == 0){
                    intent.putExtra("addressName","");
                }else {
                    intent.putExtra("addressName", poiInfoList.get(i - 1).name);
                }
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude",longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disables the location layer before the MapView is destroyed; the field is then cleared.
        bdMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    private void addMarkerOverlay(){
        // Clearing first removes the previous marker, so at most one marker is on the map.
        bdMap.clear();
        LatLng point = new LatLng(latitude, longitude);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point)
                .icon(bitmap).zIndex(9).draggable(true);
        //在地图上添加Marker，并显示
        bdMap.addOverlay(option);
    }

    private void reverseGeoCode(LatLng latLng){
        // 初始化地理编码查询实例
        GeoCoder mGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult res) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On failure, the list and the coordinates keep their previous values.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtil.showToast("没有找到合适的地点");
                    return;
                }
                poiInfoList = result.getPoiList();
                // When the result has no POIs but has an address text, the list becomes a single
                // entry named after that address. If both are empty, only row 0 remains useful.
                if (ListUtil.isEmpty(poiInfoList)) {
                    String address = result.getAddress();
                    if (!TextUtils.isEmpty(address)) {
                        poiInfoList = new ArrayList<>();
                        PoiInfo info = new PoiInfo();
                        info.name = address;
                        poiInfoList.add(info);
                    }
                }
                // The returned coordinates become the geocoder's location rather than the tapped
                // point, and the marker is not redrawn here.
                latitude = result.getLocation().latitude;
                longitude = result.getLocation().longitude;
                addressDetailAdapter.notifyDataSetChanged();
            }
        };
        mGeoCoder.setOnGetGeoCodeResultListener(listener);
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    class AddressDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the "no location" entry, so a null list still gives a count of 1.
            return poiInfoList == null ? 1 : poiInfoList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i == 0 ? null : poiInfoList.get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            // Position minus one, so row 0 gets id -1.
            return i - 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views reuse the ViewHolder stored in their tag, which avoids a
            // findViewById call on every bind.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_addressdetail, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String str;
            if (i == 0) {
                str = "不显示位置";
            } else {
                PoiInfo poiInfo = poiInfoList.get(i - 1);
                str = poiInfo.name;
            }
            viewHolder.textView.setText(str);
            return view;
        }

        public class ViewHolder {
            TextView textView;
            public ViewHolder(View view){
                textView = (TextView) view.findViewById(R.id.note_location_title_tv);
            }
        }
    }
}
