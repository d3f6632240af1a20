package cn.meltazo.e5_wifi.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.meltazo.e5_wifi.util.CG;

import java.util.ArrayList;
import java.util.List;

/**
 * 子机名称和头像的本地数据库(CG.context)
 */
public class PhotoTools {
	/**
	 * Number of rows the table must hold, with ids 1 to 15.
	 */
	private static final int COUNT = 15;

	private static SQLiteDatabase getDatabase() {
		// Every call opens a fresh handle and creates the table if it is missing; each public
		// method closes the handle when done.
		SQLiteDatabase db = CG.context.openOrCreateDatabase("e5_wifi.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS headphoto (id INTEGER PRIMARY KEY, name TEXT, photo BLOB)");
		return db;
	}

	/** 重置为15个空白子机 */
	public static void getInitPic() {
		SQLiteDatabase db = getDatabase();
		// Wipes every name and photo, then inserts ids 1 to 15 with null fields.
		db.delete("headphoto", null, null);
		for (int i = 1; i <= COUNT; i++) {
			ContentValues values = new ContentValues();
			values.put("id", i);
			db.insert("headphoto", null, values);
		}
		db.close();
	}

	public static void getDeleteAll() {
		SQLiteDatabase db = getDatabase();
		db.delete("headphoto", null, null);
		db.close();
	}

	/** 全部子机，按id排序；表里不足15行时先重置 */
	public static List<HeadPhoto> getAllPic() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.query("headphoto", new String[] { "id", "name", "photo" }, null, null, null, null, "id");
		List<HeadPhoto> list = new ArrayList<HeadPhoto>();
		while (cursor.moveToNext()) {
			HeadPhoto head = new HeadPhoto();
			head.setId(cursor.getInt(0));
			head.setName(cursor.getString(1));
			head.setPhoto(cursor.getBlob(2));
			list.add(head);
		}
		cursor.close();
		db.close();
		// Fewer than 15 rows wipes all stored names and photos and reads again; the reset leaves
		// 15 rows, so the recursion stops after one pass. More than 15 rows are returned as they
		// are.
		if (list.size() < COUNT) {
			getInitPic();
			return getAllPic();
		}
		return list;
	}

	public static void getUpdate(HeadPhoto head) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("name", head.getName());
		values.put("photo", head.getPhoto());
		// Updates only an existing row; an id with no row changes nothing.
		db.update("headphoto", values, "id = ?", new String[] { String.valueOf(head.getId()) });
		db.close();
	}
}
