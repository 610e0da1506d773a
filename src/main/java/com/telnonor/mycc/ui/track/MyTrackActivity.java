/*
 * Lists the user's track entries (records and notes) page by page under a map, and keeps the map
 * markers matched to the rows on screen. onCreate fills the header with the stored total distance
 * and the track count, sets up the map and the list listeners, then loads the first page. As the
 * list scrolls, updateLocationInfo makes the two linked maps hold exactly the visible entries and
 * their parsed coordinates. updateMapOverlay then redraws one marker per entry and moves the map
 * to the center entry. Lifecycle calls are passed on to the MapView, and both marker icons are
 * recycled on destroy.
 */
package com.telnonor.mycc.ui.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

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
import com.baidu.mapapi.utils.DistanceUtil;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.utils.DateStrUtils;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Note;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.resource.MyccParamManager;
import com.telnonor.mycc.ui.note.NoteEditActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class MyTrackActivity extends MyccBaseActivity{

	private MapView mMapView;
	private BaiduMap mMap;
	private MyTrackAdapter mTrackAdapter;
	private IDataManager mDataManager;
	/**
	 * Next page to ask the data manager for; it only advances when a page actually returned
	 * entries.
	 */
	private int mPageIndex;
	/**
	 * Read once in onCreate; loadRecord stops requesting pages once the adapter holds at least
	 * this many entries.
	 */
	private int mRecordTotalCount;
	/**
	 * Keyed by TrackBean instance identity, because TrackBean does not override equals or
	 * hashCode; it holds the marker options last drawn for each entry.
	 */
	private final LinkedHashMap<TrackBean,OverlayOptions> mCurrentOptionMap = new LinkedHashMap<TrackBean,OverlayOptions>();
	/**
	 * Parsed coordinates of the entries currently on screen; its key order is the marker order in
	 * updateMapOverlay(TrackBean) and the segment order in refreshKmDescShow.
	 */
	private final LinkedHashMap<TrackBean, LatLng> mCurrentLatlngMap = new LinkedHashMap<TrackBean, LatLng>();
	private TextView mKmDescLabel;
	private BitmapDescriptor mCenterPointIcon;
	private BitmapDescriptor mPointIcon;
	
	private String mKmDesc;
	private String mCountDesc;
	/**
	 * Set only by a long-press on a non-record entry, and read when the view-note action is
	 * tapped.
	 */
	private long longSelectedNoteId;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Both icons are created in onCreate and released here, after the map view is destroyed.
		mCenterPointIcon.recycle();
		mPointIcon.recycle();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_track);
		mPageIndex = 0;
		mRecordTotalCount = 0;
		mDataManager = MyccApplication.getDataManager();
		mCountDesc = getString(R.string.track_desc);
		mKmDesc = getString(R.string.km);
		mCenterPointIcon = BitmapDescriptorFactory  
			    .fromResource(R.drawable.location_blue);
		mPointIcon = BitmapDescriptorFactory  
			    .fromResource(R.drawable.location_red_smaller); 
		
		setTitleBackgroundByResource(false, R.drawable.title_gray_background);
		setTitleRightActionHide();
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleNameWithShadow(getString(R.string.my_track), Color.parseColor("#7a000000"));
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.my_track_map_view);
		mMap = mMapView.getMap();
		// Zoom 18 is set once at start; later status updates only supply a target.
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().zoom(18).build());
		mMap.setMapStatus(mMapStatusUpdate);
		// Hides the built-in zoom buttons by finding ZoomControls among the MapView's children.
		int count = mMapView.getChildCount(); 
		for (int i = 0; i < count; i++) { 
		    View child = mMapView.getChildAt(i); 
		    if (child instanceof ZoomControls) {
		        child.setVisibility(View.GONE); 
		    } 
		}
		
		mKmDescLabel = (TextView) findViewById(R.id.my_tract_km);

		// Example: 2345 m gives km 2.345, shown as "2.35" with the km label; 850 m shows "850.00"
		// with the literal meter label; 0 m formats to "0.00", which is shown as "0".
		double distance = MyccParamManager.getRecordDistance();
		double km = distance /1000.0;
		String desc = mKmDesc;
		String value;
		if(km >= 1){
			value = String.format("%.2f", km); 
		}else{
			value = String.format("%.2f", distance); 
			desc="米";
		}
		if(value.equals("0.00")){
			value = "0";
		}
		mKmDescLabel.setText(Html.fromHtml("<font color='#4A90E2'>"+value+"</font> "+desc));
		mRecordTotalCount = mDataManager.getTrackCount();
		TextView countLabel = (TextView) findViewById(R.id.my_tract_count);
		countLabel.setText(Html.fromHtml("<font color='#4A90E2'>"+mRecordTotalCount+"</font> "+mCountDesc));
		final View menuLayout = findViewById(R.id.my_track_menu_layout);
		final View menuNoteView = findViewById(R.id.my_track_menu_view_note);
		// Tapping the menu backdrop dismisses it without opening anything.
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuLayout.setVisibility(View.GONE);
			}
		});
		menuNoteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Note note = mDataManager.getNote(longSelectedNoteId);
				Intent intent = new Intent(MyTrackActivity.this,NoteEditActivity.class);
				// Opens the note with the edit-mode extra set to false, requesting a result with
				// request code 0.
				intent.putExtra(NoteEditActivity.intentKeyEditModel, false);
				intent.putExtra(NoteEditActivity.intentkeyNote, note);
				startActivityForResult(intent, 0);
				menuLayout.setVisibility(View.GONE);
			}
		});
		mTrackAdapter = new MyTrackAdapter();
		ListView listView = (ListView) findViewById(R.id.my_tract_list);
		listView.setAdapter(mTrackAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// firstItem stays -1 until the start-up phase at row 0 ends, and initWaitCount caps
			// that phase.
			private int firstItem = -1;
			private int itemCount = -1;
			private int initWaitCount = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				MLog.e("scrollstate-{}",scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				MLog.e("scroll-{}-{}-{}",firstVisibleItem,visibleItemCount,totalItemCount);
				// While the top row is 0 during start-up, the first 10 callbacks each refresh the
				// markers. The 11th records firstItem = 0 and itemCount, and after that only a
				// change of top row triggers a refresh.
				if(firstVisibleItem == 0 && firstItem == -1){
					MLog.e("scroll-首行初始化中");
					if(initWaitCount < 10){
						updateLocationInfo(firstVisibleItem,visibleItemCount);
						initWaitCount ++;
					}else{
						firstItem = firstVisibleItem;
						itemCount = visibleItemCount;
					}
					
				}else if(firstItem != firstVisibleItem){
					firstItem = firstVisibleItem;
					itemCount = visibleItemCount;
					updateLocationInfo(firstItem,itemCount);
					mTrackAdapter.setSelectedIndex(firstVisibleItem);
					MLog.e("scroll-N行刷新");
				}
				// When the last visible row reaches the end of the list, the next page is tried;
				// loadRecord itself checks the total count.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadRecord();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				TrackBean track = mTrackAdapter.list.get(position);
				// Redraws only the entries already in mCurrentLatlngMap; the clicked row gets the
				// center icon and the map moves to it only when it is one of them.
				updateMapOverlay(track);
				mTrackAdapter.setSelectedIndex(position);
				MLog.e("click-{}",position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				TrackBean track = mTrackAdapter.list.get(position);
				// Record entries get no menu, but returning true consumes the long-press in both
				// cases so no item click follows.
				if(track.type != TrackBean.typeRecord){
					longSelectedNoteId = track.id;
					menuLayout.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		loadRecord();
	}
	
	/**
	 * Requires firstIndex + count to be no more than the adapter's size; a count of 0 leaves the
	 * maps and markers unchanged.
	 */
	private synchronized void updateLocationInfo(int firstIndex,int count){
		if(count != 0){
			//更新地图数据
			ArrayList<TrackBean>  rList = new ArrayList<TrackBean>();
			for(int i = 0; i < count; i ++){
				TrackBean track = mTrackAdapter.list.get(firstIndex +i);
				rList.add(track);
			}
			Set<TrackBean> records = mCurrentLatlngMap.keySet();
			// Stale keys are collected first, because removing from the map while iterating its
			// keySet would throw ConcurrentModificationException.
			ArrayList<TrackBean> recordsForDelete = new ArrayList<TrackBean>();
			for(TrackBean record : records){
				if(rList.contains(record)){
					continue;
				}
				recordsForDelete.add(record);
			}
			//删除多余的
			for(TrackBean record : recordsForDelete){
				mCurrentLatlngMap.remove(record);
				mCurrentOptionMap.remove(record);
			}
			//增加新的
			for(TrackBean record : rList){
				LatLng latLng;
				// Only entries not yet cached are parsed; latlng is "latitude,longitude", split on
				// the comma.
				if((latLng = mCurrentLatlngMap.get(record)) == null){
					String[] pos = record.latlng.split(",");
					latLng = new LatLng(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]));
					mCurrentLatlngMap.put(record, latLng);
				}
			}
			//刷新视图
			updateMapOverlay(rList,mTrackAdapter.list.get(firstIndex));
		}
	}
	
	private void updateMapOverlay(TrackBean centerRecord){
		if(mCurrentLatlngMap.size() != 0){
			ArrayList<TrackBean> recordList = new ArrayList<TrackBean>(mCurrentLatlngMap.keySet());
			updateMapOverlay(recordList,centerRecord);
		}
	}
	
	/**
	 * Clears every overlay, then draws one marker per entry and stores its options per entry;
	 * zIndex 10 keeps the center marker above the others at 1.
	 */
	private void updateMapOverlay(ArrayList<TrackBean> recordList,TrackBean centerRecord){
		mMap.clear();
		for(TrackBean record : recordList){
			OverlayOptions point;
			LatLng latLng = mCurrentLatlngMap.get(record);
			// Reference comparison, matching the identity-keyed maps.
			if(record != centerRecord){
				point = new MarkerOptions().icon(mPointIcon).position(latLng)
						.zIndex(1);
				mMap.addOverlay(point);
			}else{
				point = new MarkerOptions().icon(mCenterPointIcon).position(latLng)
						.zIndex(10);
				mMap.addOverlay(point);
				//将视图移到中心点
				MapStatus mMapStatus = new MapStatus.Builder()
				.target(latLng)
				.build();
				MapStatusUpdate mMapStatusUpdate =
						MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mMap.setMapStatus(mMapStatusUpdate);
			}
			mCurrentOptionMap.put(record, point);
		}
	}
	
	/**
	 * Sums straight-line distances between consecutive entries in map order. For entries A, B and
	 * C the total is d(A,B) + d(B,C), formatted like the header (km from 1000 m up, otherwise
	 * meters, "0.00" shown as "0"). A single entry shows 0, and an empty map sums nothing and also
	 * shows 0.
	 */
	private void refreshKmDescShow(){
		Set<TrackBean> recordList = mCurrentLatlngMap.keySet();
		if(recordList == null || recordList.size() == 1){
			mKmDescLabel.setText(Html.fromHtml("<font color='#4A90E2'>"+0+"</font> "+mKmDesc));
			return;
		}
		
		ArrayList<LatLng> pointList = new ArrayList<LatLng>();
		for(TrackBean record : recordList){
			pointList.add(mCurrentLatlngMap.get(record));
		}

		double distance = 0;
		int len = pointList.size() -1;
		for(int i = 0; i < len; i ++){
			distance += DistanceUtil.getDistance(pointList.get(i), pointList.get(i+1));
		}
		double km = distance / 1000.0;
		String desc = mKmDesc;
		String value;
		if(km >= 1){
			value = String.format("%.2f", km); 
		}else{
			value = String.format("%.2f", distance); 
			desc="米";
		}
		if(value.equals("0.00")){
			value = "0";
		}
		mKmDescLabel.setText(Html.fromHtml("<font color='#4A90E2'>"+value+"</font> "+desc));
	}
	
	/**
	 * Synchronized with updateLocationInfo so paging and marker rebuilds run one at a time. An
	 * empty or null page leaves mPageIndex unchanged, so the same page is asked for again on the
	 * next scroll to the end.
	 */
	private synchronized void loadRecord(){
		if(mRecordTotalCount > mTrackAdapter.getCount()){
			ArrayList<TrackBean> trackList = mDataManager.getTrackInPage(3, mPageIndex);
			if(trackList != null && trackList.size() > 0){
				mTrackAdapter.addRecord(trackList);
				mPageIndex ++;
			}
		}
	}
	
	/**
	 * Holds every loaded entry in load order and highlights the row at selectedIndex.
	 */
	private final class MyTrackAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<TrackBean> list;
		private int selectedIndex;

		public MyTrackAdapter() {
			this.list = new ArrayList<TrackBean>();
			this.context = MyTrackActivity.this;
			selectedIndex = 0;
		}
		
		public void addRecord(ArrayList<TrackBean> tList){
			if(tList == null || tList.size() == 0){
				return;
			}
			list.addAll(tList);
			notifyDataSetChanged();
		}
		/**
		 * Triggers a full rebind so the old highlighted row loses its pressed background.
		 */
		public void setSelectedIndex(int index){
			selectedIndex = index;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The id is just the position, since entries are only ever appended.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates once per recycled view and caches its child views in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_my_track, null);
				holder = new ViewHolder();
				holder.recordTxt = (TextView) convertView
						.findViewById(R.id.my_track_list_item_record);
				holder.timeTxt = (TextView) convertView
						.findViewById(R.id.my_track_list_item_time);
				holder.logoImg = (ImageView) convertView
						.findViewById(R.id.my_track_list_item_logo);
				holder.locationText = (TextView) convertView
						.findViewById(R.id.my_track_list_item_location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set a background, because a recycled view may still carry the pressed
			// background.
			if(position == selectedIndex){
				convertView.setBackgroundResource(R.drawable.my_track_list_item_background_pressed);
			}else{
				convertView.setBackgroundResource(R.drawable.my_track_list_item_background_selector);
			}
			TrackBean track = list.get(position);
			// A null title leaves the text empty, so the type-specific hint set below shows
			// instead.
			holder.recordTxt.setText(track.title != null?track.title.trim():null);
			holder.timeTxt.setText(DateStrUtils.toString(track.time, true));
			holder.locationText.setText(track.address);
			if(track.type == TrackBean.typeRecord){
				// A record with a blank logo shows the default location tag, otherwise the icon
				// resolved from the logo value.
				boolean isNotLogo = StringUtils.isBlank(track.logo);
				if(isNotLogo){
					holder.logoImg.setImageResource(R.drawable.location_tag);
				}else{
					holder.logoImg.setImageResource(AppImageResource.getHeadIconResourceId(track.logo,context));
				}
				holder.recordTxt.setHint(context.getString(R.string.record_fast));
				holder.recordTxt.setMaxLines(Integer.MAX_VALUE);
				
			}else if(track.type == TrackBean.typeNote){
				holder.recordTxt.setHint(context.getString(R.string.note_sign_fast));
				// Notes are limited to three lines, while records reset to unlimited lines,
				// because recycled rows keep the previous setting.
				holder.recordTxt.setMaxLines(3);
				holder.logoImg.setImageResource(R.drawable.note);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the four child views of a row, so getView skips findViewById on reuse.
	 */
	private final static class ViewHolder{
		public TextView recordTxt;
		public TextView timeTxt;
		public ImageView logoImg;
		public TextView locationText;
	}
}
