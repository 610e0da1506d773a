/*
 * Reads relation tag lines from a text file in the app's assets and keeps them in a static list
 * shared by all callers. The blocking getter loads the list on first use, while the Handler-based
 * getter reloads it on a background thread. Both hand out fresh copies, so callers can change
 * their list without touching the cache, and the loader turns any read error into an empty list
 * rather than null.
 */
package com.telnonor.mycc.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telnonor.appBase.AppConstants;
import com.telnonor.appBase.utils.MLog;
import com.telnonor.mycc.MyccConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 客户标签的资源
 */
public class CustomerTagResource {
	
	// 缓存的关系列表
	private static ArrayList<String> relationList;
	
	/**
	 * 获取关系标签的数据
	 * @return
	 */
	public static ArrayList<String> getTagList(Context context){
		ArrayList<String> resultList = new ArrayList<String>();
		// Only a null cache triggers a load; an empty list from a failed read is cached too, so
		// this getter will not retry it.
		if(relationList == null){
			relationList = loadRelationForFile(context);
		}
		if(relationList != null && relationList.size() > 0){
			resultList.addAll(relationList);
		}
		return resultList;
	}
	
	/**
	 * 异步获取客户标签数据信息
	 * @param context
	 * @param handler
	 */
	public static void getTagList(final Context context,final Handler handler){
		if(handler == null)throw new IllegalArgumentException("handler为空");
		if(relationList != null){
			ArrayList<String> resultList = new ArrayList<String>();
			resultList.addAll(relationList);
			Message msg = Message.obtain();
			msg.obj = resultList;
			handler.sendMessage(msg);
		}
		// The file is read again off the calling thread and the static cache is replaced; the
		// result reaches the Handler's thread as an ArrayList of String in msg.obj.
		new Thread(){
			@Override
			public void run() {
				ArrayList<String> resultList = new ArrayList<String>();
				relationList = loadRelationForFile(context);
				if(relationList != null && relationList.size() > 0){
					resultList.addAll(relationList);
				}
				Message msg = Message.obtain();
				msg.obj = resultList;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 从存储在assets文件中的文件读取关系数据
	 * @return
	 */
	private static ArrayList<String> loadRelationForFile(Context context){
		ArrayList<String> resultList = new ArrayList<String>();
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = context.getResources().getAssets().open(MyccConstants.cstRelationDictFilePath);
			br = new BufferedReader(new InputStreamReader(is, AppConstants.charset));
			String line = null;
			// Each line of the file becomes one tag, in file order, with the line terminator
			// removed; blank lines are kept as empty strings.
			while((line = br.readLine()) != null){
				resultList.add(line);
			}
		} catch (Exception e) {
			MLog.e("从assets中读取客户标签发生错误",e);
			// Clearing drops any lines read before the error, so callers get either the whole file
			// or an empty list.
			resultList.clear();
		} finally {
			try {
				// The reader is closed before the raw stream it wraps, and a failure while closing
				// is only logged.
				if(br != null){
					br.close();
				}
				if(is != null){
					is.close();	
				}
			} catch (IOException io_e) {
				MLog.e("从assets中读取客户标签后关闭流发生错误",io_e);
			}
		}
		return resultList;
	}
}
