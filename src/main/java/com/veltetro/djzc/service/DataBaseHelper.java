/*
 * Opens an SQLite database and creates, or on upgrade recreates, its single user table.
 */
package com.veltetro.djzc.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "user.db";
	private final Context myContext;
	private DataBaseHelper dbOpenHelper;
	private static int DATABASEVERSION = 2;

	public DataBaseHelper(Context context) {
		// Opens user.db at version 1, while the two-argument constructor opens a caller-named file
		// at DATABASEVERSION.
		super(context, DB_NAME, null, 1);

		myContext = context;
	}

	public DataBaseHelper(Context context, String dataBaseName) {

		super(context, dataBaseName, null, DATABASEVERSION);

		myContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets onUpgrade call this again without failing; SQLite's loose typing
		// accepts column types such as STRING(20).
		db.execSQL("create table if not exists user" + "(id integer primary key autoincrement,userId int(10),accessToken varchar(20),date STRING(20),data long(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored user rows are lost and onCreate rebuilds
		// the table empty.
		db.execSQL("drop table if exists user");
		onCreate(db);
	}

}
