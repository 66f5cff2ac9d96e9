/*
 * Keeps two local SQLite tables: one row per package name with a server id, a one-letter type and
 * an integer status, and a notification list with text, image URL and creation date. Every public
 * method opens the database, runs its statement and closes it before returning, so no connection
 * is held between calls. add_app calls isExists to choose between insert and update. getStatus,
 * getAppIdWithType and getChallengeAppCountComplete read those rows back, and the delete methods
 * prune them.
 */
package com.lanleren.cash.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanleren.cash.Models.NotificationModel;
import com.lanleren.cash.app.AppIdWithModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SQLiteDb extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "Justcash_db";

    // table name
    private static final String APP_TABLE = "app_table";

    // Notification Table Columns names
    private String NOTIFICATION_TABLE = "notification_table";
    private String ID = "ids";
    private String NOT_TEXT = "notification_text";
    private String NOT_IMAGE_URL = "img_url";
    private String NOT_DATE = "notification_date";

    // app table coloumn

    private static final String SERVERID  = "server_id";
    private static final String PACKAGE_NAME  = "package_name";
    private static final String TYPE  = "type";
    private static final String STATUS  = "status";


    /**
     * Used by both onCreate and onUpgrade so both paths build the same notification schema.
     * CURRENT_DATE makes SQLite store the insert day as yyyy-MM-dd text in UTC, and getDate and
     * deleteNotification depend on that form.
     */
    final String CREATE_NOTIFCATION_TABLE = "CREATE TABLE " + NOTIFICATION_TABLE + "("
            +ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            +NOT_TEXT + " TEXT NOT NULL,"
            +NOT_IMAGE_URL + " TEXT NOT NULL,"
            +NOT_DATE + " INTEGER DEFAULT CURRENT_DATE"+");";


    public SQLiteDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // package_name is the primary key, so a package has at most one row; add_app keeps to this
        // by updating rather than inserting when the name already exists.
        String CREATE_APP_TABLE = "CREATE TABLE " + APP_TABLE+ "("
                +PACKAGE_NAME+ " TEXT PRIMARY KEY NOT NULL,"
                +SERVERID+ " TEXT NOT NULL,"
                +TYPE+ " TEXT DEFAULT A,"
                +STATUS+ " INTEGER NOT NULL"+");";
        db.execSQL(CREATE_APP_TABLE);

        db.execSQL(CREATE_NOTIFCATION_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { //oldversion is stored version number

        // The same two statements run for any oldVersion; app rows that already exist get type A
        // from the new column's default.
        db.execSQL(CREATE_NOTIFCATION_TABLE);
        String ALTER_APP_TABLE="ALTER TABLE "+APP_TABLE + " ADD COLUMN "+TYPE+ " TEXT DEFAULT A";
        db.execSQL(ALTER_APP_TABLE);
    }


    /**
     * which is mapped to a letter by fromWhere first. A new package is inserted with status 1; an
     * existing one goes to updateType, which overwrites server id and type and resets status to 1.
     */
    public void add_app(String serverId, String pkg_name,int which ) {
        String s_which= fromWhere(which);
        if (isExists(pkg_name)==0){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SERVERID, serverId);
            values.put(PACKAGE_NAME, pkg_name);
            values.put(TYPE,s_which);
            values.put(STATUS,1);
            // insert returns the new row id, or -1 when SQLite rejects the row, for example a null
            // serverId against NOT NULL; the value is only logged.
            long id = db.insert(APP_TABLE, null, values);
            db.close(); // Closing database connection
            Log.d("Insert", "New user inserted into sqlite: " + id);
        }
        else {
            updateType(serverId,pkg_name,s_which);
        }

    }




    private void updateType(String serverId, String pkg, String s_which ) {
        String strFilter = PACKAGE_NAME + "=?";
        String[] selectionArgs = { pkg };
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(TYPE, s_which);
        args.put(SERVERID, serverId);
        args.put(STATUS, 1);
        db.update(APP_TABLE, args, strFilter, selectionArgs);
        db.close();
    }

    // Maps the source code to the single-letter type stored in the table
    private String  fromWhere(int which){

        // Codes outside 1 to 5 keep this default, so which = 7 stores S, the same as which = 2.
        String return_string="S";
        switch (which){
            case 1:
                return_string="A";
                break;
            case 2:
                return_string="S";
                break;
            case 3:
                return_string="B";
                break;
            case 4:
                return_string="M";
                break;
            case 5:
                return_string="W";
                break;

        }

        return return_string;
    }

    /**
     * Only text and URL are set; the id comes from AUTOINCREMENT and the date from the column
     * default.
     */
    public void addNotification(String text, String img_url) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NOT_TEXT, text);
        values.put(NOT_IMAGE_URL, img_url);

        long id = db.insert(NOTIFICATION_TABLE, null, values);
        db.close(); // Closing database connection
        Log.d("Insert", "New user inserted into sqlite: " + id);
    }

    public void deleteNotification()
    {
        // date('now','-30 day') yields zero-padded yyyy-MM-dd text like the stored dates, so the
        // text comparison orders by day; a row exactly 30 days old is removed too, because of <=.
        String deleteQuery = "DELETE FROM " + NOTIFICATION_TABLE
                + " WHERE "+NOT_DATE +" <= date('now'," +"'-30 day'" + ")";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);
        db.close();
    }

    public List<NotificationModel> getNotificationModelList() {

        List<NotificationModel> notificationsArrayList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " ORDER BY " + ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        c.moveToFirst();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        while (!c.isAfterLast()) {
            NotificationModel notification = new NotificationModel(c.getInt(c.getColumnIndex(ID)), c
                    .getString(c.getColumnIndex(NOT_TEXT)), c
                    .getString(c.getColumnIndex(NOT_IMAGE_URL)), getDate(c.getString(c.getColumnIndex(NOT_DATE))));

            notificationsArrayList.add(notification);
            c.moveToNext();
        }
        c.close();
        db.close();
        return notificationsArrayList;
    }

    /**
     * Turns yyyy-MM-dd into dd/MM/yyyy. For example, 2024-05-01 becomes 01/05/2024.
     * If the text does not parse, it is returned unchanged.
     */
    public static String getDate(String strDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Calendar c = Calendar.getInstance();
            // parse is lenient and ignores trailing text: 2024-13-01 rolls over to 01/01/2025, and
            // 2024-05-01 10:00 still gives 01/05/2024. A null strDate throws NullPointerException,
            // which this catch does not handle.
            c.setTime(dateFormat.parse(strDate));
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            strDate = formatter.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }


    /**
     * Returns 1 if a row for the given package exists, otherwise 0
     */


    public int isExists(String pck) {

        int flag=0;
        String query = "SELECT * FROM " + APP_TABLE + " WHERE "+PACKAGE_NAME+"=?";

        String[] selectionArgs = { pck };
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query,selectionArgs);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            cursor.close();
            db.close();
            flag =1;
        }
        else {
            cursor.close();
            db.close();
        }
        return flag;
    }


    public void updateStatus(String pkg, int status) {
        String strFilter = PACKAGE_NAME+ "=?";
        String[] selectionArgs = { pkg };
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(STATUS, status);
        db.update(APP_TABLE, args, strFilter, selectionArgs);
        db.close();
    }

    public int getStatus(String pkg){

        // Stays 0 when no row exists, so a missing package reads the same as a stored status of 0.
        int status=0;
        String query = "SELECT * FROM " + APP_TABLE + " WHERE "+PACKAGE_NAME+"=?";

        String[] selectionArgs = { pkg };
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query,selectionArgs);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            status=cursor.getInt(cursor.getColumnIndex(STATUS));
            cursor.close();
            db.close();
        }
        else {
            cursor.close();
            db.close();
        }
        return status;
    }


    public int getChallengeAppCountComplete() {

        // Counts type-A rows, the letter add_app stores for which = 1, whose status is 2 or 3.
        String selectQuery = "SELECT * FROM " + APP_TABLE + " WHERE "+STATUS+" IN ( 2, 3 ) and type=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"A"});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // return count
        return count;
    }


    public AppIdWithModel getAppIdWithType(String pkg) {

        // Stays null when no row matches, so callers must check before use.
        AppIdWithModel appIdWithType = null;
        String query = "SELECT * FROM " + APP_TABLE + " WHERE " + PACKAGE_NAME + "=?";

        String[] selectionArgs = {pkg};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, selectionArgs);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            appIdWithType= new AppIdWithModel(cursor.getString(cursor.getColumnIndex(SERVERID)),cursor.getString(cursor.getColumnIndex(TYPE)));

        }
            cursor.close();
            db.close();

        return appIdWithType;
    }

    /**
     * Keeps only the listed packages and deletes every other app row; each parsed name is bound to
     * its own ? placeholder, e.g. three names give NOT IN (?,?,?).
     */
    public void deleteWithPackages(String packages) {
        System.out.println(packages);
        SQLiteDatabase db = this.getWritableDatabase();
        String[] packageNames = parsePackageList(packages);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < packageNames.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        int ids=db.delete(APP_TABLE, PACKAGE_NAME + " NOT IN (" + placeholders + ")"
                , packageNames);
        System.out.println(ids);
        db.close();

    }

    // Splits a list such as ('a','b') into its package names
    private static String[] parsePackageList(String packages) {
        // For example ('a', 'b''c') loses its outer parentheses, splits into 'a' and 'b''c', then
        // loses the quotes and collapses the doubled quote, giving a and b'c. Every comma splits,
        // even one inside quotes.
        String list = packages.trim();
        if (list.startsWith("(") && list.endsWith(")")) {
            list = list.substring(1, list.length() - 1);
        }
        List<String> values = new ArrayList<>();
        for (String item : list.split(",")) {
            String value = item.trim();
            if (value.isEmpty()) {
                continue;
            }
            char first = value.charAt(0);
            // Only items of two or more characters that start and end with the same single or
            // double quote are unquoted; others are kept as trimmed.
            if (value.length() >= 2 && (first == '\'' || first == '"')
                    && value.charAt(value.length() - 1) == first) {
                String quote = String.valueOf(first);
                value = value.substring(1, value.length() - 1).replace(quote + quote, quote);
            }
            values.add(value);
        }
        return values.toArray(new String[0]);
    }

    /**
     * Removes every app row of any type; the notification table is untouched.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + APP_TABLE);
        db.close();
    }
    /**
     * Deletes only type-A rows; any exception is printed and swallowed, so the caller gets no sign
     * of failure.
     */
    public void deleteAllWithA() {
        try {
            String strFilter = TYPE + "=?";
            String[] selectionArgs = {"A"};
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(APP_TABLE, strFilter, selectionArgs);
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
