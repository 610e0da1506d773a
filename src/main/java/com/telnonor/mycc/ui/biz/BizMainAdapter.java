/*
 * Feeds a SwipeListView with Record rows held in the adapter's own list, which callers replace
 * with setRecordList or extend at the top with addRecord. getView binds each row's text, time,
 * icon and optional location, and attaches three actions. A long press opens the shared share
 * dialog, the swipe-revealed delete button removes the record, and the location text opens a map
 * screen. A delete goes first to the data manager, then record distances are rebuilt, and only
 * then is the record dropped from the adapter's list and the swiped row closed.
 */
package com.telnonor.mycc.ui.biz;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.appBase.ui.wedget.MyccContentShareDialog;
import com.telnonor.appBase.utils.DateStrUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Record;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.resource.MyccParamManager;
import com.telnonor.mycc.ui.SimpleMapShowActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BizMainAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Owned by the adapter and never replaced, only cleared and refilled, so listeners created in
	 * getView always see the current contents.
	 */
	private final ArrayList<Record> recordList;
    private SwipeListView swipeListView;
    private Activity mContext;
    private MyccContentShareDialog shareDialog;

    public BizMainAdapter(final Activity context, final SwipeListView swipeListView, final MyccContentShareDialog shareDialog) {
        this.shareDialog = shareDialog;
        this.swipeListView = swipeListView;
		layoutInflater = LayoutInflater.from(context);
        mContext = context;
		recordList = new ArrayList<Record>();
	}

	/**
	 * Copies the given records into the adapter's own list instead of keeping the caller's list,
	 * so later changes to the argument do not reach the adapter. A null or empty argument leaves
	 * the adapter empty. The list jumps to the first row only when there is at least one record.
	 */
	public void setRecordList(final ArrayList<Record> recordList) {
        this.recordList.clear();
        if(recordList != null && recordList.size() > 0){
            this.recordList.addAll(recordList);
        }
        notifyDataSetChanged();

        if(this.recordList.size() > 0){
            swipeListView.setSelection(0);
        }
	}

	public void addRecord(final Record record) {
		// Index 0 puts the new record at the top of the list without scrolling it.
		recordList.add(0, record);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(final int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so after a delete the ids of every later row shift down by
		// one.
		return position;
	}

	@Override
	public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_biz_main,
					null);

			holder = new ViewHolder();
			holder.deleteBtn = convertView
					.findViewById(R.id.biz_main_record_list_item_delete);
			holder.recordTxt = (TextView) convertView
					.findViewById(R.id.biz_main_record_list_item_record);
			holder.timeTxt = (TextView) convertView
					.findViewById(R.id.biz_main_record_list_item_time);
            holder.tagImg = (ImageView) convertView
                    .findViewById(R.id.biz_main_record_list_item_tag);
            holder.locationImg = convertView
                    .findViewById(R.id.biz_main_record_list_item_location_logo);
            holder.locationText = (TextView) convertView
                    .findViewById(R.id.biz_main_record_list_item_location);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The record is captured as final so each listener acts on the record bound at this
		// moment, even after the row view is recycled for another position.
		final Record record = recordList.get(position);
        holder.recordTxt.setText(record.text != null ? record.text.trim() : null);
        // Returning false leaves the long press unconsumed, so other long-click handling on the
        // view can still run after the dialog opens. Only business and customer records send an
        // analytics event.
        holder.recordTxt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                shareDialog.showDialog(record.text);

                if (record.type == Record.typeBiz) {
                    MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizRecordShare);
                } else if (record.type == Record.typeCst) {
                    MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventCstRecordShare);
                }

                return false;
            }
        });

		holder.timeTxt.setText(DateStrUtils.toString(record.createTime, true));

		// The record is removed from storage before the local list so that reBuildRecordDistance
		// runs against the stored data without it. closeOpenedItems keeps a swiped-open row from
		// staying open on the view that now shows the next record.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MyccApplication.getDataManager().removeRecord(record.id);
				MyccParamManager.reBuildRecordDistance();
				recordList.remove(record);
				notifyDataSetChanged();
				swipeListView.closeOpenedItems();


                if (record.type == Record.typeBiz) {
                    MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizRecordDelete);
                } else if (record.type == Record.typeCst) {
                    MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventCstRecordDelete);
                }
			}
		});


        // Every branch below sets tagImg, so a recycled row never keeps the previous record's
        // icon. A non-blank logo always wins. Without one, a record with coordinates gets the
        // location tag and any other record gets the default tag icon.
        final boolean isNotLogo = StringUtils.isBlank(record.logo);
        if (!isNotLogo) {
            holder.tagImg.setImageResource(AppImageResource.getHeadIconResourceId(record.logo, mContext));
        }

        if (StringUtils.isNotBlank(record.latlng)) {
            if (isNotLogo) {
                holder.tagImg.setImageResource(R.drawable.location_tag);
            }
            holder.locationImg.setVisibility(View.VISIBLE);
            holder.locationText.setText(record.address);
            holder.locationText.setClickable(true);
            holder.locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coordinates are passed as the raw latlng string under
                    // SimpleMapShowActivity's own extra key.
                    Intent intent = new Intent(mContext, SimpleMapShowActivity.class);
                    intent.putExtra(SimpleMapShowActivity.intentKeyLatLng, record.latlng);
                    mContext.startActivity(intent);
                }
            });
        } else {
            if (isNotLogo) {
                holder.tagImg.setImageResource(AppImageResource.getHeadIconResourceId(AppImageResource.recordDefaultTagIcon, mContext));
            }
            // Hidden, emptied and unhooked so a recycled row does not keep the previous record's
            // location.
            holder.locationImg.setVisibility(View.GONE);
            holder.locationText.setText(null);
            holder.locationText.setOnClickListener(null);
        }
		return convertView;
	}


	private static final class ViewHolder {
		public TextView recordTxt;
		public TextView timeTxt;
		public View deleteBtn;
        public ImageView tagImg;
        public View locationImg;
        public TextView locationText;
    }

}
