/*
 * Backs the main SwipeListView with a mixed list of rows. At most one PushMessage sits at index 0,
 * followed by MainListAdapterBean entries, which setList also copies into beanList. getView picks
 * a row layout by the item's class. Bean rows offer swipe delete and a star toggle that write
 * through to the data manager, with type 1 handled as businesses and type 2 as notes. The message
 * row shows the message text and unreadMsgCount. After a bean delete, MainActivity.refreshBodyView
 * is called so the host screen can update.
 */
package com.telnonor.mycc.ui.biz;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.resource.MyccParamManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Holds both kinds of row in display order. Deletes and setMsgInfo edit it in place rather
	 * than replacing it.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();
	/**
	 * Mirrors only the bean entries of list, in the same order. Every delete path removes the bean
	 * from both lists so they stay in step.
	 */
	private ArrayList<MainListAdapterBean> beanList = new ArrayList<MainListAdapterBean>();
    private SwipeListView swipeListView;
    private MainActivity context;
    /**
     * Shown only on the message row. It is replaced by each call to setList or setMsgInfo.
     */
    private int unreadMsgCount;

	public MainListAdapter(final MainActivity context, final SwipeListView swipeListView) {
		layoutInflater = LayoutInflater.from(context);
        this.swipeListView = swipeListView;
        this.context = context;

        unreadMsgCount = 0;
	}

	/**
	 * Rebuilds list from the argument and derives beanList from it by keeping only
	 * MainListAdapterBean items. For example, [msg, beanA, beanB] gives beanList [beanA, beanB].
	 */
	public void setList(final ArrayList<Object> list, final int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;

        if (this.list != null) {

            this.list.clear();
            this.list.addAll(list);

            beanList.clear();
            for (Object obj : this.list) {
                if (obj instanceof MainListAdapterBean) {
                    beanList.add((MainListAdapterBean)obj);
                }
            }

            notifyDataSetChanged();
        }
	}

    /**
     * Replaces only a PushMessage already at index 0 and never touches beans, so beanList needs no
     * change. For [oldMsg, A, B], a new msg gives [msg, A, B] and a null msg gives [A, B]. For [A,
     * B], a new msg gives [msg, A, B].
     */
    public void setMsgInfo(final PushMessage msg, final int unreadMsgCount){
        this.unreadMsgCount = unreadMsgCount;

        if(list.size() > 0){
            final Object obj = list.get(0);
            if(obj instanceof PushMessage){
                list.remove(0);
            }
        }
		if(msg != null){
            list.add(0, msg);
		}
        notifyDataSetChanged();
    }

	/**
	 * Returns the live list, so a caller that changes it must also make the adapter call
	 * notifyDataSetChanged.
	 */
	public ArrayList<Object> getList() {
		return list;
	}

	public ArrayList<MainListAdapterBean> getBeanList() {
		return beanList;
	}

	/**
	 * A row for a business (type 1) or a note (type 2). mark is the starred state and is flipped
	 * in place by the star button.
	 */
	public static final class MainListAdapterBean{
		public int type;
		public long id;
		public String title;
		public long time;
		public Object data;
		public boolean mark;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id equals the position, so ids of later rows shift after a delete or after a message
		// is inserted at the top.
		return position;
	}

	@Override
	public View getView(final int position,
			View convertView, final ViewGroup parent) {
		final Object obj = list.get(position);
		// A recycled view is reused only if its tag is the matching holder class. A view that last
		// showed the message row has a MsgViewHolder tag, so a fresh bean layout is inflated
		// instead.
		if(obj instanceof  MainListAdapterBean){
			ViewHolder holder = null;
			if(convertView != null){
				final Object tag = convertView.getTag();
				if(tag instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			if (holder == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.list_item_main, null);
				holder.logo = (ImageView)convertView.findViewById(R.id.main_list_item_logo);
				holder.time = (TextView)convertView.findViewById(R.id.main_list_item_time);
				holder.title = (TextView)convertView.findViewById(R.id.main_list_item_title);
				holder.delete = convertView.findViewById(R.id.main_list_item_delete);
				holder.mark = (ImageView)convertView.findViewById(R.id.main_list_item_mark);
				convertView.setTag(holder);
			}

			final MainListAdapterBean bean = (MainListAdapterBean)obj;
			holder.title.setText(bean.title);
			holder.time.setText(DateStrUtils.toString(bean.time, true));


			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

                    // A business that still has data behind it, according to existDataForBiz, is
                    // deleted only after the user confirms. A business without data, and any note,
                    // is deleted at once. Every path then rebuilds distances, updates both lists,
                    // closes the swipe and refreshes the activity.
                    if(bean.type == 1){
                        final boolean existData = MyccApplication.getDataManager().existDataForBiz(bean.id);
                        if (existData) {

                            //hasRecord then show alert
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // setCancelable(false) means back or an outside tap cannot dismiss the
                            // dialog, so the row stays swiped until one of the two buttons is
                            // pressed.
                            builder.setMessage(context.getString(R.string.delete_biz_warn))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.delete_strong), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {

                                            MyccApplication.getDataManager().removeBusiness(bean.id);
                                            MyccParamManager.reBuildRecordDistance();
                                            list.remove(bean);
                                            beanList.remove(bean);
                                            notifyDataSetChanged();
                                            swipeListView.closeOpenedItems();
                                            context.refreshBodyView();
                                            MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizDelete);
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        // Cancel deletes nothing and only closes the dialog and
                                        // the swiped-open row.
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            swipeListView.closeOpenedItems();
                                            swipeListView.closeOpenedItems();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        } else {

                            MyccApplication.getDataManager().removeBusiness(bean.id);
                            MyccParamManager.reBuildRecordDistance();
                            list.remove(bean);
                            beanList.remove(bean);
                            notifyDataSetChanged();
                            swipeListView.closeOpenedItems();
                            context.refreshBodyView();

                            MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizDelete);
                        }
                    } else if(bean.type == 2){
                        MyccApplication.getDataManager().deleteNote(bean.id);
                        MyccParamManager.reBuildRecordDistance();
                        list.remove(bean);
                        beanList.remove(bean);
                        notifyDataSetChanged();
                        swipeListView.closeOpenedItems();
                        context.refreshBodyView();

                        MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventNoteDelete);
                    }

				}
			});

			//mark
			holder.mark.setVisibility(View.VISIBLE);
			// The star image is set on every bind because recycled views keep whatever image they
			// showed last.
			if(bean.mark){
				holder.mark.setImageResource(R.drawable.starred);
			}else{
				holder.mark.setImageResource(R.drawable.star);
			}
			// The toggle changes the bean in place and swaps the image on the clicked view
			// directly, with no notifyDataSetChanged. The next bind still shows the new state
			// because the same bean object stays in list. Only business toggles send analytics
			// events.
			holder.mark.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(final View v) {
                    if(bean.type == 1){
                        if(bean.mark){
                            bean.mark = false;
                            ((ImageView)v).setImageResource(R.drawable.star);
                            MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizMarkDelete);
                        }else{
                            bean.mark = true;
                            ((ImageView)v).setImageResource(R.drawable.starred);
                            MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventBizMarkAdd);
                        }
                        MyccApplication.getDataManager().updateBizMark(bean.mark, bean.id);
                    } else if(bean.type == 2){
                        if(bean.mark){
                            bean.mark = false;
                            ((ImageView)v).setImageResource(R.drawable.star);
                        }else{
                            bean.mark = true;
                            ((ImageView)v).setImageResource(R.drawable.starred);
                        }
                        // The argument order here is (id, mark), the reverse of updateBizMark's
                        // (mark, id).
                        MyccApplication.getDataManager().saveNoteMark(bean.id, bean.mark);
                    }
				}
			});

			//icon
			if(bean.type == 1){
				holder.logo.setImageResource(R.drawable.biz_default);
			}else if(bean.type == 2){
				holder.logo.setImageResource(R.drawable.note);
			}

		} else if(obj instanceof PushMessage){
			MsgViewHolder msgHolder = null;
			final PushMessage msg = (PushMessage)obj;

			if(convertView != null){
				final Object tag = convertView.getTag();
				if(tag instanceof MsgViewHolder) {
                    msgHolder = (MsgViewHolder) convertView.getTag();
				}
			}

			if(msgHolder == null){
                msgHolder = new MsgViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_item_main_pushmsg, null);
                msgHolder.unreadCountView = convertView.findViewById(R.id.main_list_item_msg_unread_layout);
                msgHolder.unreadCountLabel = (TextView) convertView.findViewById(R.id.main_list_item_msg_unread_count);
                msgHolder.msgLabel = (TextView) convertView.findViewById(R.id.main_list_item_msg_text);
                convertView.setTag(msgHolder);
			}

            // The text is trimmed and then all line breaks are removed, so " Hi\nthere " is shown
            // as "Hithere" on a single line.
            final String content = msg.content.trim().replace("\n", "");
			msgHolder.msgLabel.setText(content);

            // The badge is hidden when the count is zero or negative. For example, 3 shows "3" and
            // 0 hides the whole unread layout.
            if (unreadMsgCount > 0) {
                msgHolder.unreadCountView.setVisibility(View.VISIBLE);
                msgHolder.unreadCountLabel.setText(String.valueOf(unreadMsgCount));
            } else {
                msgHolder.unreadCountView.setVisibility(View.GONE);
            }
		}
		return convertView;
	}


	private static final class MsgViewHolder {
		public TextView msgLabel;
		public View unreadCountView;
		public TextView unreadCountLabel;
	}

	private static final class ViewHolder {
		public ImageView logo;
		public TextView title;
		public TextView time;
		public View delete;
		public ImageView mark;
	}

}
