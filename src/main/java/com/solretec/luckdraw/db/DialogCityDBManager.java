/*
 * Opens a local region database and builds it on first open from a comma-separated raw resource.
 * Call openDatabase before getDatabase, which returns null until then, and call closeDatabase when
 * done.
 */
package com.solretec.luckdraw.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solretec.luckdraw.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地市县区数据库：首次打开时由 res/raw/xxt（每行 code,province,city,area）建表 CityRegion
 *
 */
public class DialogCityDBManager {

	private static final String DB_NAME = "cityregion.db";
	private final Context context;
	private SQLiteDatabase database;

	public DialogCityDBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		// Checked before openOrCreateDatabase, which creates the file, so the import runs only
		// when the file is new.
		boolean exists = file.exists();
		file.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (!exists) {
			importRegions();
		}
	}

	private void importRegions() {
		// Table creation and all inserts share one transaction. Without setTransactionSuccessful,
		// endTransaction rolls them back.
		database.beginTransaction();
		try {
			database.execSQL("create table CityRegion(code text, province text, city text, area text, desc text)");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.xxt), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty fields, so a line that ends in a comma with an empty
				// area has three fields and is skipped. Fields after the fourth are ignored.
				String[] f = line.split(",");
				if (f.length < 4) {
					continue;
				}
				database.execSQL("insert into CityRegion(code, province, city, area, desc) values (?, ?, ?, ?, ?)",
						new Object[] { f[0], f[1], f[2], f[3], f[1] + "-" + f[2] + "-" + f[3] });
			}
			reader.close();
			database.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
