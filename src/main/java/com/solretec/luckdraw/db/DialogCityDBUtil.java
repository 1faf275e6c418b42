/*
 * Looks up provinces, cities, districts and their descriptions in the local SQLite table
 * CityRegion, reading its province, city, area, code and desc columns. initDialogCityDB opens the
 * database and stores the handle in static fields that every query reads, so it must run before
 * any lookup; shutDownDatabase closes it. Callers drill down in order: a province name feeds
 * getCityInfo, the province and city feed getCountyInfo, and its codes feed getAreaInfoByCode and
 * getDescByCode. Each query catches any exception and returns only what it read before the
 * failure, which is an empty list or string if nothing was read.
 */
package com.solretec.luckdraw.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solretec.luckdraw.domain.DialogCityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地市县区
 *
 */
public class DialogCityDBUtil {
	/**
	 * Shared by all the static methods; set by initDialogCityDB and closed by shutDownDatabase.
	 */
	private static DialogCityDBManager dbm;
	private static SQLiteDatabase db;

	/**
	 * Opens the database through the manager and caches the handle it returns; calling it again
	 * replaces both static fields.
	 */
	public static void initDialogCityDB(Context ctx) {
		dbm = new DialogCityDBManager(ctx);
		dbm.openDatabase();
		db = dbm.getDatabase();
	}

	/**
	 * 获取省份信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<DialogCityInfo> getAllProInfo(Context context) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		try {
			// Grouping by province gives one row per province, and max(desc) picks a single desc
			// from that province's rows.
			String querySql = "select province,max(desc) as desc from cityregion  group by province order by code";
			Cursor cursor = db.rawQuery(querySql, null);
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				String name = cursor.getString(cursor.getColumnIndex("province"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setDesc(desc);
				myListItem.setName(name);
				// 上海放在第二位
				if ("上海".equals(name)) {
					list.add(1, myListItem);
				} else {
					list.add(myListItem);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return list;

	}

	/**
	 * 获取省份信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getAllProInfoStr(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			// Uses the same province order and Shanghai rule as getAllProInfo, but returns only
			// the names.
			String querySql = "SELECT DISTINCT (province) FROM CityRegion order by code";
			Cursor cursor = db.rawQuery(querySql, null);
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				String name = cursor.getString(cursor.getColumnIndex("province"));
				// 上海放在第二位
				if ("上海".equals(name)) {
					list.add(1, name);
				} else {
					list.add(name);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 获取地市信息
	 * 
	 * @param context
	 * @param pro
	 */
	public static List<DialogCityInfo> getCityInfo(Context context, String pro) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		try {
			// Gives one entry per city within the given province, with one desc chosen by max;
			// there is no ORDER BY, so the order is whatever SQLite returns.
			String querySql = "select city,max(desc) as desc  from CityRegion where province = ?  group by city ";
			Cursor cursor = db.rawQuery(querySql, new String[] { pro });
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("city"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setName(name);
				myListItem.setDesc(desc);
				list.add(myListItem);
			}
			cursor.close();
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * 获取地市信息
	 * 
	 * @param context
	 * @param pro
	 */
	public static List<String> getCityInfoStr(Context context, String pro) {
		List<String> list = new ArrayList<String>();
		try {
			String querySql = "select DISTINCT(city) from CityRegion where province = ?";
			Cursor cursor = db.rawQuery(querySql, new String[] { pro });
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("city"));
				list.add(name);
			}
			cursor.close();
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * 获取县区信息
	 * 
	 * @param context
	 * @param pro
	 * @param city
	 */
	public static List<DialogCityInfo> getCountyInfo(Context context, String pro, String city) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		try {
			// There is no grouping here, so each matching row becomes one entry, named by its area
			// and carrying its code as pcode, the key that getAreaInfoByCode and getDescByCode
			// take.
			String querySql = "select code,area,desc from CityRegion where province = ? and city = ? ";
			Cursor cursor = db.rawQuery(querySql, new String[] { pro, city });
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("area"));
				String pcode = cursor.getString(cursor.getColumnIndex("code"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setName(name);
				myListItem.setPcode(pcode);
				myListItem.setDesc(desc);
				list.add(myListItem);
			}
			cursor.close();
		} catch (Exception e) {
		}

		return list;
	}

	public static List<DialogCityInfo> getAreaInfoByCode(Context context, String pcode) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		try {
			// Only pcode and desc are filled here; name stays unset on these entries.
			String querySql = "select code,desc from CityRegion where code = ? ";
			Cursor cursor = db.rawQuery(querySql, new String[] { pcode });
			while (cursor.moveToNext()) {
				String mpcode = cursor.getString(cursor.getColumnIndex("code"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setPcode(mpcode);
				myListItem.setDesc(desc);
				list.add(myListItem);
			}
			cursor.close();
		} catch (Exception e) {
		}

		return list;
	}

	public static String getDescByCode(Context context, String pcode) {
		StringBuffer sb = new StringBuffer();
		try {
			String querySql = "select desc from CityRegion where code = ? ";
			Cursor cursor = db.rawQuery(querySql, new String[] { pcode });
			// Appends the desc of every row with this code in turn, so one match returns its desc,
			// two matches with X and Y return XY, and no match returns an empty string.
			while (cursor.moveToNext()) {
				sb.append(cursor.getString(cursor.getColumnIndex("desc")));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Closes through the manager and then closes the cached handle directly; the null checks let
	 * it run before initDialogCityDB without error.
	 */
	public static void shutDownDatabase() {
		if (dbm != null)
			dbm.closeDatabase();
		if (db != null)
			db.close();
	}
}
