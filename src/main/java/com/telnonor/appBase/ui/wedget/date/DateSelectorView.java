/*
 * Builds a bottom date-and-time picker: a header with cancel, title and confirm, above three
 * cyclic wheels for date, hour 0–23 and minute 0–59. Date strings come from a text asset read line
 * by line into a static cache, which every instance shares. Today's entry is found by a prefix
 * match and labelled "今天". Half a second after construction, the wheels jump to the current hour,
 * minute and today. Every wheel change, and a press of confirm, passes the full date string plus
 * the hour and minute to the listener, and close calls cancel. The listener is read only when an
 * event fires, so it can be set after construction.
 */
package com.telnonor.appBase.ui.wedget.date;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonor.appBase.AppConstants;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateSelectorView extends LinearLayout {

	private Context mContext;

	/**
	 * 内容列表的时间数据，以yyyy年M月d日开头
	 */
	private String[] mDateArray;

	/**
	 * 日期文件的缓存
	 */
	private static String[] dateArrayCache;

	/**
	 * 选择器监听器
	 */
	private DateSelectorListener mSelectorListener;

	/**
	 * The colour and size are fixed in the constructor and shared by the title and all three wheel
	 * adapters.
	 */
	private int mDateTextColor;

	private int mDateTextSize;

	private int mDateSpinnerColor;

	private String mTitle;

	public interface DateSelectorListener {

		/**
		 * 列表变化的事件监听
		 * 
		 * @param date
		 *            以yyyy年M月d日开头
		 * @param hour
		 *            小时。从0开始
		 * @param minute
		 *            分钟。从0开始
		 */
		void changed(String date, int hour, int minute);

		/**
		 * 已选择当前选中的时间
		 * 
		 * @param date
		 *            以yyyy年M月d日开头
		 * @param hour
		 *            小时。从0开始
		 * @param minute
		 *            分钟。从0开始
		 */
		void selected(String date, int hour, int minute);

		void cancel();
	}

	public DateSelectorView(Context context) {
		this(context, null);
	}

	/**
	 * 新建一个底部选择器，若布局是RelativeLayout则请自行设置LayoutParams
	 * 
	 * @param context
	 * @param attrs
	 */
	public DateSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = this.getContext();
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		mDateTextColor = Color.parseColor("#5A5A5A");
		mDateTextSize = 18;
		mDateSpinnerColor = Color.parseColor("#E4E4E4");
		mTitle = "选择日期";
		initViews();
	}

	private void initViews() {

		LinearLayout bodyLayout;
		LayoutParams bodyLayoutParams;
		// 顶部分割阴影
		ImageView topDividerView = new ImageView(mContext);
		topDividerView.setBackgroundResource(R.drawable.divider_with_up_shadow);
		LayoutParams topDividerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(topDividerView, topDividerParams);

		bodyLayout = new LinearLayout(mContext);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
		bodyLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(bodyLayout, bodyLayoutParams);

		int optTopPadding = (int) AndroidUtils.dip2px(8f);
		int defaultPadding = (int) AndroidUtils.dip2px(16f);
		LayoutParams optLayoutParams;
		final RelativeLayout optLayout = new RelativeLayout(mContext);
		optLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		optLayoutParams.setMargins(0, optTopPadding, 0, 0);
		bodyLayout.addView(optLayout, optLayoutParams);

		// 取当前时间的日期
		Object[] dateResult = getDateList();
		// This is -1 when no line of the asset begins with today's formatted date.
		final int todayIndex = (Integer) dateResult[0];

		final WheelView dateView;
		final WheelView hourView;
		final WheelView minuteView;
		mDateArray = (String[]) dateResult[1];

		// The wheel shows shortened labels, while mDateArray keeps the full strings that are
		// passed to the listener by index.
		String[] dateArray = new String[mDateArray.length];
		for (int i = 0; i < mDateArray.length; i++) {
			if (i != todayIndex) {
				// Drops the first five characters, which for a four-digit year are the year and 年,
				// so the wheel shows the month and day onward.
				dateArray[i] = mDateArray[i].substring(5);
			} else {
				dateArray[i] = "今天";
			}
		}

		LayoutParams parm;
		LinearLayout dateLayout = new LinearLayout(mContext);
		dateLayout.setOrientation(LinearLayout.HORIZONTAL);
		dateLayout.setBackgroundResource(R.drawable.date_selector_time_bg3);
		parm = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		parm.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		bodyLayout.addView(dateLayout, parm);

		dateView = new WheelView(mContext);
		ArrayWheelAdapter<String> dateAdapter = new ArrayWheelAdapter<String>(
				mContext, dateArray);
		dateView.setViewAdapter(dateAdapter);
		dateView.setResId(R.drawable.wheel_bg,
				R.drawable.date_selector_center_wheel_val2);
		dateView.setCyclic(true);
		dateAdapter.setTextSize(mDateTextSize);
		dateAdapter.setTextColor(mDateTextColor);
		dateView.setVisibleItems(5);

		parm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Weights of 2:1:1 give the date wheel about half the row and the hour and minute wheels a
		// quarter each.
		parm.weight = 2f;
		dateLayout.addView(dateView, parm);

		// 竖线
		Spinner spinner2 = new Spinner(mContext);
		spinner2.setBackgroundColor(mDateSpinnerColor);

		// A 1dp-wide Spinner with a flat background serves only as a vertical divider line.
		parm = new LayoutParams((int) AndroidUtils.dip2px(1f),
				LayoutParams.MATCH_PARENT);
		dateLayout.addView(spinner2, parm);

		hourView = new WheelView(mContext);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(mContext, 0,
				23);
		hourView.setResId(R.drawable.wheel_bg,
				R.drawable.date_selector_center_wheel_val2);
		hourView.setViewAdapter(hourAdapter);
		hourView.setCyclic(true);
		hourAdapter.setTextSize(mDateTextSize);
		hourAdapter.setTextColor(mDateTextColor);
		parm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parm.weight = 1f;
		dateLayout.addView(hourView, parm);

		// 竖线
		Spinner spinner = new Spinner(mContext);
		spinner.setBackgroundColor(mDateSpinnerColor);

		parm = new LayoutParams((int) AndroidUtils.dip2px(1f),
				LayoutParams.MATCH_PARENT);
		dateLayout.addView(spinner, parm);

		minuteView = new WheelView(mContext);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(mContext, 0,
				59);
		minuteView.setViewAdapter(minuteAdapter);
		minuteView.setResId(R.drawable.wheel_bg,
				R.drawable.date_selector_center_wheel_val2);
		minuteView.setCyclic(true);
		minuteAdapter.setTextSize(mDateTextSize);
		minuteAdapter.setTextColor(mDateTextColor);
		parm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parm.weight = 1f;
		dateLayout.addView(minuteView, parm);

		// 延迟一定时间，设置时间列表中的当前时间
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);

				hourView.setCurrentItem(hour);
				minuteView.setCurrentItem(minute);
				dateView.setCurrentItem(todayIndex);
			}
		}, 500);

		// 时间变化监听器
		OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (mSelectorListener != null) {
					// The indices map straight to values: hour index 5 means 5 o'clock, and the
					// date index selects the full string from mDateArray.
					int dateIndex = dateView.getCurrentItem();
					int hour = hourView.getCurrentItem();
					int minute = minuteView.getCurrentItem();
					mSelectorListener.changed(mDateArray[dateIndex], hour, minute);
				}
			}
		};
		dateView.addChangingListener(wheelChangedListener);
		hourView.addChangingListener(wheelChangedListener);
		minuteView.addChangingListener(wheelChangedListener);

		int optViewSize = (int) AndroidUtils.dip2px(32f);
		int optViewPadding = (int) AndroidUtils.dip2px(8f);

		// 左上取消选项控件
		ImageView closeView = new ImageView(mContext);
		closeView.setImageResource(R.drawable.close_gray);
		closeView.setClickable(true);
		closeView.setAdjustViewBounds(true);
		// The extra right padding keeps the close icon's image away from the title side.
		closeView.setPadding(0, optViewPadding, optViewPadding * 2,
				optViewPadding);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectorListener != null) {
					mSelectorListener.cancel();
				}
			}
		});

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				optViewSize, optViewSize);
		closeParams.setMargins(defaultPadding, 0, 0, 0);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		optLayout.addView(closeView, closeParams);

		// 右上提交选项控件
		ImageView submitView = new ImageView(mContext);
		submitView.setImageResource(R.drawable.check_gray_for_dialog);
		submitView.setClickable(true);
		submitView.setAdjustViewBounds(true);
		submitView.setPadding(optViewPadding * 2, optViewPadding,
				0, optViewPadding);
		submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectorListener != null) {
					int dateIndex = dateView.getCurrentItem();
					int hour = hourView.getCurrentItem();
					int minute = minuteView.getCurrentItem();
					mSelectorListener.selected(mDateArray[dateIndex], hour, minute);
				}
			}
		});

		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
				optViewSize, optViewSize);
		submitParams.setMargins(0, 0, defaultPadding, 0);
		submitParams.addRule(RelativeLayout.CENTER_VERTICAL);
		submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		optLayout.addView(submitView, submitParams);

		// 中部标题
		TextView titleView = new TextView(mContext);
		titleView.setTextColor(mDateTextColor);
		titleView.setTextSize(mDateTextSize);
		titleView.setText(mTitle);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine();

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins of the icon size plus the outer padding on both sides keep a long single-line
		// title from overlapping the close and confirm icons.
		titleParams.setMargins(optViewSize + defaultPadding, 0, optViewSize
				+ defaultPadding, 0);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		optLayout.addView(titleView, titleParams);
	}

	/**
	 * 设置选择器监听器
	 * 
	 * @param listener
	 */
	public void setDateSelectorListener(DateSelectorListener listener) {
		this.mSelectorListener = listener;
	}

	/**
	 * 得到时间列表
	 * 
	 * @return 返回一个数组，第一个是今天相对索引，第二个是日期数组；读取失败时返回null
	 */
	private Object[] getDateList() {

		// The static cache means the asset is read once per process. An empty or unset cache
		// triggers another read.
		if (dateArrayCache == null || dateArrayCache.length == 0) {

			List<String> dateList = new ArrayList<String>();
			InputStream in = null;
			BufferedReader reader = null;
			try {
				in = mContext.getResources().getAssets()
						.open(MyccConstants.datesDictFilePath);
				// Lines are decoded with the app-wide charset from AppConstants.
				reader = new BufferedReader(new InputStreamReader(in, AppConstants.charset));
				String temp;
				while ((temp = reader.readLine()) != null) {
					dateList.add(temp);
				}
				reader.close();

				dateArrayCache = new String[dateList.size()];
				for (int i = 0; i < dateList.size(); i++) {
					dateArrayCache[i] = dateList.get(i);
				}
			} catch (Exception e) {
				MLog.e("从assets中读取日期组件的日期列表发生错误", e);
				dateList.clear();
				// Any failure while reading is logged and yields null. If it happens before the
				// array is built, the cache stays unset, so the next call tries again.
				return null;
			} finally {
				try {
					if (reader != null)
						reader.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					MLog.e("从assets中读取日期组件的日期列表后关闭流发生错误", e);
				}
			}
		}

		// The pattern has unpadded month and day and uses the default locale, so today's prefix
		// must be written the same way in the asset.
		SimpleDateFormat dateFor = new SimpleDateFormat("yyyy年M月d日");
		String todayStr = dateFor.format(new Date());

		int todayIndex = -1;
		for (int i = 0, len = dateArrayCache.length; i < len; i++) {
			// Only the first matching line counts, and the loop stops at it.
			if (dateArrayCache[i].startsWith(todayStr)) {
				todayIndex = i;
				break;
			}
		}

		// The index is autoboxed so that index and array can travel in one Object array.
		return new Object[] { todayIndex, dateArrayCache };
	}

}
