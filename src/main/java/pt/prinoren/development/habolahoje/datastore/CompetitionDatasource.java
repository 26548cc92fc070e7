/*
 * Stores and reads Competition records in the competitions table through an SQLiteDatabase
 * obtained from MyDatabaseHelper. Writes go through ContentValues, and reads go through
 * cursorToCompetition, which maps columns by position, so allColumns and the mapper must share one
 * order. Callers must call open before any read or write, because every method uses the handle it
 * sets, and they call close afterwards.
 */
package pt.prinoren.development.habolahoje.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pt.prinoren.development.habolahoje.data.Competition;

public class CompetitionDatasource {
    private SQLiteDatabase database;
    private MyDatabaseHelper dbHelper;
    /**
     * Index order read by cursorToCompetition: id, shortName, longName, imageURL, creationDate,
     * updateDate. This also matches the declared order of the competitions table.
     */
    private String[] allColumns = {MyDatabaseHelper.COMPETITIONS__ID,
            MyDatabaseHelper.COMPETITIONS_SHORTNAME,
            MyDatabaseHelper.COMPETITIONS_LONGNAME,
            MyDatabaseHelper.COMPETITIONS_IMAGEURL,
            MyDatabaseHelper.COMPETITIONS_CREATIONDATE,
            MyDatabaseHelper.COMPETITIONS_UPDATEDATE};

    /**
     * Only builds the helper; no database file is opened until open is called.
     */
    public CompetitionDatasource(Context context) {
        dbHelper = new MyDatabaseHelper(context);
    }

    /**
     * The first getWritableDatabase call may create or upgrade the schema, which runs
     * MyDatabaseHelper.onCreate or onUpgrade and resets the stored timestamps.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the competition and returns it as re-read from the table. If the _id is already
     * stored, SQLiteDatabase.insert reports the conflict by returning -1 instead of throwing. The
     * stored row is then left unchanged, so the re-read returns that existing row rather than the
     * argument's values.
     */
    public Competition createCompetition(Competition competition) {
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.COMPETITIONS__ID, competition._id);
        values.put(MyDatabaseHelper.COMPETITIONS_SHORTNAME, competition.shortName);
        values.put(MyDatabaseHelper.COMPETITIONS_LONGNAME, competition.longName);
        values.put(MyDatabaseHelper.COMPETITIONS_IMAGEURL, competition.imageURL);
        values.put(MyDatabaseHelper.COMPETITIONS_CREATIONDATE, competition.creationDate);
        values.put(MyDatabaseHelper.COMPETITIONS_UPDATEDATE, competition.updateDate);
        database.insert(MyDatabaseHelper.TABLE_COMPETITIONS, null, values);
        // The re-read by _id returns the values as SQLite stored them, through the same mapper
        // that getAllCompetitions uses.
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_COMPETITIONS, allColumns, MyDatabaseHelper.COMPETITIONS__ID + " = ?",
                new String[]{String.valueOf(competition._id)}, null, null, null);
        cursor.moveToFirst();
        Competition newCompetition = cursorToCompetition(cursor);
        cursor.close();
        return newCompetition;
    }

    /**
     * Reads by position from 0 to 5, so the cursor must come from a query using allColumns and
     * must sit on a valid row. On an empty result getString throws.
     */
    private Competition cursorToCompetition(Cursor cursor) {
        Competition competition = new Competition();
        competition._id = cursor.getString(0);
        competition.shortName = cursor.getString(1);
        competition.longName = cursor.getString(2);
        competition.imageURL = cursor.getString(3);
        competition.creationDate = cursor.getString(4);
        competition.updateDate = cursor.getString(5);
        return competition;
    }

    /**
     * Deletes by _id only. An id that is not stored removes nothing and does not throw.
     */
    public void deleteCompetition(Competition competition) {
        String id = competition._id;
        database.delete(MyDatabaseHelper.TABLE_COMPETITIONS, MyDatabaseHelper.COMPETITIONS__ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Has no ORDER BY, so the list follows whatever order SQLite returns. An empty table gives an
     * empty list, because isAfterLast is already true after moveToFirst.
     */
    public List<Competition> getAllCompetitions() {
        List<Competition> competitions = new ArrayList<Competition>();
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_COMPETITIONS, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Competition competition = cursorToCompetition(cursor);
            competitions.add(competition);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return competitions;
    }

    /**
     * Expects the id to exist; a missing id makes cursorToCompetition read an empty cursor and
     * throw.
     */
    public Competition getCompetitionById(String id) {
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_COMPETITIONS, allColumns, MyDatabaseHelper.COMPETITIONS__ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        // The try/finally closes the cursor even when cursorToCompetition throws on an empty
        // result.
        try {
            return cursorToCompetition(cursor);
        } finally {
            cursor.close();
        }
    }
}
