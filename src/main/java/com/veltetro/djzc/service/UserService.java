/*
 * Stores and reads cached user rows (userId, accessToken, date, data) in user.db through
 * DataBaseHelper, opening the database on every call. Nothing prevents two rows with the same
 * userId: update and delete affect every match, and findUser returns the first one.
 */
package com.veltetro.djzc.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltetro.djzc.model.Define;

public class UserService {
	private DataBaseHelper dbOpenHelper;

	public UserService(Context context) {
		dbOpenHelper = new DataBaseHelper(context);
	}

	/**
	 * 添加用户
	 */

	public void addUser(Define.User user) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("insert into user(userId,accessToken,date,data) values(?,?,?,?)",
				new Object[]{user.userId, user.accessToken, user.date, user.data});
	}

	/**
	 * 修改用户
	 */

	public void modifyUser(Define.User user) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// userId is parsed to int first, so a non-numeric id throws NumberFormatException before
		// the update runs; only the data column changes.
		db.execSQL("update user set data=? where userId=?", new Object[]{user.data, Integer.parseInt(user.userId)});
	}

	/**
	 * 根据id删除用户
	 */
	public void deleteUser(Integer id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from user where userId=?",
				new Object[]{id.toString()});
	}

	/**
	 * 根据id查找用户
	 */

	public Define.User findUser(Integer id) {
		Define.User user = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Returns null when no row matches. data is read back as a string and then parsed to long
		// by the User constructor.
		Cursor cursor = db.query("user", new String[]{"userId", "accessToken", "date", "data"}, "userId=?", new String[]{id.toString()}, null, null, null);
		if (cursor.moveToFirst()) {
			int userId = cursor.getInt(cursor.getColumnIndex("userId"));
			String accessToken = cursor.getString(cursor.getColumnIndex("accessToken"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String data = cursor.getString(cursor.getColumnIndex("data"));
			user = new Define.User(userId, accessToken, date, data);
		}
		cursor.close();
		return user;
	}

}
