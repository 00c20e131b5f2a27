/*
 * Owns the SQLite file community.db with four tables and offers one write per kind of push: append
 * a notification, update an appointment by id, set one meal slot's status for a booking, mark a
 * niyyat confirmed, and prune past bookings. Callers share one instance through getHelper. Each
 * write opens the writable database on demand.
 */
package com.cyronor.banswara.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stores what pushes bring. Column order matters: NotificationAdapter reads the rows by index.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper helper;
    /**
     * Application context, compared in getHelper to tell whether the cached helper still belongs
     * to the running application.
     */
    private Context context;
    /**
     * Indexed by slot minus one: 1 breakfast, 2 lunch, 3 dinner.
     */
    private String[] slotStatus = {"breakfast_status", "lunch_status", "dinner_status"};

    private DatabaseHelper(Context context) {
        super(context, "community.db", null, 1);
        this.context = context;
    }

    /**
     * One helper for the application, made anew when the application changes.
     */
    public static DatabaseHelper getHelper(Context context) {
        // Storing only the application context keeps the static field from holding an activity.
        if (helper == null || helper.context != context.getApplicationContext()) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These tables are created only when the file is new; with onUpgrade empty, the rows and
        // columns of an existing file stay as they are.
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, date TEXT)");
        db.execSQL("CREATE TABLE jamatkhana (id INTEGER PRIMARY KEY AUTOINCREMENT, bid INTEGER, msg TEXT, date TEXT, "
                + "breakfast INTEGER, lunch INTEGER, dinner INTEGER, "
                + "breakfast_status INTEGER, lunch_status INTEGER, dinner_status INTEGER)");
        db.execSQL("CREATE TABLE niyyat (id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, msg TEXT, date TEXT, "
                + "thaal INTEGER, zabihat INTEGER, contribution INTEGER, status INTEGER)");
        // appointment has a plain INTEGER PRIMARY KEY, so its ids are whatever the inserting code
        // supplies; updateAppointment matches rows on them.
        db.execSQL("CREATE TABLE appointment (id INTEGER PRIMARY KEY, status INTEGER, date TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertNotification(String msg, String date) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("date", date);
        getWritableDatabase().insert("notification", null, values);
    }

    public void updateAppointment(int id, int status, String date, String time) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("date", date);
        values.put("time", time);
        // This only updates: an id with no row changes nothing and inserts nothing.
        getWritableDatabase().update("appointment", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets the status of one slot of booking bid.
     */
    public void changeStatus(int bid, int slot, int status) {
        ContentValues values = new ContentValues();
        // For example, slot 2 picks lunch_status, while slot 0 or 4 throws
        // ArrayIndexOutOfBoundsException. Every row with this bid is updated.
        values.put(slotStatus[slot - 1], status);
        getWritableDatabase().update("jamatkhana", values, "bid = ?", new String[]{String.valueOf(bid)});
    }

    /**
     * Removes the bookings dated before today.
     */
    public void deleteJamatkhana() {
        // The comparison is between TEXT values, so it follows date order only for dates stored as
        // yyyy-MM-dd: 2000-01-01 sorts before 2026-12-05 and is removed.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        getWritableDatabase().delete("jamatkhana", "date < ?", new String[]{today});
    }

    public void confirmNiyyat(int nid) {
        ContentValues values = new ContentValues();
        // Sets status 1 on every row with this nid and changes nothing else.
        values.put("status", 1);
        getWritableDatabase().update("niyyat", values, "nid = ?", new String[]{String.valueOf(nid)});
    }
}
