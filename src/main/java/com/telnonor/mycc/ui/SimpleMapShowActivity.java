/*
 * Shows a map centred at zoom 18 on one red marker placed at the "latitude,longitude" string
 * passed in the intent. onCreate parses the string, adds the marker and moves the map; the
 * lifecycle overrides forward resume, pause and destroy to the MapView.
 */
package com.telnonor.mycc.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.mycc.R;

public class SimpleMapShowActivity extends MyccBaseActivity {
	
	private MapView mMapView = null;
	
	//需进入界面的参数
	public static final String intentKeyLatLng = "latLng";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_map_show);
		
		String latlng = getIntent().getStringExtra(intentKeyLatLng);
		
		setTitleBackground(true);
		setTitleRightActionHide();
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleName(getString(R.string.current_position));
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mMapView = (MapView) findViewById(R.id.simple_map_view);
		BaiduMap map = mMapView.getMap();
		
		// Splits on the comma, e.g. "31.2,121.5" gives latitude 31.2 and longitude 121.5; the
		// first part is always the latitude.
		String[] postions = latlng.split(",");
		double lat = Double.parseDouble(postions[0]);
		double lng = Double.parseDouble(postions[1]);
		
		//向地图添加覆盖物标记
		LatLng point = new LatLng(lat, lng);
		//构建Marker图标   
		BitmapDescriptor bitmap = BitmapDescriptorFactory
		    .fromResource(R.drawable.location_red_small);
		//构建MarkerOption，用于在地图上添加Marker   
		OverlayOptions option = new MarkerOptions()   
		    .position(point)   
		    .icon(bitmap);  
		//在地图上添加Marker，并显示
		map.addOverlay(option);
		
		// The map status is set after the marker is added and centres the view on that same point.
		MapStatus mMapStatus = new MapStatus.Builder()
		    .target(point)
		    .zoom(18)
		    .build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		map.setMapStatus(mMapStatusUpdate);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

}
