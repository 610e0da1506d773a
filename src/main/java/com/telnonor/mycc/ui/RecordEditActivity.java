/*
 * Lets the user write a record for a customer or a business, optionally with a tag icon, a chosen
 * time and the device's location, and saves it when the check action is tapped. onCreate reads and
 * checks the intent extras, sets up the title actions and calls initViews, which wires the tag
 * popup, the date selector and the location label and then starts one location request. The fields
 * tagIcon, pushTime, latLng and address are filled in by those handlers and read only by the save
 * handler. location() and the overridden finish() share isLocating so the location client is
 * stopped once a fix arrives or the screen closes.
 */
package com.telnonor.mycc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.ui.wedget.date.DateSelectorView;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.MyccException;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.resource.MyccParamManager;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for adding one record to a customer (Record.typeCst) or a business (any other type); the record
 * is only saved when the check action is tapped.
 */
public class RecordEditActivity extends MyccBaseActivity {

	private int type;//2 客户记录，其他为业务记录
	/**
	 * Milliseconds since the epoch; set to the current time in initViews and replaced only when a
	 * picked date parses.
	 */
	private long pushTime;
	private long targetId;//记录所属客户或业务的id
	private String latLng;//记录位置信息
	private String address;//位置信息描述
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	private boolean isLocating = false;
	private String tagIcon;//标签图标名，该图标必须是AppImageResource.recordTagIcons中的一个，为null表示没有标签图标
	
	private TextView mLocationLabel;//定位显示
	private View mLocationClearView;//清除定位信息
	
	public static final String intentKeyRecordType = "type";//int，必须，2，客户；其他，业务
	public static final String intentKeyTargetId = "id";//long，必须，对应类型的业务或客户的id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_edit);
		
