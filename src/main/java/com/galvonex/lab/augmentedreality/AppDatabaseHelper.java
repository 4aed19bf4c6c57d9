/*
 * Opens the app's SQLite databases through SQLiteOpenHelper. When the framework first creates or
 * upgrades a file, it fills it by having QuerySettingInstaller copy a prepared database chosen by
 * file name. The Context and file name are kept from the constructor because onCreate needs both.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * 建立供資料存取用元件SQLiteDatabase物件。
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	
	private Context context = null;
	private String dbName;

	/**
	 * 建構函式。
	 * 
	 * @param context Android的上下文環境。
	 * @param name 資料庫之檔案名稱。
	 * @param factory Cursor工廠。
	 * @param version 資料庫版本號碼。
	 */
	public AppDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.dbName = name;
		this.context = context;
	}
	
	/**
	 * 使SQLiteOpenHelper擁有者的SQLiteDatabase物件處於close狀態。
	 */
	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * 呼叫QuerySettingInstaller複製資料庫檔案。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		QuerySettingInstaller dbConfig = new QuerySettingInstaller(context);
		
		try {
			// Only the names "database.db" and "userdatabase.db" trigger a copy; any other name
			// leaves the new database as the framework created it.
			if(dbName.equals("database.db")) {
				dbConfig.copyMainDatabase(false);
			} else if (dbName.equals("userdatabase.db")) {
				dbConfig.copyUserDatabase(false);
			}
		} catch (IOException e) {
			// Wrapped as unchecked because onCreate cannot throw IOException, so the failure
			// surfaces from the getWritableDatabase call that caused the creation.
			throw new RuntimeException("Failed to copy database " + dbName, e);
		}
	}

	/**
	 * 重新執行onCreate。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change runs the same copy step as first creation, with the same false
		// argument.
		onCreate(db);
	}

}
