/*
 * Works as an in-layout share sheet: a translucent full-size overlay, hidden at first, with an
 * options panel pinned to the bottom. showDialog stores the text and shows the sheet. Every
 * option, and a tap on the backdrop, hides it first; the mail, SMS, share and copy options then
 * send the stored text to other apps or to the clipboard. hideDialog clears the stored text as
 * well as hiding the sheet.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telnonor.mycc.R;

import java.util.ArrayList;
import java.util.List;

public class MyccContentShareDialog extends RelativeLayout{

	public MyccContentShareDialog(Context context) {
		this(context,null);
	}

	public MyccContentShareDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context){
		setBackgroundColor(Color.parseColor("#6C000000"));
		// Clickable, so taps on the dimmed area are consumed here and close the sheet instead of
		// reaching the views underneath.
		setClickable(true);
		setVisibility(GONE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				
			}
		});
		View view  = LayoutInflater.from(context).inflate(R.layout.view_content_opt, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(view,params);
		view.findViewById(R.id.view_content_opt_mail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				Intent data = new Intent(Intent.ACTION_SENDTO);
				// A bare mailto: URI with ACTION_SENDTO limits the choice to mail apps, and the
				// text goes in as the body.
				data.setData(Uri.parse("mailto:"));
				data.putExtra(Intent.EXTRA_TEXT, mContent);
				context.startActivity(data);
			}
		});
		
		view.findViewById(R.id.view_content_opt_msn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  
				// SMS apps read the message body from the "sms_body" extra rather than from
				// EXTRA_TEXT.
				sendIntent.putExtra("sms_body", mContent);   
				context.startActivity(sendIntent);  
			}
		});
		
		view.findViewById(R.id.view_content_opt_weibo).setVisibility(GONE);
		view.findViewById(R.id.view_content_opt_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				setVisibility(GONE);
			}
		});
		

		view.findViewById(R.id.view_content_opt_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				// Queries every activity that accepts plain-text ACTION_SEND, then builds one
				// explicit intent for each activity kept by the filter below.
				Intent targeted = new Intent(Intent.ACTION_SEND,null);
				targeted.addCategory(Intent.CATEGORY_DEFAULT);
				targeted.setType("text/plain");

				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> resInfo = pm.queryIntentActivities(targeted, 0);
				List<Intent> intentList = new ArrayList<Intent>();
				for (ResolveInfo resolveInfo : resInfo) {
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					String pkg = activityInfo.packageName;
					String className = activityInfo.name;
					// An activity is kept in two cases: its package matches the third check and
					// its class is not one of the four listed, or it passes the mail and MMS
					// checks and matches the last check. Every other activity is skipped.
					if(pkg.contains(".email")||pkg.contains(".gm")){
						continue;
					} else if (pkg.contains(".tencent")) {
						if (className.equals("com.tencent.mm.ui.tools.AddFavoriteUI")
								|| className.equals("com.tencent.mobileqq.activity.qfileJumpActivity")
								|| className.equals("cooperation.qlink.QlinkShareJumpActivity")
								|| className.equals("cooperation.qqfav.widget.QfavJumpActivity")) {
							continue;
						}
					}else if(className.contains(".mms")||pkg.contains(".mms")){
						continue;
					}else if (!pkg.contains(".weibo")) {
						continue;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, mContent);
					intent.setClassName(pkg, activityInfo.name);
					intentList.add(intent);
				}
				// When no activity is kept, the sheet has already closed and nothing else happens.
				if (intentList.isEmpty()) {
					return;
				}
				// The last kept intent becomes the chooser's main target and the rest are added as
				// initial entries, so each kept activity appears once.
				Intent chooser = Intent.createChooser(intentList.remove(intentList.size()-1),"选择发送");
				if (chooser != null) {
					// add "other" intents
					chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentList.toArray(new Parcelable[intentList.size()]));
					context.startActivity(chooser);
				}
			}
		});
		
		view.findViewById(R.id.view_content_opt_copy).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				// API 11 and up use the content clipboard with ClipData, whose label here is the
				// text itself; older versions use the text-only clipboard.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(mContent, mContent);
					cmb.setPrimaryClip(clipData);
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mContent);
				}
			}
		});
	}
	
	private String mContent;
	public void showDialog(String content){
		this.mContent = content;
		setVisibility(VISIBLE);
	}
	
	public void hideDialog(){
		this.mContent = null;
		setVisibility(GONE);
	}
	
	public boolean isShow(){
		return getVisibility()==VISIBLE;
	}
}
