/*
 * Keeps AppleBean records in a local SQLite table of a text id and two data columns: insert writes
 * one row, queryAll reads every row back sorted by id, and clear empties the table. Each method
 * opens the database through the helper and closes it before returning, so calls don't share an
 * open connection.
 */
package com.dorridex.shopping.function.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorridex.shopping.bean.AppleBean;
import com.dorridex.shopping.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：AppleBean 表的写入、读取和清空
 */
public class BeanDao extends SQLiteOpenHelper {

    public static final String DB_NAME = "shopping.db";
    private static final String TABLE = "apple";

    public BeanDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, data_1 TEXT, data_2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(AppleBean bean) {
        ContentValues values = new ContentValues();
        values.put("id", bean.getId());
        values.put("data_1", bean.getData_1());
        values.put("data_2", bean.getData_2());
        // SQLiteDatabase.insert returns -1 rather than throwing on a conflict, so a duplicate id
        // leaves the old row in place.
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    public List<BaseBean> queryAll() {
        List<BaseBean> list = new ArrayList<BaseBean>();
        // Sorted by id as text: "10" comes before "9". The getString indexes 0 to 2 follow this
        // column array's order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data_1", "data_2"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            AppleBean bean = new AppleBean();
            bean.setId(cursor.getString(0));
            bean.setData_1(cursor.getString(1));
            bean.setData_2(cursor.getString(2));
            list.add(bean);
        }
        cursor.close();
        close();
        return list;
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
        close();
    }
}
