/*
 * Defines the SQLite schema for the tvs, competitions and games tables and creates it through
 * SQLiteOpenHelper, and every datasource builds its queries from the table and column constants
 * declared here. onCreate and onUpgrade also set four timestamp preferences to "0", so the stored
 * timestamps are reset together with the tables. An upgrade discards all rows rather than
 * migrating them.
 */
package pt.prinoren.development.habolahoje.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import pt.prinoren.development.habolahoje.utils.Settings;

public class MyDatabaseHelper extends SQLiteOpenHelper  {

    private static final String DATABASE_NAME = "ha_bola_hoje.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened. Going from 13 to 14, for example, drops all three tables with their rows,
     * recreates them empty and resets the timestamps.
     */
    private static final int DATABASE_VERSION = 13;

    public static final String TABLE_TVS = "tvs";
    /**
     * The _id, shortName, longName and imageURL column names repeat across the tables, which is
     * why the joins in GameRowDatasource qualify each column with its table.
     */
    public static final String TVS__ID = "_id";
    public static final String TVS_SHORTNAME = "shortName";
    public static final String TVS_LONGNAME = "longName";
    public static final String TVS_IMAGEURL = "imageURL";
    public static final String TVS_CREATIONDATE = "creationDate";
    public static final String TVS_UPDATEDATE = "updateDate";

    public static final String TABLE_COMPETITIONS = "competitions";
    public static final String COMPETITIONS__ID = "_id";
    public static final String COMPETITIONS_SHORTNAME = "shortName";
    public static final String COMPETITIONS_LONGNAME = "longName";
    public static final String COMPETITIONS_IMAGEURL = "imageURL";
    public static final String COMPETITIONS_CREATIONDATE = "creationDate";
    public static final String COMPETITIONS_UPDATEDATE = "updateDate";

    public static final String TABLE_GAMES = "games";
    public static final String GAMES__ID = "_id";
    public static final String GAMES_DATE_DAY = "date_day";
    public static final String GAMES_DATE_MONTH = "date_month";
    public static final String GAMES_DATE_YEAR = "date_year";
    public static final String GAMES_HOUR = "hour";
    public static final String GAMES_HOMETEAM = "homeTeam";
    public static final String GAMES_AWAYTEAM = "awayTeam";
    public static final String GAMES_CREATIONDATE = "creationDate";
    public static final String GAMES_UPDATEDATE = "updateDate";
    public static final String GAMES_HOMETEAMID = "homeTeamId";
    public static final String GAMES_AWAYTEAMID = "awayTeamId";
    public static final String GAMES_TVID = "tvId";
    public static final String GAMES_COMPETITIONID = "competitionId";

    // Database creation SQL statement
    private static final String DATABASE_TVS_CREATE = "create table "
            + TABLE_TVS + " ("
            + TVS__ID + " text primary key,"
            + TVS_LONGNAME + " text,"
            + TVS_IMAGEURL + " text,"
            + TVS_CREATIONDATE + " text,"
            + TVS_UPDATEDATE + " text,"
            + TVS_SHORTNAME + " text"
            + ");";

    /**
     * Declared column order matches CompetitionDatasource.allColumns: id, shortName, longName,
     * imageURL, creationDate, updateDate.
     */
    private static final String DATABASE_COMPETITIONS_CREATE = "create table "
            + TABLE_COMPETITIONS + " ("
            + COMPETITIONS__ID + " text primary key,"
            + COMPETITIONS_SHORTNAME + " text,"
            + COMPETITIONS_LONGNAME + " text,"
            + COMPETITIONS_IMAGEURL + " text,"
            + COMPETITIONS_CREATIONDATE + " text,"
            + COMPETITIONS_UPDATEDATE + " text"
            + ");";

    /**
     * The declared order matches GamesDatasource.allColumns. getAllGames selects * and reads by
     * position, so reordering or inserting a column here shifts every index cursorToGame reads.
     * The date is kept as three integer columns.
     */
    private static final String DATABASE_GAMES_CREATE = "create table "
            + TABLE_GAMES + " ("
            + GAMES__ID + " text primary key,"
            + GAMES_DATE_DAY + " integer,"
            + GAMES_DATE_MONTH + " integer,"
            + GAMES_DATE_YEAR + " integer,"
            + GAMES_HOUR + " text,"
            + GAMES_HOMETEAM + " text,"
            + GAMES_AWAYTEAM + " text,"
            + GAMES_CREATIONDATE + " text,"
            + GAMES_UPDATEDATE + " text,"
            + GAMES_HOMETEAMID + " text,"
            + GAMES_AWAYTEAMID + " text,"
            + GAMES_TVID + " text,"
            + GAMES_COMPETITIONID + " text"
            + ");";

    /**
     * Kept only so that clearSettings can reach SharedPreferences.
     */
    private Context context;

    /**
     * Opens no file here; SQLiteOpenHelper opens or creates it on the first getWritableDatabase
     * call.
     */
    public MyDatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = ctx;
    }

    /**
     * Runs when the database has no schema yet. It resets the timestamps first and then creates
     * the three tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Reset the stored sync timestamps
        clearSettings();
        // Each table gets its own execSQL call, because execSQL runs a single statement.
        db.execSQL(DATABASE_TVS_CREATE);
        db.execSQL(DATABASE_COMPETITIONS_CREATE);
        db.execSQL(DATABASE_GAMES_CREATE);
    }

    /**
     * Any upgrade, whatever the old version, discards all data: there is no per-version migration,
     * and onCreate rebuilds the empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MyDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Resets the timestamps before the drop, so they cannot outlive the rows being removed.
        clearSettings();
        // IF EXISTS lets the drop succeed even if a table is missing, so the rebuild still reaches
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAMES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPETITIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TVS);
        onCreate(db);
    }

    /**
     * Uses the same keys that the sync code reads; commit() writes each one before it returns.
     */
    private void clearSettings() {
        SharedPreferences prefs = this.context.getSharedPreferences("pt.prinoren.development.habolahoje", Context.MODE_PRIVATE);
        // Each key gets its own edit, committed before the next, in the private preferences file
        // named by the package string.
        prefs.edit().putString(Settings.COMPETITION_SHARED_PREFERENCES_KEY, "0").commit();
        prefs.edit().putString(Settings.TV_SHARED_PREFERENCES_KEY, "0").commit();
        prefs.edit().putString(Settings.DELETED_GAMES_SHARED_PREFERENCES_KEY, "0").commit();
        prefs.edit().putString(Settings.GAME_SHARED_PREFERENCES_KEY, "0").commit();
    }
}
