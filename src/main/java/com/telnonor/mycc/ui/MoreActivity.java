/*
 * Builds the "more" screen. onCreate inflates the layout, sets up a title bar with only a back
 * action, shows the installed version name and wires three rows. The update row registers a
 * listener on UmengUpdateAgent and starts a manual check, and the check's result arrives in that
 * listener. The suggest row opens SuggestActivity. The share row narrows the system's plain-text
 * share targets to selected apps and offers only those in a chooser. The class keeps no fields,
 * and every piece of state lives inside the listeners' closures.
 */
package com.telnonor.mycc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.mycc.MyccException;
import com.telnonor.mycc.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 更多
 * 
 * 
 */
public class MoreActivity extends MyccBaseActivity {


	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		
		// 设置页面标题
		setTitleBackground(true);
		this.setTitleName(getString(R.string.more));
		setTitleRightActionHide();
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
		
		this.setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
			}
		});
		
		//设置版权信息以及版本信息
		try {
			PackageManager pkmanger = getPackageManager();
			// Flag 0 asks for no extra package data, since only versionName is read. The lookup is
			// for the app's own package, so a NameNotFoundException is rethrown as MyccException
			// instead of being recovered from.
			PackageInfo pkInfo = pkmanger.getPackageInfo(getPackageName(), 0);
			// 版本信息
			TextView versionLabel = (TextView) findViewById(R.id.more_copy_right_version);
			versionLabel.setText(pkInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new MyccException("获取包信息(为了读取版本号)是不应该出错的", e);
		}
		
		findViewById(R.id.more_check_update_item).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity context = MoreActivity.this;
				// Wifi-only checking is switched off so a manual check runs on any network. Auto
				// popup is switched off so that the listener below decides what the user sees.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				
				final Activity activity = MoreActivity.this;
				// The listener is set on the agent before forceUpdate so it is in place when the
				// result comes back. Status values outside the four cases are silently ignored.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // 有更新
							UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
							break;
						case 1: // 没有更新
							Toast.makeText(activity, activity.getString(R.string.update_not), Toast.LENGTH_SHORT).show();
							break;
						case 2: // 非wifi环境
							Toast.makeText(activity, activity.getString(R.string.update_only_wifi), Toast.LENGTH_SHORT).show();
							break;
						case 3: // 超时
							Toast.makeText(activity,  activity.getString(R.string.update_time_out), Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}); 
				
				// This starts the check, and its outcome is delivered to the listener registered
				// above, not returned here.
				UmengUpdateAgent.forceUpdate(context);
			}
		});
		
		findViewById(R.id.more_suggest_item).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, SuggestActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.more_share_app_item).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This generic plain-text ACTION_SEND intent is only used to query which
				// activities accept shared text. It is never launched itself.
				Intent intent = new Intent(Intent.ACTION_SEND, null);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// 设置分享内容的类型
				intent.setType("text/plain");
				// 查询可分享的应用
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				
				int count = 0;
				
				for (ResolveInfo resolveInfo : resInfo) {
					count ++;
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					String packageName = activityInfo.packageName;
					String actName = activityInfo.name;
					
					// 只保留邮件、短信、微博以及腾讯系(收藏类除外)的分享入口
					boolean ignore = true;
					
					if(packageName.contains(".email")) {
						ignore = false;
					} else if(packageName.contains(".gm")) {
						ignore = false;
					} else if(packageName.contains(".tencent")) {
						if(!actName.equals("com.tencent.mm.ui.tools.AddFavoriteUI") 
							&& !actName.equals("com.tencent.mobileqq.activity.qfileJumpActivity")
							&& !actName.equals("cooperation.qlink.QlinkShareJumpActivity")
							&& !actName.equals("cooperation.qqfav.widget.QfavJumpActivity"))
						{
							ignore = false;
						} 
					} else if(actName.contains(".mms") || packageName.contains(".mms") || packageName.contains(".weibo")) {
						ignore = false;
					}
					
					if(!ignore) {
						// Each kept target gets its own explicit intent carrying the share text.
						// It is pinned to that package and activity, so the chooser lists exactly
						// these entries.
						Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info));
						targetedShareIntent.setClassName(packageName, activityInfo.name);
						targetedShareIntents.add(targetedShareIntent);
					}
				}
				
				// When no installed app matches, the click does nothing.
				if (targetedShareIntents.isEmpty()) {
					return;
				}
				
				// createChooser needs one base intent, so the last targeted intent becomes the
				// base and the rest go in EXTRA_INITIAL_INTENTS. For example, 3 matches give 1
				// base intent plus 2 initial intents, and all 3 are offered.
				Intent fackIntent = targetedShareIntents.remove(targetedShareIntents.size() - 1);
				Intent chooserIntent = Intent.createChooser(fackIntent, "分享好客宝");
				if (chooserIntent != null) {
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
					startActivity(chooserIntent);
				}
			}
		});
	}
}
