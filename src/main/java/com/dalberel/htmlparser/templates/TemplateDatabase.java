/*
 * Stores templates in a single SQLite table named templates, through one shared helper instance.
 * Each TemplateItem field maps to one column, and the output format is kept in the regex_grouping
 * column. insertRow and update write the same columns that getItem and getAll read back. When the
 * database file is first created, onCreate builds the table and seeds three sample templates,
 * using the Context kept from the first getInstance call. Insert, update and delete close the
 * database they opened before returning.
 */
package com.dalberel.htmlparser.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalberel.htmlparser.R;

import java.util.ArrayList;

public final class TemplateDatabase extends SQLiteOpenHelper {

	/**
	 * Kept so that onCreate can load the sample template names and output formats from string
	 * resources.
	 */
	private Context context;
	private static TemplateDatabase instance;

	private TemplateDatabase(Context context) {
		super(context, "templates_db", null, 1);
		this.context = context;
	}

	/**
	 * Creates the single helper lazily. The Context passed on later calls is ignored, so the first
	 * caller's Context is the one kept.
	 */
	public static TemplateDatabase getInstance(Context context) {
		if (instance == null)
			instance = new TemplateDatabase(context);
		return instance;
	}
	
	/**
	 * Works on the database passed in instead of opening one, so onCreate can use it on the
	 * database still being created. Writes the row id returned by insert back into the item;
	 * insert returns -1 when it fails.
	 */
	private static void insertRow(TemplateItem item, SQLiteDatabase database) {
		ContentValues cv = new ContentValues();
		cv.put("template_name", item.getName());
		cv.put("url", item.getUrl());
		cv.put("regex", item.getRegex());
		cv.put("regex_grouping", item.getOutputFormat());
		cv.put("result_count", item.getResultCount());
		item.setTemplateId(database.insert("templates", null, cv));
	}

	/**
	 * If no row has this id, the returned item keeps the no-argument constructor defaults but
	 * still carries the requested id.
	 */
	public final TemplateItem getItem(long id) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query("templates", new String[] {
				"template_name", "url", "regex", "regex_grouping", "result_count" },
				"_id=?", new String[] { String.valueOf(id) }, null, null, null);

		TemplateItem item = new TemplateItem();
		item.setTemplateId(id);

		if (cursor.moveToNext()) {
			item.setName(cursor.getString(cursor.getColumnIndex("template_name")));
			item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			item.setRegex(cursor.getString(cursor.getColumnIndex("regex")));
			item.setOutputFormat(cursor.getString(cursor.getColumnIndex("regex_grouping")));
			item.setResultCount(cursor.getInt(cursor.getColumnIndex("result_count")));
		}
		cursor.close();
		return item;
	}

	public final TemplateItem insert(TemplateItem item) {

		SQLiteDatabase db = this.getWritableDatabase();
		insertRow(item, db);
		db.close();
		return item;
	}

	/**
	 * Returns a raw list of TemplateItem objects, one per row. Their order is whatever the query
	 * yields, since no ordering is requested.
	 */
	public final ArrayList getAll() {
		ArrayList list = new ArrayList();

		SQLiteDatabase db = getReadableDatabase();
		String[] columns = new String[] { "_id", "template_name", "url", "regex", "regex_grouping", "result_count" };
		Cursor cursor = db.query("templates", columns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(new TemplateItem(cursor.getInt(cursor.getColumnIndex("_id")), 
					cursor.getString(cursor.getColumnIndex("template_name")), 
					cursor.getString(cursor.getColumnIndex("url")), 
					cursor.getString(cursor.getColumnIndex("regex")), 
					cursor.getString(cursor.getColumnIndex("regex_grouping")), 
					cursor.getInt(cursor.getColumnIndex("result_count"))));
		}
		cursor.close();
		return list;
	}
	
    /**
     * Matches the row by the template's id and returns how many rows changed: 1 when that id
     * exists, 0 otherwise.
     */
    public final int update(TemplateItem template) {
        ContentValues cv = new ContentValues();
        cv.put("template_name", template.getName());
        cv.put("url", template.getUrl());
        cv.put("regex", template.getRegex());
        cv.put("regex_grouping", template.getOutputFormat());
        cv.put("result_count", template.getResultCount());
        SQLiteDatabase db = getWritableDatabase();
        int update = db.update("templates", cv, "_id = ?", new String[] { String.valueOf(template.getTemplateId()) });
        db.close();
        return update;
    }

	/**
	 * Returns true when at least one row with this id was removed.
	 */
	public final boolean delete(long id) {
        SQLiteDatabase db = getReadableDatabase();
        boolean deleted = db.delete("templates", "_id=?", new String[] { String.valueOf(id) }) > 0;
        db.close();
        return deleted;
    }

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The three inserts below go through
		// this same db handle.
		db.execSQL("create table templates ( _id integer primary key autoincrement, template_name TEXT, url TEXT, regex TEXT, regex_grouping INTEGER, result_count INTEGER)");
		// The first sample keeps the default result count of 0 and outputs the $1 back-reference.
		TemplateItem title = new TemplateItem();
		title.setName(context.getString(R.string.google_title));
		title.setUrl("http://google.com");
		title.setRegex("<title>(.*?)</title>");
		title.setOutputFormat("$1");
		insertRow(title, db);
		
		TemplateItem news = new TemplateItem();
		news.setName(context.getString(R.string.google_news));
		news.setUrl("http://news.google.com");
		news.setRegex("<span class=\"titletext\">(.*?)</span>.*?<div class=\"esc-lead-snippet-wrapper\">(.*?)(:?&nbsp;)?<");
		news.setOutputFormat(context.getString(R.string.google_news_output));
		news.setResultCount(5);
		insertRow(news, db);
		
		TemplateItem weather = new TemplateItem();
		weather.setName(context.getString(R.string.gismetio_weather));
		weather.setUrl("http://www.gismeteo.com");
		weather.setRegex("section\">\\s*?<h3 class=\"type.\">(.+?)</h3>.*?&nbsp;<span><a.*?>(.*?)</a>.*?<dd class='value m_temp c'>(.*?)<");
		weather.setOutputFormat(context.getString(R.string.weather_output));
		weather.setResultCount(1);
		insertRow(weather, db);

	}

	/**
	 * Does nothing, since the constructor only ever asks for version 1.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}
}
