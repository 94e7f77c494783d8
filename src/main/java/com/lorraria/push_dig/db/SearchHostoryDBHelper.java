/*
 * Keeps search-history strings in the "history" table's "name" column, using the pdDb helper
 * inherited from DBHelper. Every method opens its own database handle and closes it before
 * returning, so no connection is kept between calls. insert expects a List of Strings, Query
 * returns one in the order rows come back, and delete clears the table.
 */
package com.lorraria.push_dig.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchHostoryDBHelper extends DBHelper{
	public SearchHostoryDBHelper(Context context) {
		super(context);
	}
	public String tableName = "history";
	@Override
	public <T> void insert(T t) {
		// The unchecked cast throws ClassCastException for a non-List argument, or inside the loop
		// for non-String elements.
		List<String> hostorys = (List<String>) t;
		dbWriter = pdDb.getWritableDatabase();
		for (String history : hostorys) {
			ContentValues values = new ContentValues();
			values.put("name", history);
			// Duplicates are inserted as new rows, and a failed insert returns -1, which is only
			// logged.
			long row = dbWriter.insert(tableName, null, values);
			Log.i("HISTORY_DBHELPER_INSERT", row+"");
		}
		// There is no explicit transaction, so each insert commits on its own and an error
		// part-way leaves earlier rows stored.
		dbWriter.close();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T Query() {
		dbReader = pdDb.getReadableDatabase();
		// With no orderBy, the row order is whatever SQLite returns.
		Cursor c = dbReader.query(tableName, null, null, null, null, null, null);
		List<String> hiss = new ArrayList<String>();
		while(c.moveToNext()){
			String str = c.getString(c.getColumnIndex("name"));
			Log.i("HISTORY_DBHELPER_QUERY", str);
			hiss.add(str);
		}
		c.close();
		dbReader.close();
		// The cast is unchecked, so the caller's T must accept a List of Strings.
		return (T) hiss;
	}
	
	@Override
	public void delete(){
		dbWriter = pdDb.getWritableDatabase();
		// A null where clause deletes every row in the table.
		long rows = dbWriter.delete(tableName, null, null);
		dbWriter.close();
	}
	
	@Override
	public boolean tabIsExist(String tab){
		// The tab argument is ignored, and the check always uses tableName.
		return super.tabIsExist(tableName);
	}

}
