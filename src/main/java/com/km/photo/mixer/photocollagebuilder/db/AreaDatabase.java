/*
 * SQLiteOpenHelper over a single template table. insertTemplate appends one row per save, getCount
 * counts the rows, and getAreas returns the newest area string for a file name. Rows are only ever
 * added here, so several rows can share a name.
 */
package com.km.photo.mixer.photocollagebuilder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved templates: one row per template file, keyed by its name ("yyyyMMddHHmmss.png").
 * area_detail holds the transparent areas as "left,top,right,bottom,#" one after another.
 */
public class AreaDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "templates.db";
    /**
     * Raising this would call onUpgrade, which is empty, so the table would stay as first created.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "template";

    public AreaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name has no UNIQUE constraint, and AUTOINCREMENT ids only grow, which is what lets
        // getAreas find the newest row by _id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "width INTEGER, height INTEGER, area_count INTEGER, area_detail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores one template: its file name, the background size, the area count and the areas.
     * Returns the new row id, or -1 on failure.
     */
    public long insertTemplate(String name, int width, int height, int areaCount, String areaDetail) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("width", width);
        values.put("height", height);
        values.put("area_count", areaCount);
        values.put("area_detail", areaDetail);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public int getCount() {
        // Counts every row, including older rows for a name that was saved again.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * The area_detail of the template with this file name: at most one row (the latest), as a later
     * save under the same name wrote over the file.
     */
    public Cursor getAreas(String name) {
        // Limit 1 with _id DESC returns only the newest row: if rows 3 and 7 share a name, only
        // row 7 comes back. The caller must close the cursor.
        return getReadableDatabase().query(TABLE, new String[]{"area_detail"}, "name = ?", new String[]{name},
                null, null, "_id DESC", "1");
    }
}
