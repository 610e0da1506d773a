/*
 * Icons live in three string arrays of AppImageResource, and the grid shows one array at a time.
 * onCreate reads the current icon type and path from the Intent. getIconGroupTip then picks the
 * starting group and loadIcon shows it. loadIcon resets all three tab labels and dividers and
 * highlights the chosen one. It also swaps the adapter's array and, for drawable icons, marks the
 * current path. Tapping a grid cell sets a RESULT_OK result and finishes at once. The check button
 * returns a result only after a change. The back button asks for confirmation after a change.
 */
package com.telnonor.mycc.ui.cst;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.resource.AppImageResource;
import com.umeng.analytics.MobclickAgent;

/**
 * Lets the user pick a head icon from three tabbed groups. The result goes back with iconTypeDrawable and
 * the icon path under intentKeySelectedType and intentKeySelectedPath.
 */
public class SelectIconActivity extends MyccBaseActivity {	
	
	/**
	 * These values are the switch keys in loadIcon; getIconGroupTip returns one of them.
	 */
	private static final int iconGroupXD = 1;//xiandaiHeads
    private static final int iconGroupJJ = 2;//jingjuHeads
    private static final int iconGroupSH = 3;//shuihuHeads
    public static final String intentKeySelectedPath = "selectedPath";
    public static final String intentKeySelectedType = "selectedType";
    /**
     * Set true only in the grid click handler; it gates the exit warning and whether the check
     * button sets a result.
     */
    private boolean changed;
    private GridAdapter gridAdapter;
    private String selectedIconPath;
    private int selectedIconType;
    /**
     * Tab colors are resolved once here so each loadIcon call only applies them.
     */
    private int tabSelectedColor;
    private int tabUnselectedColor;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_icon);
        changed = false;
        // Load configuration.
        tabSelectedColor = getResources().getColor(R.color.select_icon_tab_text_selected);
        tabUnselectedColor = getResources().getColor(R.color.select_icon_tab_text_unselected);
        Intent intent = getIntent();
        selectedIconPath = intent.getStringExtra(intentKeySelectedPath);
        // With no extras the type is iconTypeDefault and the path is null, so no cell is marked
        // and the first group opens.
        selectedIconType = intent.getIntExtra(intentKeySelectedType, Customer.iconTypeDefault);
        //init view
        setTitleBackground(true);
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{
				// With a change pending, a non-cancelable dialog asks first; Exit finishes, Cancel
				// just closes the dialog.
				if (changed) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SelectIconActivity.this);
	                builder.setMessage(getString(R.string.exit_without_save_warn))
	                	.setCancelable(false)
	                	.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() 
	                	{
	                    	public void onClick(DialogInterface dialog, int id) 
	                    	{
	                    		finish();
	                    	}
	                	})
	                	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
	                	{
	                    	public void onClick(DialogInterface dialog, int id) 
	                    	{
	                         dialog.cancel();
	                    	}
	                	});
	                AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					finish();
				}
			}
		});
		setTitleName(getString(R.string.select_head_icon));
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleRightActionHide();
		setTitleRightAction(R.drawable.check, new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{
				// Without a change no result is set, so the caller gets RESULT_CANCELED.
				if (changed) 
				{
					Intent intent = new Intent(); 
					intent.putExtra(intentKeySelectedType, selectedIconType);
					intent.putExtra(intentKeySelectedPath, selectedIconPath);
					setResult(RESULT_OK, intent);
                }
                finish();
			}
		});
		String remark = getString(R.string.select_icon_remark);
		TextView remarkLabel = (TextView) findViewById(R.id.select_icon_remark);
		// The remark resource is parsed as HTML so its markup shows styled.
		remarkLabel.setText(Html.fromHtml(remark));
        GridView gridView = (GridView) findViewById(R.id.select_icon_gridView);
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
                // Icons from every group are iconTypeDrawable; the path alone tells which image it is.
                selectedIconType = Customer.iconTypeDrawable;
                // position indexes the array of the tab on screen, so the path comes from
                // whichever group is shown.
                selectedIconPath = gridAdapter.getIconArrays()[position];
				changed = true;
				gridAdapter.updateSelectedImgPath(selectedIconPath);
				// The result is set and the screen closes right away, so a grid pick needs no
				// check-button press.
				Intent intent = new Intent(); 
				intent.putExtra(intentKeySelectedType, selectedIconType);
				intent.putExtra(intentKeySelectedPath, selectedIconPath);
				setResult(RESULT_OK, intent);
				finish();
            }

            
        });
        // The opening tab follows the current icon; the tab listeners below only switch groups.
        loadIcon(getIconGroupTip());
        View jjTab = findViewById(R.id.select_icon_tab_jj);
        jjTab.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				loadIcon(iconGroupJJ);
			}
		});
        View xdTab = findViewById(R.id.select_icon_tab_xd);
        xdTab.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				loadIcon(iconGroupXD);
			}
		});
        View shTab = findViewById(R.id.select_icon_tab_sh);
        shTab.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				loadIcon(iconGroupSH);
			}
		});
    }
    
    // Finds the icon group that contains the currently selected icon
    private int getIconGroupTip()
    {
    	// Groups are searched jingju, then xiandai, then shuihu, and the first match wins. A null
    	// path matches nothing, since path.equals(null) is false, and falls back to xiandai.
    	// Example: a path found only in shuihuHeads returns iconGroupSH.
    	int defaultGroup = iconGroupXD;
        for(String path : AppImageResource.jingjuHeads)
        {
        	if(path.equals(selectedIconPath))
        	{
        		return iconGroupJJ;
        	}
        }
        for(String path : AppImageResource.xiandaiHeads)
        {
        	if(path.equals(selectedIconPath))
        	{
        		return defaultGroup;
        	}
        }
        for(String path : AppImageResource.shuihuHeads)
        {
        	if(path.equals(selectedIconPath))
        	{
        		return iconGroupSH;
        	}
        }
        return defaultGroup;
    }
   
    private void loadIcon(int type)
    {
    	TextView xdLabel = (TextView) findViewById(R.id.select_icon_tab_xd_name);
        View xdDivider = findViewById(R.id.select_icon_tab_xd_divider);
    	TextView jjLabel = (TextView) findViewById(R.id.select_icon_tab_jj_name);
    	View jjDivider = findViewById(R.id.select_icon_tab_jj_divider);
    	TextView shLabel = (TextView) findViewById(R.id.select_icon_tab_sh_name);
    	View shDivider = findViewById(R.id.select_icon_tab_sh_divider);
    	// All three tabs are reset first so exactly one ends up highlighted. A type outside the
    	// three cases leaves every tab plain and the grid unchanged.
    	xdLabel.setTextColor(tabUnselectedColor);
        xdDivider.setVisibility(View.GONE); 
    	jjLabel.setTextColor(tabUnselectedColor);
    	jjDivider.setVisibility(View.GONE);
    	shLabel.setTextColor(tabUnselectedColor);
    	shDivider.setVisibility(View.GONE);
    	switch(type)
    	{
    		case iconGroupXD:
    			gridAdapter.updateIcons(AppImageResource.xiandaiHeads);
    			xdLabel.setTextColor(tabSelectedColor);
    			xdDivider.setVisibility(View.VISIBLE); 
    			break;
    		case iconGroupJJ:
    			gridAdapter.updateIcons(AppImageResource.jingjuHeads);
    			jjLabel.setTextColor(tabSelectedColor);
    			jjDivider.setVisibility(View.VISIBLE);
    			break;
    		case iconGroupSH:
    			gridAdapter.updateIcons(AppImageResource.shuihuHeads);
    			shLabel.setTextColor(tabSelectedColor);
    			shDivider.setVisibility(View.VISIBLE);
    			break;
    	}
    	// Only drawable icons are marked. The stored path carries across tab switches and simply
    	// matches no cell in the other groups.
    	if(selectedIconType == Customer.iconTypeDrawable)
    	{
    		gridAdapter.updateSelectedImgPath(selectedIconPath);
    	}
    }
   

    @Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

    private static class GridAdapter extends BaseAdapter 
    {
        private Context mContext;
        /**
         * Empty at first so getCount is 0 until loadIcon supplies a group; the given array is kept
         * by reference.
         */
        private String[] mIconArrays;
        private String mSelectedImgPath;

        public GridAdapter(Context context) 
        {
        	mContext = context;
            mIconArrays = new String[0];
        }

        public String[] getIconArrays() 
        {
            return mIconArrays;
        }

        public void updateIcons(String[] iconArrays) 
        {
            mIconArrays = iconArrays;
            notifyDataSetChanged();
        }
        
        public void updateSelectedImgPath(String selectedImgPath) 
        {
            mSelectedImgPath = selectedImgPath;
            notifyDataSetChanged();
        }

        public int getCount() 
        {
            return mIconArrays.length;
        }

        public Object getItem(int position) {
            return mIconArrays[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ImageView iconImageView;
            LinearLayout layout;
            String iconPath = mIconArrays[position];
            // A new cell is a LinearLayout wrapping a padded ImageView. The ImageView is stored as
            // the tag, so recycled cells reach it without a lookup.
            if (convertView == null) 
            {
                layout = new LinearLayout(mContext);
                iconImageView = new ImageView(mContext);
                iconImageView.setPadding(2, 2, 2, 2);
                iconImageView.setAdjustViewBounds(true);
                layout.addView(iconImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                convertView = layout;
                convertView.setTag(iconImageView);
            } 
            else 
            {
                layout = (LinearLayout) convertView;
                iconImageView = (ImageView) convertView.getTag();
            }
            iconImageView.setImageResource(AppImageResource.getHeadIconResourceId(iconPath, mContext));
            // The layout background marks the selected cell. A null selected path never equals a
            // real path, so no cell is marked.
            if (iconPath.equals(mSelectedImgPath)) 
            {
                layout.setBackgroundResource(R.drawable.select_icon_image_background_selected);
            } 
            else 
            {
                layout.setBackgroundResource(R.drawable.select_icon_image_background);
            }
            return convertView;
        }
    }
}
