/*
 * Backs a swipeable customer list that shows customers by pinyin, companies followed by customers,
 * or customers by latest activity. updateCstsWithoutNotify copies the customers and starts a
 * background thread that groups them by trimmed company name into counted Company entries. It then
 * builds the shown list for the current mode. setShowType checks the mode, rebuilds the list and
 * notifies the view. The isLoadingCompanyInfo flag links the two threads: company mode polls it
 * every 100 ms until the builder thread clears it. getView renders mixed Company and Customer
 * rows, derives headers and dividers from neighbouring rows, and wires a delete button that
 * removes the customer from storage and from both lists.
 */
package com.telnonor.mycc.ui.cst;

import android.app.Activity;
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
import com.telnonor.appBase.utils.MLog;
import com.telnonor.appBase.utils.PinyinUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Company;
import com.telnonor.mycc.data.bean.Customer;
import com.telnonor.mycc.resource.AppImageResource;
import com.telnonor.mycc.resource.MyccParamManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class CustomerListAdapter extends BaseAdapter {

	// 列表中显示的数据
	private final ArrayList<Object> showList = new ArrayList<>();
	
	//客户列表
	private final ArrayList<Customer> cstList = new ArrayList<>();
	
	//公司列表
	private final ArrayList<Company> companyList = new ArrayList<>();
	
	private LayoutInflater layoutInflater;
	/**
	 * Closes swiped-open rows after a delete or cancel, and supplies the context for the analytics
	 * event.
	 */
	private SwipeListView swipeListView;
	
	//当前显示的类型：1 按拼音，2 按公司，3 按最近动态
	private int showType;
	
	//是否正在加载公司信息
	private volatile boolean isLoadingCompanyInfo;
	
	/**
	 * The hosting activity supplies strings and the dialog context, and receives RESULT_OK after a
	 * deletion.
	 */
	private Activity mContext;

	public CustomerListAdapter(Activity context, SwipeListView swipeListView) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		this.swipeListView = swipeListView;
		this.mContext = context;
		showType = 1;
		isLoadingCompanyInfo = false;
	}
	
	/**
	 * The caller must call notifyDataSetChanged itself. A null list empties all three lists and
	 * starts no thread.
	 */
	public void updateCstsWithoutNotify(ArrayList<Customer> list) {
		companyList.clear();
		cstList.clear();
		if(list == null) {
			showList.clear();
			return;
		}
		cstList.addAll(list);
		// The flag is set before the thread starts, so an immediate company-mode rebuild waits for
		// the grouping.
		isLoadingCompanyInfo = true;
		new Thread() {
			public void run() {
				try {
					
					HashMap<String, Company> map = new HashMap<>();
					// Example: companies " Acme" and "Acme" both trim to "Acme" and give one
					// Company with cstCount 2. Blank names are skipped.
					for(Customer cst:list) {
						String cmpName = cst.company;
						if(StringUtils.isNotBlank(cmpName)) {
							cmpName = cmpName.trim();
							Company company = map.get(cmpName);
							if(company == null) {
								company = new Company();
								company.name = cmpName;
								company.nameFullPinyin = PinyinUtils.toPinyin(company.name);
								map.put(company.name, company);
							}
							company.cstCount ++;
						}
					}
					
					// HashMap iteration order is unspecified, which is why the list is sorted
					// afterwards.
					Set<String> keySet = map.keySet();
					for(String key: keySet) {
						companyList.add(map.get(key));
					}
					//排序
					Collections.sort(companyList, new Comparator<Company>() {
						@Override
						public int compare(Company lhs, Company rhs) {
							// Entries whose pinyin starts with "#" sort after all others; each group
							// sorts by full pinyin.
							return rhs.nameFullPinyin.startsWith("#") && !lhs.nameFullPinyin.startsWith("#") ? -1 : 
								(lhs.nameFullPinyin.startsWith("#") && !rhs.nameFullPinyin.startsWith("#") ? 1 : lhs.nameFullPinyin.compareTo(rhs.nameFullPinyin));
						}
					});
				}finally {
					// Clearing the flag in finally means the wait loop in company mode ends even
					// if grouping or pinyin conversion throws.
					isLoadingCompanyInfo = false;
				}
			}
		}.start();
		// Runs on the calling thread without waiting. Only mode 2 needs the company data.
		changeShowDataByShowType();
	}
	
	/**
	 * 设置显示类型
	 * @param type
	 */
	public void setShowType(int type) {
		// Only modes 1, 2 and 3 are accepted, so 0 or 4 throws.
		if(type <= 0 || type > 3) {
			throw new IllegalArgumentException("显示类型参数错误" + type);
		}
		showType = type;
		changeShowDataByShowType();
		notifyDataSetChanged();
	}
	
	//根据当前的type来重新排序列表数据
	private void changeShowDataByShowType() {
		// The switch has no default, so an unlisted type would leave the shown list empty.
		showList.clear();
		switch (showType) {
		// 所有按拼音
		case 1:
			Collections.sort(cstList, new Comparator<Customer>() {
				@Override
				public int compare(Customer lhs, Customer rhs) {
					// Same ordering as the company comparator: names whose pinyin starts with "#"
					// go last, and the rest sort by full pinyin.
					return rhs.nameFullPinyin.startsWith("#") && !lhs.nameFullPinyin.startsWith("#") ? -1 : 
						(lhs.nameFullPinyin.startsWith("#") && !rhs.nameFullPinyin.startsWith("#") ? 1 : lhs.nameFullPinyin.compareTo(rhs.nameFullPinyin));
				}
			});
			showList.addAll(cstList);
			break;
		//按公司
		case 2: 
			// Blocks the calling thread while the builder thread runs. An interrupt is only
			// logged, and waiting continues.
			while(isLoadingCompanyInfo) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					MLog.e("等待公司信息加载发生错误", e);
				}
			}
			Collections.sort(cstList, new Comparator<Customer>() {
				@Override
				public int compare(Customer lhs, Customer rhs) {
					return rhs.nameFullPinyin.startsWith("#") && !lhs.nameFullPinyin.startsWith("#") ? -1 : 
						(lhs.nameFullPinyin.startsWith("#") && !rhs.nameFullPinyin.startsWith("#") ? 1 : lhs.nameFullPinyin.compareTo(rhs.nameFullPinyin));
				}
			});
			// All companies come first, then all customers, so getView sees one Company block
			// followed by the Customer block.
			showList.addAll(companyList);
			showList.addAll(cstList);
			break;
		//按最近动态
		case 3:
			Collections.sort(cstList, new Comparator<Customer>() {
				@Override
				public int compare(Customer lhs, Customer rhs) {
					// Sorts newest first by taking the sign of the difference instead of casting
					// it to int. Example: lhs 100 and rhs 250 give 150, so the result is 1 and lhs
					// sorts after rhs.
					long value = rhs.lastOptTime - lhs.lastOptTime;
					return value > 0 ? 1 : (value < 0 ? -1 : 0);
				}
			});
			showList.addAll(cstList);
			break;
		}
	}

	/**
	 * 获取显示的类型
	 * @return type
	 */
	public int getShowType() {
		return showType;
	}
	
	/**
	 * 获取显示的数据列表
	 * 可能是公司、可能是客户、可能都是
	 * @return
	 */
	public ArrayList<Object> getShowList() {
		// Returns the live list, so changes made by a caller affect what the adapter shows.
		return showList;
	}
	
	/**
	 * 获取客户列表
	 * @return
	 */
	public ArrayList<Customer> getCustomerList() {
		return cstList;
	}

	@Override
	public int getCount() {
		return showList.size();
	}

	@Override
	public Object getItem(int position) {
		return showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated. Recycled rows get their cached child views back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.list_item_my_csts, null);
			holder.logoImg = (ImageView) convertView.findViewById(R.id.my_csts_list_item_logo);
			holder.detailLabel = (TextView) convertView.findViewById(R.id.my_csts_list_item_detail);
			holder.titleLabel = (TextView) convertView.findViewById(R.id.my_csts_list_item_title);
			holder.deleteView = convertView.findViewById(R.id.my_csts_list_item_delete);
			holder.dividerView = convertView.findViewById(R.id.my_csts_list_item_divider);
			holder.initialLabel = (TextView) convertView.findViewById(R.id.my_csts_list_item_initial);
			holder.backView = convertView.findViewById(R.id.my_csts_list_item_back);
			holder.remarkLabel = (TextView) convertView.findViewById(R.id.my_csts_list_item_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object itemObject = showList.get(position);
		if(itemObject instanceof Company) {
			Company company = (Company) itemObject;
			holder.titleLabel.setText(company.name);
			holder.initialLabel.setVisibility(View.GONE);
			holder.detailLabel.setText(company.cstCount+mContext.getString(R.string.people));
			holder.backView.setVisibility(View.GONE);
			holder.logoImg.setImageResource(R.drawable.company);
			holder.remarkLabel.setVisibility(View.GONE);
			if(showType != 3) {
				//添加底线逻辑
				int i = position +1;
				// On the last row the index falls back to the row itself. The divider under a
				// company is hidden only when a customer follows it, which ends the company block.
				if(i >= showList.size()) {
					i = position;
				}
				Object nextObj = showList.get(i);
				if(nextObj instanceof Customer) {
					holder.dividerView.setVisibility(View.GONE);
				}else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}
				//添加首字母显示逻辑
				i = position -1;
				if(i < 0) {
					i = position;
				}
				
				Object perObj = showList.get(i);
				// The company header appears once, above the first company row. Position 0
				// compares with itself, so the position check forces the header there.
				if(perObj instanceof Company && position != 0) {
					//上一个也是公司，隐藏
					holder.initialLabel.setVisibility(View.GONE);
				}else {
					//显示
					holder.initialLabel.setVisibility(View.VISIBLE);
					holder.initialLabel.setText(mContext.getString(R.string.company));
				}
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
		}else {
			holder.backView.setVisibility(View.VISIBLE);
			Customer cst = (Customer) itemObject;
			//首字母
			String initial = cst.nameFullPinyin.substring(0, 1);
			//添加操作数据
			if(showType == 3) {
				holder.dividerView.setVisibility(View.VISIBLE);
				holder.initialLabel.setVisibility(View.GONE);
				// A lastOptTime of zero or less hides the time remark.
				if(cst.lastOptTime > 0) {
					holder.remarkLabel.setVisibility(View.VISIBLE);
					holder.remarkLabel.setText(DateStrUtils.toString(cst.lastOptTime, true));
				}else {
					holder.remarkLabel.setVisibility(View.GONE);
				}
			} else {
				holder.remarkLabel.setVisibility(View.GONE);
				//添加底线逻辑
				int i = position +1;
				if(i >= showList.size()) {
					i = position;
				}
				// Defaults to the row's own initial, so on the last row the comparison matches and
				// the divider stays visible.
				String initialNext = initial;
				Object nextObj = showList.get(i);
				if(nextObj instanceof Customer) {
					Customer nextCst = (Customer) nextObj;
					initialNext = nextCst.nameFullPinyin.substring(0, 1);
				}
				
				// Example: "wang" followed by "xu" gives "w" against "x", so the divider is hidden
				// and the section ends.
				if(initialNext.equals(initial)) {
					//下个首字母也相同
					holder.dividerView.setVisibility(View.VISIBLE);
				}else {
					holder.dividerView.setVisibility(View.GONE);
				}
				//添加首字母显示逻辑
				i = position -1;
				if(i < 0) {
					i = position;
				}
				// Stays empty when the previous row is a Company, so the first customer after the
				// company block always shows its header.
				String initialPer = "";
				Object perObj = showList.get(i);
				if(perObj instanceof Customer) {
					Customer perCst = (Customer) perObj;
					initialPer = perCst.nameFullPinyin.substring(0, 1);
				}
				
				// Example: "li" after "lu" shares "l", so the header is hidden. A different
				// initial, or position 0, shows it.
				if(initialPer.equals(initial) && position != 0) {
					//上一个首字母相同且不是第一个，隐藏
					holder.initialLabel.setVisibility(View.GONE);
				}else {
					//显示
					holder.initialLabel.setVisibility(View.VISIBLE);
					holder.initialLabel.setText(initial);
				}
			}
			
			//logo
			int iconType = cst.iconType;
			String iconPath = cst.iconPath;
			// A blank path or iconTypeDefault uses the default icon. iconTypeDrawable loads a bundled
			// head icon by path, and iconTypeFile also uses the default.
			if(StringUtils.isBlank(iconPath) || iconType == Customer.iconTypeDefault) {
				holder.logoImg.setImageResource(R.drawable.cst_default);
			}else {
				if(iconType == Customer.iconTypeDrawable) {
					// A drawable-type icon is resolved by its path to a bundled head image
					// resource.
					holder.logoImg.setImageResource(AppImageResource.getHeadIconResourceId(iconPath, convertView.getContext()));
				}else if(iconType == Customer.iconTypeFile) {
					holder.logoImg.setImageResource(R.drawable.cst_default);
				}
			}
			//其他
			holder.titleLabel.setText(cst.name);
			holder.detailLabel.setText(cst.company!=null ? cst.company : "");
			// The listener is set again on every bind, so a recycled row always deletes the
			// customer it currently shows.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A customer with existing data needs confirmation in a dialog. A customer
					// without data is deleted at once.
					boolean existData = MyccApplication.getDataManager().existDataForCst(cst.id);
					if(existData) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(mContext.getString(R.string.delete_cst_warn)).setCancelable(false)
							.setPositiveButton(mContext.getString(R.string.delete_strong), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Deletes from storage, rebuilds record distances, then
									// removes the same object from both lists before refreshing.
									// RESULT_OK tells the calling screen that the data changed.
									MyccApplication.getDataManager().removeCustomer(cst.id);
									MyccParamManager.reBuildRecordDistance();
									showList.remove(cst);
									cstList.remove(cst);
									notifyDataSetChanged();
									swipeListView.closeOpenedItems();
									mContext.setResult(Activity.RESULT_OK);
									MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventCstDelete);
								}
							})
							.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									swipeListView.closeOpenedItems();
								}
							});
						AlertDialog alert = builder.create();
						alert.show();
					}else {
						// Same steps as the confirmed branch.
						MyccApplication.getDataManager().removeCustomer(cst.id);
						MyccParamManager.reBuildRecordDistance();
						showList.remove(cst);
						cstList.remove(cst);
						notifyDataSetChanged();
						swipeListView.closeOpenedItems();
						mContext.setResult(Activity.RESULT_OK);
						MobclickAgent.onEvent(swipeListView.getContext(), MyccConstants.eventCstDelete);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row so that getView avoids repeated lookups.
	 */
	private static final class ViewHolder {
		public TextView titleLabel;
		public TextView detailLabel;
		public View dividerView;
		public View deleteView;
		public ImageView logoImg;
		public TextView initialLabel;
		public View backView;
		public TextView remarkLabel;
	}

}
