/*
 * Stores and reads Game records in the games table, one row per game, with the date split into
 * day, month and year integer columns. createGame writes a row and reads it back through
 * cursorToGame, which maps by column position, so allColumns and the mapper must agree on one
 * order. open must run before any other call, because every method uses the database handle it
 * sets, and close releases the helper.
 */
package pt.prinoren.development.habolahoje.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pt.prinoren.development.habolahoje.data.Date;
import pt.prinoren.development.habolahoje.data.Game;

public class GamesDatasource {
    private SQLiteDatabase database;
    private MyDatabaseHelper dbHelper;
    /**
     * This order is the contract with cursorToGame's indices. It also matches the games table's
     * declared column order, which getAllGames relies on when it selects *.
     */
    private String[] allColumns = {MyDatabaseHelper.GAMES__ID,
            MyDatabaseHelper.GAMES_DATE_DAY,
            MyDatabaseHelper.GAMES_DATE_MONTH,
            MyDatabaseHelper.GAMES_DATE_YEAR,
            MyDatabaseHelper.GAMES_HOUR,
            MyDatabaseHelper.GAMES_HOMETEAM,
            MyDatabaseHelper.GAMES_AWAYTEAM,
            MyDatabaseHelper.GAMES_CREATIONDATE,
            MyDatabaseHelper.GAMES_UPDATEDATE,
            MyDatabaseHelper.GAMES_HOMETEAMID,
            MyDatabaseHelper.GAMES_AWAYTEAMID,
            MyDatabaseHelper.GAMES_TVID,
            MyDatabaseHelper.GAMES_COMPETITIONID};

    public GamesDatasource(Context context) {
        dbHelper = new MyDatabaseHelper(context);
    }

    private static final String TAG = GamesDatasource.class.getSimpleName();

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * game.date must be non-null, because its three parts are read directly. If the _id is already
     * stored, SQLiteDatabase.insert returns -1 rather than throwing and leaves the stored row, so
     * the re-read returns that existing row, not the argument.
     */
    public Game createGame(Game game) {
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.GAMES__ID, game._id);
        // The date goes into three integer columns, which is what lets GameRowDatasource filter
        // and sort by month and day in SQL.
        values.put(MyDatabaseHelper.GAMES_DATE_DAY, game.date.day);
        values.put(MyDatabaseHelper.GAMES_DATE_MONTH, game.date.month);
        values.put(MyDatabaseHelper.GAMES_DATE_YEAR, game.date.year);
        values.put(MyDatabaseHelper.GAMES_HOUR, game.hour);
        values.put(MyDatabaseHelper.GAMES_HOMETEAM, game.homeTeam);
        values.put(MyDatabaseHelper.GAMES_AWAYTEAM, game.awayTeam);
        values.put(MyDatabaseHelper.GAMES_CREATIONDATE, game.creationDate);
        values.put(MyDatabaseHelper.GAMES_UPDATEDATE, game.updateDate);
        values.put(MyDatabaseHelper.GAMES_HOMETEAMID, game.homeTeamId);
        values.put(MyDatabaseHelper.GAMES_AWAYTEAMID, game.awayTeamId);
        values.put(MyDatabaseHelper.GAMES_TVID, game.tvId);
        values.put(MyDatabaseHelper.GAMES_COMPETITIONID, game.competitionId);

        database.insert(MyDatabaseHelper.TABLE_GAMES, null, values);
        // Reading back by _id returns the values as SQLite stored them, with the date parts coming
        // back through getInt.
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_GAMES, allColumns, MyDatabaseHelper.GAMES__ID + " = ?",
                new String[]{String.valueOf(game._id)}, null, null, null);
        cursor.moveToFirst();
        Game newGame = cursorToGame(cursor);
        cursor.close();
        return newGame;
    }

    /**
     * Indices 0 to 12 follow allColumns. The cursor must be on a valid row, or getString and
     * getInt throw.
     */
    private Game cursorToGame(Cursor cursor) {
        Game game = new Game();
        game._id = cursor.getString(0);
        game.date = new Date();
        game.date.day = cursor.getInt(1);
        game.date.month = cursor.getInt(2);
        game.date.year = cursor.getInt(3);
        game.hour = cursor.getString(4);
        game.homeTeam = cursor.getString(5);
        game.awayTeam = cursor.getString(6);
        game.creationDate = cursor.getString(7);
        game.updateDate = cursor.getString(8);
        game.homeTeamId = cursor.getString(9);
        game.awayTeamId = cursor.getString(10);
        game.tvId = cursor.getString(11);
        game.competitionId = cursor.getString(12);
        return game;
    }

    /**
     * Delegates to the id overload, so both paths delete by _id alone.
     */
    public void deleteGame(Game game) {
        deleteGame(game._id);
    }

    /**
     * An id that is not stored removes nothing and does not throw.
     */
    public void deleteGame(String id) {
        database.delete(MyDatabaseHelper.TABLE_GAMES, MyDatabaseHelper.GAMES__ID + " = ?", new String[]{String.valueOf(id)});
    }

    public List<Game> getAllGames() {
        List<Game> games = new ArrayList<Game>();
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_GAMES, allColumns, null, null, null, null, null);
        cursor.close();
        // select * returns columns in the table's declared order, which is the same as allColumns,
        // so cursorToGame's indices still line up. Reordering or adding a column in the games
        // create statement would shift every index read here.
        cursor = database.rawQuery("select * from games",null);
        // An empty table leaves isAfterLast true, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Game game = cursorToGame(cursor);
            games.add(game);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return games;
    }

    /**
     * An unknown id leaves the cursor empty, so cursorToGame throws instead of returning null. The
     * finally block still closes the cursor.
     */
    public Game getGameById(String id) {
        Cursor cursor = database.query(MyDatabaseHelper.TABLE_GAMES, allColumns, MyDatabaseHelper.GAMES__ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        try {
            return cursorToGame(cursor);
        } finally {
            cursor.close();
        }
    }
}
