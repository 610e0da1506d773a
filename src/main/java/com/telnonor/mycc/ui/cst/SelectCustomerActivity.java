/*
 * Shows a list of customers and returns the one the user taps, placing the Customer under "cst" in
 * a RESULT_OK Intent. onCreate reads the customer ids to exclude from the launching Intent, wires
 * the title buttons and the list, then calls loadData. loadData fetches customers on a background
 * thread and drops the excluded ids. It then hands the list through a Handler to the main thread,
 * where ListAdapter swaps it in. The add button opens CustomerDetailActivity, and a RESULT_OK from
 * it reloads the list.
 */
package com.telnonor.mycc.ui.cst;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.resource.AppImageResource;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectCustomerActivity extends MyccBaseActivity 
{
	
	public static final String intentKeydisableCstIds = "disableCstIds";
	public static final String intentKeyCustomer = "cst";
	/**
	 * Ids to hide from the list; null when the caller gave no extra, in which case loadData skips
	 * filtering.
	 */
	private ArrayList<Long> disabledCstIdList;
	private ListAdapter listAdapter;
	private Customer selectedCustomer;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cst);
		// Unchecked cast: the caller must put an ArrayList<Long> under this key.
		disabledCstIdList = (ArrayList<Long>) getIntent().getSerializableExtra(intentKeydisableCstIds);
		setTitleBackground(true);
		setTitleLeftAction(R.drawable.back, new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{
				SelectCustomerActivity.this.finish();
			}
		});
		setTitleName(getString(R.string.select_customer));
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		setTitleRightAction(R.drawable.add, new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{
				Intent intent = new Intent(SelectCustomerActivity.this, CustomerDetailActivity.class);
				// Request code 0 is not checked in onActivityResult, which reloads on any
				// RESULT_OK.
				startActivityForResult(intent, 0);
			}
		});
		ListView listView = (ListView) findViewById(R.id.select_cst_list);
		listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// position indexes the adapter's current list, which is the filtered one, so
				// disabled customers can never be returned.
				selectedCustomer = listAdapter.getList().get(position);
				Intent intent = new Intent();
				intent.putExtra(intentKeyCustomer, selectedCustomer);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		loadData();
	}
	
	private void loadData()
	{
		String pgTitle = getString(R.string.loading_data_title);
		String pgMsg = getString(R.string.my_cst_list_loading_data_detail);
		final ProgressDialog progress = ProgressDialog.show(SelectCustomerActivity.this, pgTitle, pgMsg);
		progress.show();
		// A Handler built with no Looper binds to the calling thread, which is the main thread
		// from onCreate or onActivityResult, so handleMessage may touch the adapter safely.
		final Handler handler = new Handler() 
		{
            @SuppressWarnings("unchecked")
			@Override
            public void handleMessage(Message msg) 
            {
            	ArrayList<Customer> cstList = (ArrayList<Customer>) msg.obj;
            	listAdapter.updateCsts(cstList);
            }
        };	
		new Thread() 
		{
            public void run() 
            {
                Looper.prepare();
            	try
            	{
            		ArrayList<Customer> cstList = MyccApplication.getDataManager().getCstSimpleInfos(false);
            		// Drop the customers that must not be offered for selection
            		if(disabledCstIdList != null)
            		{
            			// For each disabled id, the first customer with that id is removed. The
            			// break leaves the inner loop right after remove, so iteration never
            			// continues over the changed list. Example: disabled [5] and ids [3,5,7]
            			// give [3,7]; with two customers of id 5 only the first goes.
            			for(long cstId : disabledCstIdList)
            			{
            				for(Customer cst : cstList)
	            			{
	            				if(cst.id == cstId)
	            				{
	            					cstList.remove(cst);
	            					break;
	            				}
	            			}
            			}
            		}
            		Message msg = Message.obtain();
            		msg.obj = cstList;
            		// The filtered list crosses to the main thread as msg.obj; handleMessage casts
            		// it back.
            		handler.sendMessage(msg);
            	}
            	finally
            	{
            		// Runs even if loading throws, so the dialog closes; in that case no message
            		// is sent and the list stays as it was.
            		progress.dismiss();
            		Looper.myLooper().quit();
            		Looper.loop();
            	}    
            }
        }.start();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful add in the detail screen triggers a fresh load so the new customer appears.
		if(resultCode == RESULT_OK)
		{
			loadData();
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private static final class ListAdapter extends BaseAdapter
	{
		/**
		 * Starts empty so getCount is 0 until the first updateCsts.
		 */
		private ArrayList<Customer> cstList = new ArrayList<Customer>();
		private LayoutInflater layoutInflater;
		/**
		 * Never set by the shown calls, so it stays 0 and only a customer whose id is 0 shows the
		 * check mark.
		 */
		private long selectedCsutomerId;
		
		public ListAdapter(Context context)
		{
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		public void updateCsts(ArrayList<Customer> cstList)
		{
			// Keeps the caller's list by reference; getList hands back this same instance to the
			// click listener.
			this.cstList = cstList;
			this.notifyDataSetChanged();
		}
		
		public void setSelectedCustomerId(long cstId)
		{
			this.selectedCsutomerId = cstId;
			this.notifyDataSetChanged();
		}
		
		public ArrayList<Customer> getList()
		{
			return cstList;
		}

		public int getCount() 
		{
			return cstList.size();
		}

		public Object getItem(int position) 
		{
			return cstList.get(position);
		}

		public long getItemId(int position) 
		{
			// Row ids are positions, not customer ids.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    ViewHolder holder;
		    // Inflates a row only when no recycled view is given, caching child views in a
		    // ViewHolder tag so recycled rows skip findViewById.
		    if (convertView == null) 
		    {
		        holder = new ViewHolder();
		        convertView = layoutInflater.inflate(R.layout.list_item_select_cst, null);
		        holder.logo = (ImageView) convertView.findViewById(R.id.select_cst_list_item_logo);
		        holder.detail = (TextView) convertView.findViewById(R.id.select_cst_list_item_detail);
		        holder.title = (TextView) convertView.findViewById(R.id.select_cst_list_item_title);
		        holder.selectedImg = convertView.findViewById(R.id.select_cst_list_item_selected);
		        convertView.setTag(holder);
		    } 
		    else 
		    {
		        holder = (ViewHolder) convertView.getTag();
		    }
		    Customer cst = cstList.get(position);
		    if(cst.id == selectedCsutomerId)
		    {
		    	holder.selectedImg.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	holder.selectedImg.setVisibility(View.GONE);
		    }
		    int iconType = cst.iconType;
			String iconPath = cst.iconPath;
            // A blank path or iconTypeDefault shows the default icon. iconTypeDrawable resolves the
            // path as a head-icon name. iconTypeFile also shows the default.
            if (StringUtils.isBlank(iconPath) || iconType == Customer.iconTypeDefault) 
            {
                holder.logo.setImageResource(R.drawable.cst_default);
            } 
            else 
            {
                if (iconType == Customer.iconTypeDrawable) 
                {
                    holder.logo.setImageResource(AppImageResource.getHeadIconResourceId(iconPath, convertView.getContext()));
                } 
                else if (iconType == Customer.iconTypeFile) 
                {
                	holder.logo.setImageResource(R.drawable.cst_default);
                }
            }
            holder.title.setText(cst.name);
            // A null company shows as empty text instead of keeping a recycled row's old text.
            holder.detail.setText(cst.company != null ? cst.company : "");
		    return convertView;
		}
		
	    private static final class ViewHolder 
	    {
	        public ImageView logo;
	        public TextView title;
	        public TextView detail;
	        private View selectedImg;
	    }
	}
}
