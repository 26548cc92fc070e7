/*
 * Stores and reads TV records in the tvs table through an SQLiteDatabase obtained from
 * MyDatabaseHelper. createTV inserts through ContentValues and re-reads the row, and every read
 * maps columns by position through cursorToTV using allColumns. open must run before any other
 * method, since each one uses the handle it sets, and close releases the helper.
 */
package pt.prinoren.development.habolahoje.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pt.prinoren.development.habolahoje.data.TV;

public class TVsDatasource {
    private SQLiteDatabase database;
    private MyDatabaseHelper dbHelper;
    /**
     * Index order used by cursorToTV: id, longName, imageURL, creationDate, updateDate,
     * shortName.
     */
    private String[] allColumns = {MyDatabaseHelper.TVS__ID,
            MyDatabaseHelper.TVS_LONGNAME,
            MyDatabaseHelper.TVS_IMAGEURL,
            MyDatabaseHelper.TVS_CREATIONDATE,
            MyDatabaseHelper.TVS_UPDATEDATE,
            MyDatabaseHelper.TVS_SHORTNAME};

    /**
     * Only builds the helper; nothing is opened until open is called.
     */
    public TVsDatasource(Context context) {
        dbHelper = new MyDatabaseHelper(context);
    }

    private static final String TAG = TVsDatasource.class.getSimpleName();

    /**
     * The first call may run MyDatabaseHelper.onCreate or onUpgrade before the handle is returned.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the TV and returns it as re-read from the table. If the _id is already stored,
     * SQLiteDatabase.insert returns -1 without throwing and leaves the row, so the re-read returns
     * the existing values, not the argument's.
     */
    public TV createTV(TV tv) {
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.TVS__ID, tv._id);
        values.put(MyDatabaseHelper.TVS_LONGNAME, tv.longName);
        values.put(MyDatabaseHelper.TVS_IMAGEURL, tv.imageURL);
        values.put(MyDatabaseHelper.TVS_CREATIONDATE, tv.creationDate);
        values.put(MyDatabaseHelper.TVS_UPDATEDATE, tv.updateDate);
        values.put(MyDatabaseHelper.TVS_SHORTNAME, tv.shortName);
        database.insert(MyDatabaseHelper.TABLE_TVS, null, values);
        // Re-reading by _id uses allColumns, so the returned TV comes through the same mapper as
        // getAllTVs.
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_TVS, allColumns, MyDatabaseHelper.TVS__ID + " = ?",
                new String[]{String.valueOf(tv._id)}, null, null, null);
        cursor.moveToFirst();
        TV newTV = cursorToTV(cursor);
        cursor.close();
        return newTV;
    }

    /**
     * Indices follow allColumns, whose order differs from the competitions table: longName is at 1
     * and shortName is last, at 5. The cursor must be on a valid row, or getString throws.
     */
    private TV cursorToTV(Cursor cursor) {
        TV tv = new TV();
        tv._id = cursor.getString(0);
        tv.longName = cursor.getString(1);
        tv.imageURL = cursor.getString(2);
        tv.creationDate = cursor.getString(3);
        tv.updateDate = cursor.getString(4);
        tv.shortName = cursor.getString(5);
        return tv;
    }

    /**
     * Deletes by _id alone. An id that is not stored removes nothing and does not throw.
     */
    public void deleteTV(TV tv) {
        String id = tv._id;
        database.delete(MyDatabaseHelper.TABLE_TVS, MyDatabaseHelper.TVS__ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Has no ORDER BY, so the order is whatever SQLite returns. An empty table gives an empty
     * list, because isAfterLast is true right after moveToFirst.
     */
    public List<TV> getAllTVs() {
        List<TV> TVs = new ArrayList<TV>();
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_TVS, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TV tv = cursorToTV(cursor);
            TVs.add(tv);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return TVs;
    }

    /**
     * A missing id makes cursorToTV throw.
     */
    public TV getTVById(String id) {
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_TVS, allColumns, MyDatabaseHelper.TVS__ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        // The try/finally closes the cursor even when cursorToTV throws on an empty result.
        try {
            return cursorToTV(cursor);
        } finally {
            cursor.close();
        }
    }

}
