/*
 * Sets up the app's external folders and copies the app's database file once from the device's
 * internal data area to the external path. initDirectorys makes the root and cache folders.
 * moveDBFileToSDCard skips the work when the external file already exists or the internal file is
 * missing, and otherwise streams the bytes across. Errors are logged rather than thrown, so
 * callers continue either way.
 */
package com.telnonor.mycc.resource;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telnonor.appBase.utils.MLog;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.MyccConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * APP的文件管理器
 */
public class MyccFileManager {
	/**
	 * 创建应用程序使用的文件夹
	 */
	public static void initDirectorys() {
		File rootdirectory = new File(MyccConstants.rootPath);
		// mkdirs also creates missing parent folders; its boolean result is ignored, so a failed
		// create is not reported here.
		if(!rootdirectory.exists()){
			rootdirectory.mkdirs();
		}
		File cacharDirectory = new File(MyccConstants.cachePath);
		if(!cacharDirectory.exists()){
			cacharDirectory.mkdirs();
		}
	}
	
	/**
	 * 将数据库文件从内部存储器中移动到外部存储器
	 */
	public static void moveDBFileToSDCard(Context context){
		InputStream is = null;
		OutputStream os = null;
		try{
			File dbFile = new File(MyccConstants.dbFilePath);
			// An existing external file of any size ends the method, so the copy happens at most
			// once per external file.
			if(dbFile.exists()){
				MLog.d("DB文件已存在于外存储，无需从内存储移动过去。");
				return;
			}
			File cacharDirectory = new File(MyccConstants.cachePath);
			if(!cacharDirectory.exists()){
				cacharDirectory.mkdirs();
			}
			dbFile.createNewFile();
			
			String packageName = MyccApplication.getInstance().getPackageName();
			// This builds the path data/data/<package>/databases/com.telnonor.mycc.database under
			// the device data directory.
			String innerDBFilePath = Environment.getDataDirectory().getAbsolutePath() + 
					File.separator + "data" + File.separator + packageName;
			innerDBFilePath = innerDBFilePath + File.separator + "databases";
			innerDBFilePath = innerDBFilePath + File.separator + "com.telnonor.mycc.database";
			MLog.d("内存储数据文件在"+innerDBFilePath);
			File innerDBFile = new File(innerDBFilePath);
			MLog.i("内存储数据文件{}-{}-{}",innerDBFile.exists(),innerDBFile.length(),innerDBFile.getPath());
			if(!innerDBFile.exists()){
				MLog.i("内存储数据库文件不存在,无需从内存储移动到SD卡中");
				return;
			}
			Log.w("Mycc", "ddd");
			is = new FileInputStream(innerDBFile);
			os = new FileOutputStream(dbFile);
			// Bytes are copied in 4 KB chunks until read returns -1 at end of file; a 10 KB file
			// typically takes reads of 4096, 4096 and 2048 bytes.
			byte[] bytes = new byte[4 * 1024];
			int len = -1;
			while((len = is.read(bytes)) > 0){
				os.write(bytes, 0, len);
			}
			// The internal file is left in place; only a copy is written to the external path.
			os.flush();
			MLog.i("移动DB文件到SD卡成功");
			
		} catch(Exception e){
			MLog.e("将数据文件转移到外存储发生错误",e);
		} finally {
			try{
				// Both streams are closed here whether the copy finished or failed, and a failure
				// to close is logged rather than thrown.
				if(is != null)is.close();
				if(os != null)os.close();
			} catch(Exception ex){
				MLog.e("将DB文件转移到外存储后，关闭文件流发生错误",ex);
			}
		}
	}
	
}
