/*
 * Sends every database open to the one file at MyccConstants.dbFilePath. getDatabasePath ignores
 * the requested name, creating the file's parent directories first, and both openOrCreateDatabase
 * overloads open whatever path getDatabasePath returns.
 */
package com.telnonor.mycc.data.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.telnonor.mycc.MyccConstants;

import java.io.File;

/**
 * 交给MyccDataBaseHelper的Context：数据库文件不在应用内部，而是外存储上的MyccConstants.dbFilePath。
 * 只用于这一个数据库，所以不论传入什么名字都指向该文件。
 */
public class MyccDsatabaseContext extends ContextWrapper {

	public MyccDsatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		File dbFile = new File(MyccConstants.dbFilePath);
		File dir = dbFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dbFile;
	}

	// 旧版本的SQLiteOpenHelper通过以下方法打开数据库
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
		// The mode argument is dropped; only the redirected file and the cursor factory reach
		// SQLiteDatabase, so no mode flag has any effect on the open.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
