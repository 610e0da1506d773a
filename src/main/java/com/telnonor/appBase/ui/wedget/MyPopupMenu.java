/*
 * Builds a drop-down PopupWindow that lists menu entries under an anchor view and reports the
 * clicked entry's position, id and title to a listener. Entries are gathered with setMenu or
 * addMenu before showMenu. showMenu inflates a fresh list and window on every call, sizes the
 * window from the longest title, then shows it. The three showMenu overloads differ only in width
 * and offsets. dismiss closes the window shown last.
 */
package com.telnonor.appBase.ui.wedget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnonor.appBase.utils.MLog;
import com.telnonor.mycc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单控件
 */
public class MyPopupMenu extends LinearLayout {
    public MyPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaced on each showMenu; dismiss and item clicks act on the latest window.
     */
    private PopupWindow popupWindow;//弹出窗口

    /**
     * Each shown menu's adapter gets this same list object, and clicks read it by position at
     * click time.
     */
    private ArrayList<MyPopupMenuData> dataList;//文本列表数据

    private ItemOnClickListener itemOnClickListener;

    private Activity activity;


    public MyPopupMenu(Activity context) {
        super(context);
        activity = context;
    }

    public void setMenu(ArrayList<MyPopupMenuData> myPopupMenuDataArrayList) {
        // Keeps the caller's list itself, so later addMenu calls append to it.
        this.dataList = myPopupMenuDataArrayList;
    }

    /**
     * Creates the list on first use. Duplicate ids are kept, which is why the listener also
     * receives the position.
     */
    public void addMenu(long id, String title, int logoResourceId) {
        if(this.dataList==null)
        {
            this.dataList = new ArrayList<>();
        }
        MyPopupMenuData data = new MyPopupMenuData();
        data.id = id;
        data.title = title;
        data.logoId = logoResourceId;
        this.dataList.add(data);
    }

    public  void addMenu(long id, String title)
    {
        // A logo of -1 means no logo; the adapter then clears the row's image.
        addMenu(id,title,-1);
    }

    public void setItemClickListener(ItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    public void showMenu(View anchorView) {
        // Width 0 and no offsets, so the width is worked out from the titles.
        showMenu(anchorView, 0 ,0, 0);
    }

    public void showMenu(View anchorView,int xoffest,int yoffest) {
        showMenu(anchorView, 0 ,xoffest, yoffest);
    }

    public void dismiss() {
        if(popupWindow!=null&&popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    public void showMenu(View anchorView,int width, int xoffest,int yoffest)
    {
        // With no entries, one placeholder is used, with id -1 and logoId left at 0. It is stored
        // in dataList, so entries added later appear after it.
        if (dataList == null||dataList.size()==0) {
            dataList = new ArrayList<MyPopupMenuData>();
            MyPopupMenuData data = new MyPopupMenuData();
            data.id =-1;
            data.title = "无";
            dataList.add(data);
            MLog.w("列表为空，初始化一个空列表的popupMenu");
        }
        // 初始下拉框的内容
        // 找出最长的字符串
        ArrayList<String> titles = new ArrayList<>();
        // Picks the longest title by character count. The sizing TextView below is given it, and
        // that view's paint measures its drawn width.
        String longestTitle = dataList.get(0).title;
        for (MyPopupMenuData data : dataList) {
            String value = data.title;
            if (longestTitle.length() < value.length()) {
                longestTitle = value;
            }
            titles.add(value);
        }
        View popView =  LayoutInflater.from(getContext()).inflate(R.layout.my_popupmenu_list_view,null);
        TextView widthText = (TextView) popView.findViewById(R.id.my_popup_menu_width_text);
        widthText.setText(longestTitle);
        MyPopupAdapter menuAdapter = new MyPopupAdapter(dataList,getContext());
        ListView listView = (ListView) popView.findViewById(R.id.my_popup_menu_list_view);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the entry's own id, not the adapter's row id; the window
                // is dismissed whether or not a listener is set.
                if (itemOnClickListener != null) {
                    MyPopupMenuData myPopupMenuData = dataList.get(position);
                    itemOnClickListener.onClick(position,myPopupMenuData.id, myPopupMenuData.title);
                } else {
                    MLog.w("popupMenu未初始化Listener，所以没有回调");
                }
                popupWindow.dismiss();
            }
        });

        // 初始化弹出窗口
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window is created focusable. Outside touch together with the background drawable
        // lets a tap outside close it.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.my_popup_menu_bk_white));
        // A width above 200 is used as given. Otherwise the width is the measured title width plus
        // 134 with a floor of 200, e.g. 50 gives 184 and becomes 200, while 120 gives 254.
        if(width>200)
        {
            popupWindow.setWidth(width);
        }
        else {
            float length = widthText.getPaint().measureText(longestTitle)+134;
            if (length < 200) {
                popupWindow.setWidth(200);
                MLog.d("popupwindow的最长文本宽度小于200({})，自定popupWindow设置为200", length);
            } else {
                popupWindow.setWidth((int) length);
            }
        }
        // Shown below the anchor, moved by the given offsets.
        popupWindow.showAsDropDown(anchorView,xoffest,yoffest);
    }

    public static interface ItemOnClickListener {
        void onClick(int position , long id,String title);
    }

    /**
     * Data for one row; a logoId of -1 means no icon.
     */
    public static class MyPopupMenuData {
        public long id;
        public String title;
        public int logoId;
    }

    private static final class MyPopupAdapter extends BaseAdapter {
        private static final class ViewHolder {
            public ImageView logoImg;
            public TextView nameLabel;
        }

        private List<MyPopupMenuData> itemList;
        private Context context;

        public MyPopupAdapter(List<MyPopupMenuData> list, Context context) {
            this.itemList = list;
            this.context = context;
            // A null list becomes empty, so getCount returns 0 instead of throwing.
            if (this.itemList == null) {
                this.itemList = new ArrayList<>();
            }
        }


        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int i) {
            return itemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position; the click listener passes MyPopupMenuData.id
            // instead.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: the holder caches both child views when a row is first inflated,
            // so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_popumenu_list_item, null);
                holder = new ViewHolder();
                holder.logoImg = (ImageView) convertView.findViewById(R.id.my_popup_menu_item_logo);
                holder.nameLabel = (TextView) convertView.findViewById(R.id.my_popup_menu_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyPopupMenuData data = itemList.get(position);
            // A logo of -1 clears the image a recycled row may still show.
            if (data.logoId != -1) {
                holder.logoImg.setImageResource(data.logoId);
            } else {
                holder.logoImg.setImageDrawable(null);
            }
            holder.nameLabel.setText(data.title);

            return convertView;
        }
    }
}
