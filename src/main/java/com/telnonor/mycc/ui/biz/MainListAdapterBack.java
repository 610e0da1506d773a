/*
 * Lists Business objects in a SwipeListView, each row showing the business name, its creation
 * time, a swipe delete button and a star toggle. updateBizs replaces the rows. A delete removes
 * the business through the data manager and from the local list, closes the swiped row and asks
 * MainActivity to refresh its body view. Star clicks flip Business.mark in place and save it with
 * updateBizMark.
 */
package com.telnonor.mycc.ui.biz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnonor.appBase.utils.DateStrUtils;
import com.telnonor.mycc.MainActivity;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainListAdapterBack extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * The adapter's own list, which updateBizs refills and the delete listener shrinks. getList
	 * returns it live, not a copy.
	 */
	private ArrayList<Business> bizList = new ArrayList<Business>();
    private SwipeListView swipeListView;
    private MainActivity context;

	public MainListAdapterBack(final MainActivity context, final SwipeListView swipeListView) {
		layoutInflater = LayoutInflater.from(context);
        this.swipeListView = swipeListView;
        this.context = context;
	}

	/**
	 * A null argument is ignored and the current rows and display stay as they are. An empty list
	 * clears all rows.
	 */
	public void updateBizs(final ArrayList<Business> list) {

        if (list != null) {

            this.bizList.clear();
            this.bizList.addAll(list);
            notifyDataSetChanged();
        }
	}

	public ArrayList<Business> getList() {
		return bizList;
	}

	@Override
	public int getCount() {
		return bizList.size();
	}

	@Override
	public Object getItem(final int position) {
		return bizList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids change as rows are removed.
		return position;
	}

	@Override
	public View getView(final int position,
			View convertView, final ViewGroup parent) {

		ViewHolder holder;
		// Recycled views are assumed to carry this adapter's ViewHolder tag, which holds because
		// getView only ever inflates list_item_main.
		if (convertView == null) {
            holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.list_item_main, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.main_list_item_logo);
            holder.time = (TextView) convertView.findViewById(R.id.main_list_item_time);
            holder.title = (TextView) convertView.findViewById(R.id.main_list_item_title);
            holder.delete = convertView.findViewById(R.id.main_list_item_delete);
            holder.mark = (ImageView)convertView.findViewById(R.id.main_list_item_mark);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        final Business biz = bizList.get(position);
        holder.title.setText(biz.name);
        holder.time.setText(DateStrUtils.toString(biz.createTime, false));
        // The Business is captured per bind, so the click deletes the business shown when the row
        // was last bound. Closing opened items keeps the swipe state from carrying over to the row
        // that slides into this position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MyccApplication.getDataManager().removeBusiness(biz.id);
                bizList.remove(biz);
                notifyDataSetChanged();
                swipeListView.closeOpenedItems();
                context.refreshBodyView();

                MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizDelete);
            }
        });

        //mark
        holder.mark.setVisibility(View.VISIBLE);
        // The star image is set on every bind so a recycled row cannot keep the previous
        // business's state.
        if(biz.mark){
            holder.mark.setImageResource(R.drawable.starred);
        }else{
            holder.mark.setImageResource(R.drawable.star);
        }

        // The business's mark and the clicked image are both updated immediately, and the new
        // value is then saved with updateBizMark. No list refresh is needed because the same
        // Business object stays in bizList.
        holder.mark.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if(biz.mark){
                    biz.mark = false;
                    ((ImageView)v).setImageResource(R.drawable.star);

                    MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizMarkDelete);
                }else{
                    biz.mark = true;
                    ((ImageView)v).setImageResource(R.drawable.starred);

                    MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizMarkAdd);
                }
                MyccApplication.getDataManager().updateBizMark(biz.mark, biz.id);
            }
        });

		return convertView;
	}

	private static final class ViewHolder {
        public ImageView logo;
		public TextView title;
		public TextView time;
		public View delete;
        public ImageView mark;
	}

    private static final class MsgViewHolder {
        public TextView msgLabel;
        public View unreadCountView;
        public TextView unreadCountLabel;
    }

}
