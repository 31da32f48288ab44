/*
 * Keeps a local SQLite copy of a category tree and a table of search display names. Category rows
 * are built from JSON by createCategoryItem, which keeps only keys matching existing columns, and
 * stored by addCategoryItem. Queries return JSONArrays of JSONObjects whose values are strings.
 * Rows marked adult are filtered using the "adult" preference. Both tables are created in
 * onCreate; onUpgrade and onDropTable drop and recreate them, which discards all stored rows.
 */
package com.mirenia.tbroad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirenia.utils.CustomLog;
import com.mirenia.utils.PrefUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TbroadDB extends SQLiteOpenHelper {

    /**
     * Column names shared by the table DDL and the queries. A JSON key is stored only if it equals
     * one of these names exactly.
     */
    public static String TABLE_CATEGORY = "TABLE_CATEGORY";
    public static String CATEGORY_pc_no = "pc_no";
    public static String CATEGORY_NO = "no";
    public static String CATEGORY_parent_no = "parent_no";
    public static String CATEGORY_depth_hint = "depth_hint";
    public static String CATEGORY_type = "type";
    public static String CATEGORY_name = "name";
    public static String CATEGORY_ord = "ord";
    public static String CATEGORY_depth_path = "depth_path";
    public static String CATEGORY_adult = "adult";
    public static String CATEGORY_depth_type = "depth_type";
    public static String CATEGORY_use = "use";
    public static String CATEGORY_created_at = "created_at";
    public static String CATEGORY_updated_at = "updated_at";
    public static String CATEGORY_top_parent_name = "top_parent_name";

    public static String TABLE_SEARCH_NAME = "TABLE_ANI";
    public static String SEARCH_display_name = "display_name";

    static String dbName = "tbroad_category.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade, which drops both tables.
     */
    static Integer dbVersion = 2;

    Context context;

    public TbroadDB(Context context) {
        super(context, dbName, null, dbVersion);

        this.context = context;

    }

    /**
     * A LIMIT 0 query returns no rows, but its cursor still lists the table's columns, so
     * getColumnIndex yields -1 only for an absent column. Any query error, such as a missing
     * table, is reported as false.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {

        int res;

        try {
            Cursor c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            res = c.getColumnIndex(columnName);
            c.close();

        } catch (Exception e) {
            CustomLog.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
            return false;
        }

        return res != -1;

    }

    /**
     * Inserts one row per call. pc_no is the primary key, so a cv repeating a stored pc_no is not
     * inserted.
     */
    public void addCategoryItem(final Context context, final ContentValues cv) {

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_CATEGORY, null, cv);
    }

    /**
     * Keeps a key only when it is non-null, names an existing column and its string value is not
     * "null" in any letter case. All values go in as strings. Example:
     * {"pc_no":3,"name":"A","x":1,"adult":null} gives pc_no "3" and name "A". An exception returns
     * whatever was collected so far.
     */
    public ContentValues createCategoryItem(final JSONObject jsonObject) {

        final ContentValues cv = new ContentValues();

        try {

            final Iterator<String> keys = jsonObject.keys();
            // columnExists runs one query for each key of the object.
            SQLiteDatabase db = getReadableDatabase();
            while (keys.hasNext()) {

                final String key = keys.next();

                if(!jsonObject.isNull(key) && columnExists( db, TABLE_CATEGORY, key) ) {
                    if (!jsonObject.getString(key).equalsIgnoreCase("null"))
                        cv.put(key, jsonObject.getString(key));
                }

            }


        } catch (Exception e) {
            CustomLog.e(e);
        }

        return cv;

    }

    /**
     * One ContentValues object is reused, and each pass overwrites display_name before inserting.
     * If any element lacks "display_name", setTransactionSuccessful is skipped and endTransaction
     * rolls back every insert made in this call.
     */
    public void createSearchItem(Context context, JSONArray jsonArray) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();

        try{

            db.beginTransaction();

            for ( int i = 0; i < jsonArray.length(); i++ ) {

                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                cv.put(SEARCH_display_name, jsonObject.getString("display_name"));

                db.insert(TABLE_SEARCH_NAME, null, cv);
            }

            db.setTransactionSuccessful();

        } catch ( Exception e ) {
            CustomLog.e(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the top-level rows (parent_no 0) in ord order. In SQL, NULL != 'N' is not true, so
     * rows whose use is NULL are left out, as are rows with 'N'; a lowercase 'n' is kept.
     */
    public JSONArray mainCategory(Boolean isOnlyUser) {

        SQLiteDatabase db = getReadableDatabase();

        JSONArray items = new JSONArray();

        Cursor c = null;

        try {

            final String sql = "SELECT * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_parent_no
                    + " = 0 AND " + CATEGORY_use + " != 'N' " + " ORDER BY " + CATEGORY_ord + " ASC;";


            c = db.rawQuery(sql, null);

            CustomLog.i("SELECT * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_parent_no
                    + " = 0 AND " + CATEGORY_use + " != 'N' ORDER BY " + CATEGORY_ord + " ASC;");

            while (c.moveToNext()) {

                JSONObject dataObj = new JSONObject();

                for (int i = 0; i < c.getColumnCount(); i++) {


                    // NULL columns become "", so the later getString on the adult column does not
                    // fail for a NULL value.
                    final String filed = (c.isNull( i ) ? "" : c.getString( i ));

                    dataObj.put(c.getColumnName(i), filed);

                }

                if( isOnlyUser ) {

                    // Adult rows need the stored "adult" preference to equal Y. When it is unset,
                    // the default "y" keeps them.
                    if (dataObj.getString(CATEGORY_adult).equalsIgnoreCase("y")) {

                        String isCheckedAdult = new PrefUtil(context).getPrefDataString(UserData.adult, "y");

                        if (isCheckedAdult != null && isCheckedAdult.equalsIgnoreCase("Y")) {

                            items.put(dataObj);

                        }

                    } else {

                        items.put( dataObj );

                    }

                } else {

                    items.put( dataObj );

                }


            }

        } catch( Exception e) {

            if( CustomLog.isDebug )
                e.printStackTrace();

        }

        // The cursor is closed after the try; a failure partway through still returns the rows
        // gathered so far.
        if( c != null )
            c.close();

        return items;


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createCategoryTable(db);
        createSearchTable(db);
    }

    /**
     * Empties all local data by dropping both tables and recreating them empty through onCreate.
     */
    public void onDropTable() {

        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_NAME);

        onCreate(db);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_NAME);

        // Create tables again
        onCreate(db);

    }

    /**
     * Returns the rows whose parent_no equals the argument, ordered by ord. Adult filtering here
     * depends on whether a push_token preference is stored, not on a flag. Without one, every row
     * is returned.
     */
    public JSONArray subCategory(int depth) {

        SQLiteDatabase db = getReadableDatabase();
        JSONArray items = new JSONArray();
        Cursor c = null;
        try {

            final String sql = "SELECT * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_parent_no
                    + " = " + depth + " AND " + CATEGORY_use + " != 'N' ORDER BY " + CATEGORY_ord + " ASC;";


            c = db.rawQuery(sql, null);

            CustomLog.i("SELECT * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_parent_no
                    + " = " + depth + " AND " + CATEGORY_use + " != 'N' ORDER BY " + CATEGORY_ord + " ASC;");

            while (c.moveToNext()) {

                JSONObject dataObj = new JSONObject();

                for (int i = 0; i < c.getColumnCount(); i++) {

                    final String filed = (c.isNull( i ) ? "" : c.getString( i ));
                    dataObj.put(c.getColumnName(i), filed);

                }

                // The preferences are read again for every row of the cursor.
                final String push_token = new PrefUtil(context).getPrefDataString(UserData.push_token, null);

                if( push_token != null ) {

                    if (dataObj.getString(CATEGORY_adult).equalsIgnoreCase("y")) {

                        final String isCheckedAdult = new PrefUtil(context).getPrefDataString(UserData.adult, "y");

                        if (isCheckedAdult != null && isCheckedAdult.equalsIgnoreCase("Y")) {

                            items.put(dataObj);

                        }

                    } else {

                        items.put( dataObj );

                    }

                } else {

                    items.put( dataObj );

                }

            }

        } catch( Exception e) {

            if( CustomLog.isDebug )
                e.printStackTrace();

        }

        if( c != null )
            c.close();

        return items;
    }


    /**
     * pc_no is the primary key, so at most one row matches and the ORDER BY has no effect. With no
     * match, moveToNext returns false and getString throws; the exception is caught and an empty
     * object is returned.
     */
    public JSONObject topCategory(int pcNo) {

        SQLiteDatabase db = getReadableDatabase();
        JSONObject parentCategory = new JSONObject();
        Cursor c = null;
        try {

            final String sql = "SELECT * FROM " + TABLE_CATEGORY + " WHERE " + CATEGORY_pc_no
                    + " = " + pcNo + " ORDER BY " + CATEGORY_ord + " ASC;";


            c = db.rawQuery(sql, null);

            c.moveToNext();

            for (int i = 0; i < c.getColumnCount(); i++) {

                // Unlike the list queries, NULL columns are not turned into "". getString returns
                // null, and putting null into a JSONObject leaves that key out.
                parentCategory.put(c.getColumnName(i), c.getString(i));

            }

        } catch( Exception e) {

            if( CustomLog.isDebug )
                e.printStackTrace();

        }

        if( c != null )
            c.close();

        return parentCategory;
    }



    void createSearchTable(final SQLiteDatabase db) {

        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_NAME + "("
                + CATEGORY_NO + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SEARCH_display_name + " TEXT"
                + ");";

        db.execSQL(createTable);

    }

    /**
     * pc_no is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted without pc_no gets a generated
     * id. The category table has no "no" column, so createCategoryItem drops a "no" key.
     */
    void createCategoryTable(final SQLiteDatabase db) {

        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + "("
                + CATEGORY_pc_no + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CATEGORY_parent_no + " INTEGER,"
                + CATEGORY_depth_hint + " TEXT,"
                + CATEGORY_type + " TEXT,"
                + CATEGORY_name + " TEXT,"
                + CATEGORY_ord + " INTEGER,"
                + CATEGORY_depth_path + " TEXT,"
                + CATEGORY_adult + " TEXT,"
                + CATEGORY_depth_type + " TEXT,"
                + CATEGORY_use + " TEXT,"
                + CATEGORY_updated_at + " TEXT,"
                + CATEGORY_top_parent_name + " TEXT,"
                + CATEGORY_created_at + " TEXT"
                + ");";

        db.execSQL(createTable);



    }

}