		Intent intent = getIntent();
		// Both extras default to -1, so a missing extra and an explicit -1 are rejected alike by
		// the check below.
		type = intent.getIntExtra(intentKeyRecordType, -1);
		targetId = intent.getLongExtra(intentKeyTargetId, -1);
		if(type == -1 || targetId == -1){
			throw new MyccException("进入添加记录界面没有传必要的参数！");
		}
				
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setTitleName("添加记录");
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleRightAction(R.drawable.check, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The finally block closes the screen even if saving throws; setResult is then
				// skipped, so the caller gets no RESULT_OK and the exception still propagates.
				try{
					TextView inputEdit = (TextView) findViewById(R.id.record_edit_content);
					String content = inputEdit.getEditableText().toString();

					// Fields not set by the user stay null here: logo with no tag picked, latlng
					// and address when location failed or was cleared.
					Record record = new Record();
					record.logo = tagIcon;
					record.createTime = pushTime;
					record.text = content;
					record.type = type;
					record.targetId = targetId;
					record.latlng = latLng;
					record.address = address;
					MyccApplication.getDataManager().saveRecord(record);
					// Called only after the record is saved.
					MyccParamManager.reBuildRecordDistance();
					//友盟统计
					if(type == Record.typeCst){
						MobclickAgent.onEvent(RecordEditActivity.this, MyccConstants.eventCstRecordAdd);
					}else{
						MobclickAgent.onEvent(RecordEditActivity.this, MyccConstants.eventBizRecordAdd);
					}
					//设置结果
					setResult(RESULT_OK);
				}finally{
					RecordEditActivity.this.finish();
				}
			}
		});
		
		initViews();
	}
	
	private void initViews(){
		final TextView inputEdit = (TextView) findViewById(R.id.record_edit_content);
		final ImageView tagIconImg = (ImageView) findViewById(R.id.record_edit_tag_logo);
		final View contentDividerView = findViewById(R.id.record_edit_content_divider);
		final View tagView = findViewById(R.id.record_edit_tag);
		tagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same padding is used around the grid and inside each icon cell.
				int padding = (int)AndroidUtils.dip2px(12);
				GridView gridView = new GridView(RecordEditActivity.this);
				// The last argument makes the popup focusable, so together with outside touch it
				// is dismissed by tapping elsewhere.
				final PopupWindow popupWindow = new PopupWindow(gridView, 
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_article));			
				gridView.setNumColumns(6);
				gridView.setSelector(getResources().getDrawable(R.drawable.record_tag_icon_view_selected_background));
				gridView.setPadding(padding, padding, padding, padding);
				gridView.setAdapter(new BaseAdapter() {
					private String[] logos = AppImageResource.recordTagIcons;				
					@Override
					public int getCount() {
						return logos.length;
					}
					@Override
					public Object getItem(int position) {
						return logos[position];
					}
					@Override
					public long getItemId(int position) {
						return position;
					}
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						ImageView iconView;
						// A new cell is a LinearLayout holding a 48dp square ImageView; the
						// ImageView is kept in the cell's tag so reused cells skip building it
						// again.
						if(convertView == null){
							LinearLayout layout = new LinearLayout(RecordEditActivity.this);
							iconView = new ImageView(RecordEditActivity.this);
							int size = (int)AndroidUtils.dip2px(48.0f);
							iconView.setPadding(padding, padding, padding, padding);
							iconView.setAdjustViewBounds(true);
							layout.addView(iconView, new LinearLayout.LayoutParams(size, size));
							convertView = layout;
							convertView.setTag(iconView);
						}else{
							iconView = (ImageView) convertView.getTag();
						}
						iconView.setImageResource(AppImageResource.getHeadIconResourceId(logos[position], RecordEditActivity.this));
						// This tag is on the ImageView and holds the icon name; the cell's own tag
						// still holds the ImageView.
						iconView.setTag(logos[position]);
						return convertView;
					}
				});
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						popupWindow.dismiss();
						// Position maps straight into recordTagIcons because the adapter's
						// getItemId and getItem use the same index.
						String icon = AppImageResource.recordTagIcons[position];
						// Picking the cancel icon only closes the popup; tagIcon and the shown
						// image keep their earlier values.
						if(!icon.equals(AppImageResource.recordCancelTagIcon)){
							tagIcon = icon;
							tagIconImg.setImageResource(AppImageResource.getHeadIconResourceId(tagIcon, RecordEditActivity.this));
						}
					}
				});
				
				// Runs for every dismissal, including an outside tap, so the divider hidden below
				// always comes back.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						contentDividerView.setVisibility(View.VISIBLE);
					}
				});
				
				popupWindow.showAsDropDown(v, (int)AndroidUtils.dip2px(20), 0);
				contentDividerView.setVisibility(View.INVISIBLE);
			}
		});
		
		final TextView pushTimeView = (TextView) findViewById(R.id.record_edit_time);
		pushTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept so cancel can put back the label text shown before the selector opened.
				final String oldTime = pushTimeView.getText().toString();
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
								
				// The content, tag and time views stay disabled while the selector is showing;
				// both cancel and selected turn them back on.
				pushTimeView.setClickable(false);
				inputEdit.setEnabled(false);
				tagView.setClickable(false);
				//显示日历选择器和时间选择器
				final View dateLayoutView = findViewById(R.id.record_edit_push_time_selector_layout);
				dateLayoutView.setVisibility(View.VISIBLE);
				final DateSelectorView dateView = (DateSelectorView) findViewById(
						R.id.record_edit_push_time_selector);
				//播放动画
				dateView.startAnimation(AnimationUtils.loadAnimation(
						RecordEditActivity.this, R.anim.view_show_up_anim));
				dateView.setDateSelectorListener(new DateSelectorView.DateSelectorListener() {
					@Override
					public void changed(String dateStr, int hour, int minute) {
						// Two-digit padding, e.g. hour 9 and minute 5 give "09:05".
						String hourStr = String.format("%02d", hour);
						String minuteStr = String.format("%02d", minute);
						String date = dateStr + " " + hourStr + ":" + minuteStr;
						pushTimeView.setText(date);
					}
					@Override
					public void cancel() {
						// Detaching the listener stops further callbacks after the selector is
						// closed.
						dateView.setDateSelectorListener(null);
						//播放动画
						dateView.startAnimation(AnimationUtils.loadAnimation(
								RecordEditActivity.this, R.anim.view_hidden_down_anim));
						dateLayoutView.setVisibility(View.GONE);
						pushTimeView.setClickable(true);
						inputEdit.setEnabled(true);
						tagView.setClickable(true);
						//恢复之前的时间
						pushTimeView.setText(oldTime);
					}
					@Override
					public void selected(String dateStr, int hour,int minute) {
						dateView.setDateSelectorListener(null);
						//播放动画
						dateView.startAnimation(AnimationUtils.loadAnimation(
								RecordEditActivity.this, R.anim.view_hidden_down_anim));
						dateLayoutView.setVisibility(View.GONE);
						pushTimeView.setClickable(true);
						inputEdit.setEnabled(true);
						tagView.setClickable(true);
						
						String hourStr = String.format("%02d", hour);
						String minuteStr = String.format("%02d", minute);
						
						String date = dateStr + " " + hourStr + ":" + minuteStr;
						pushTimeView.setText(date);
						//将dateStr变为 yyyy年M月d日 HH:mm 格式
						int index = dateStr.indexOf(" 星期");
						String timeString = dateStr.substring(0, index) + " "
								+ hourStr + ":" + minuteStr;
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy年M月d日 HH:mm");
						try {
							Date time = format.parse(timeString);
							pushTime = time.getTime();
						} catch (ParseException e) {
							MLog.e("将日期" + timeString + "转换为时间发生错误", e);
						}
					}
				});		
			}
		});
		//初始化时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Date now = new Date();
		pushTime = now.getTime();
		// The label reads as today with the current hour and minute, matching the initial
		// pushTime.
		pushTimeView.setText("今天 " + dateFormat.format(new Date()));
		
		//定位
		mLocationLabel = (TextView) findViewById(R.id.record_edit_location);
		mLocationLabel.setHint(getString(R.string.record_edit_locating));
		// Only made clickable after a failed fix or after clearing, so a tap then retries
		// location().
		mLocationLabel.setClickable(false);
		mLocationLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});
		mLocationClearView = findViewById(R.id.record_edit_location_clear);
		mLocationClearView.setVisibility(View.GONE);
		mLocationClearView.setClickable(true);
		mLocationClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing drops both values, so a record saved afterwards carries no location.
				latLng = null;
				address = null;
				mLocationLabel.setText(null);
				mLocationLabel.setHint(getString(R.string.record_edit_location));
				mLocationLabel.setClickable(true);
				mLocationClearView.setVisibility(View.GONE);
			}
		});
				
		location();//进入界面就开始定位
	}
	
	/**
	 * Starts one location request unless one is already running; the client and listener are built
	 * on the first call and reused.
	 */
	private synchronized void location(){
		if(isLocating){
			return ;
		}
		//定位配置
		if(mLocationClient == null){
			mLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption locationOption = new LocationClientOption(); 
			locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// Coordinates are in bd09ll, and latLng below is stored as "latitude,longitude" in
			// that system.
			locationOption.setCoorType("bd09ll");
			locationOption.setScanSpan(15000);
			locationOption.setIsNeedAddress(true);
			locationOption.setNeedDeviceDirect(true);
			mLocationClient.setLocOption(locationOption);
			
			mLocationListener = new BDLocationListener(){
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Cache, network and GPS fixes count as success; any other location type is
					// shown as a failure the user can tap to retry.
					try{
						int type = location.getLocType();
						switch (type) {
						case BDLocation.TypeCacheLocation:
						case BDLocation.TypeNetWorkLocation:
						case BDLocation.TypeGpsLocation: {
							StringBuilder sb = new StringBuilder();
							sb.append(location.getAddrStr()).append(", (")
								.append(location.getLatitude()).append(",")
								.append(location.getLongitude()).append(")");
							//成功
							latLng = location.getLatitude() + "," + location.getLongitude();
							address = location.getAddrStr();
							mLocationLabel.setText(address);
							mLocationLabel.setClickable(false);
							mLocationClearView.setVisibility(View.VISIBLE);
							break;
						}
						default: {
							MLog.e("百度定位失败，类型-{}", type);
							mLocationLabel.setText(null);
							mLocationLabel.setHint(getString(R.string.record_edit_location_failure));
							mLocationLabel.setClickable(true);
							mLocationClearView.setVisibility(View.GONE);
							break;
						}
						}
					}finally{
						mLocationClient.unRegisterLocationListener(mLocationListener);
						mLocationClient.stop();
						isLocating = false;
					}
				}
			};
			isLocating = false;
		}
		
		// The listener is registered on every call because each callback unregisters it.
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
		isLocating = true;
		mLocationLabel.setHint(getString(R.string.record_edit_locating));
	}
	
	@Override
	public void finish() {
		// Stops a request that is still running so its callback does not update views after the
		// screen is closed.
		if(isLocating){
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		super.finish();
	}
	

}
