/*
 * Builds display rows for games by joining the games table with the competitions and TV tables in
 * hand-written SQL, then maps each result row into a GameRow. Every query selects the same
 * fourteen columns in the same order, so the single mapper cursorToGameRow reads all of them by
 * position. Because both joins are INNER, a game whose competitionId or tvId has no matching row
 * never appears in any result. open must run before any query, since the queries use the database
 * handle it sets, and close releases the helper.
 */
package pt.prinoren.development.habolahoje.datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pt.prinoren.development.habolahoje.data.Date;
import pt.prinoren.development.habolahoje.data.GameRow;

public class GameRowDatasource {
    /**
     * Set by open and null until then, so every query method needs open to have run first.
     */
    private SQLiteDatabase database;
    /**
     * Each datasource owns its own helper; close on the helper also closes the database opened
     * through it.
     */
    private MyDatabaseHelper dbHelper;

    public GameRowDatasource(Context context) {
        dbHelper = new MyDatabaseHelper(context);
    }

    private static final String TAG = GameRowDatasource.class.getSimpleName();

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the games whose month is currentMonth or the month after, sorted by year, month, day
     * and then hour. The wrap from 12 back to 1 assumes month numbers from 1 to 12, matching the
     * date_month values stored by GamesDatasource.
     */
    public List<GameRow> getAll(int currentMonth) {
        List<GameRow> gameRows = new ArrayList<GameRow>();
        // December wraps to January: currentMonth 12 gives nextMonth 1, while 5 gives 6.
        int nextMonth = currentMonth == 12 ? 1 : currentMonth + 1;
        // Every column is qualified with its table because _id and longName exist in more than one
        // joined table, and unqualified names would be ambiguous. The filter compares the month
        // number alone, not the year. With currentMonth 12, games stored in month 12 or month 1 of
        // any year match, and sorting by year first puts the December games ahead of the following
        // January ones. The hour column is text, so games on the same day sort by text comparison
        // of their hour.
        String MY_QUERY = "SELECT " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAM + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAM + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + "," +
                            MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID + "," +
                            MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_SHORTNAME + "," +
                            MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_LONGNAME + "," +
                            MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_IMAGEURL + "," +
                            MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS_LONGNAME +
                " FROM " + MyDatabaseHelper.TABLE_GAMES +
                " INNER JOIN " + MyDatabaseHelper.TABLE_COMPETITIONS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_COMPETITIONID + " = " + MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID +
                " INNER JOIN " + MyDatabaseHelper.TABLE_TVS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_TVID + " = " + MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS__ID +
                " WHERE " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "=" + currentMonth +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "=" + nextMonth +
                " ORDER BY " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                            MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + ";";

        // No bind arguments are passed, because the only variable parts are the two int months
        // written straight into the SQL.
        Cursor cursor = database.rawQuery(MY_QUERY,null);
        // On an empty result, isAfterLast is already true, so the loop never runs and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GameRow game = cursorToGameRow(cursor);
            gameRows.add(game);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return gameRows;
    }

    /**
     * Reads by position, so indices 0 to 13 must follow the SELECT list shared by every query in
     * this class. Moving a column there without changing the indices here would silently swap
     * fields, because getString does not check names. The cursor must be on a valid row. The three
     * date parts are read as ints and the rest as strings, with index 9 the competition _id and
     * index 13 the TV longName.
     */
    private GameRow cursorToGameRow(Cursor cursor) {
        GameRow gameRow = new GameRow();
        gameRow.gameId = cursor.getString(0);
        gameRow.homeTeam = cursor.getString(1);
        gameRow.awayTeam = cursor.getString(2);

        // Each row gets its own new Date, so rows never share a date object.
        gameRow.date = new Date();
        gameRow.date.day = cursor.getInt(3);
        gameRow.date.month = cursor.getInt(4);
        gameRow.date.year = cursor.getInt(5);
        gameRow.hour = cursor.getString(6);
        gameRow.homeTeamId = cursor.getString(7);
        gameRow.awayTeamId = cursor.getString(8);

        gameRow.competitionId = cursor.getString(9);
        gameRow.competitionShortName = cursor.getString(10);
        gameRow.competitionLongName = cursor.getString(11);
        gameRow.competitionImageURL = cursor.getString(12);
        gameRow.TVLongName = cursor.getString(13);
        return gameRow;
    }

    /**
     * Returns the joined row for one game id, passed as a bind argument. The cursor must land on a
     * row: an unknown id leaves it empty, and so does a game whose competition or TV is missing,
     * because the inner joins drop it. In either case cursorToGameRow throws instead of returning
     * null.
     */
    public GameRow get(String gameId) {
        String MY_QUERY = "SELECT " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAM + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAM + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_SHORTNAME + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_LONGNAME + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_IMAGEURL + "," +
                MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS_LONGNAME +
                " FROM " + MyDatabaseHelper.TABLE_GAMES +
                " INNER JOIN " + MyDatabaseHelper.TABLE_COMPETITIONS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_COMPETITIONID + " = " + MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID +
                " INNER JOIN " + MyDatabaseHelper.TABLE_TVS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_TVID + " = " + MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS__ID +
                " WHERE " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + " = ?" +
                           " ORDER BY " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                           MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                           MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                           MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + ";";


        // String.valueOf turns a null gameId into the text "null", which then matches no stored id
        // and leads to the empty-cursor case.
        Cursor cursor = database.rawQuery(MY_QUERY, new String[]{String.valueOf(gameId)});
        cursor.moveToFirst();
        GameRow gameRow = cursorToGameRow(cursor);
        // make sure to close the cursor
        cursor.close();
        return gameRow;
    }

    /**
     * Lists every other game that shares a team or the competition with gameRow, with no date
     * limit, in the same year, month, day and hour order as getAll. The != condition keeps the
     * game itself out of its own related list. Each team is checked in both the home and away
     * columns, because a team can appear in either role.
     */
    public List<GameRow> getRelated(GameRow gameRow) {
        List<GameRow> gameRows = new ArrayList<GameRow>();
        String MY_QUERY = "SELECT " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAM + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAM + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_SHORTNAME + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_LONGNAME + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_IMAGEURL + "," +
                MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS_LONGNAME +
                " FROM " + MyDatabaseHelper.TABLE_GAMES +
                " INNER JOIN " + MyDatabaseHelper.TABLE_COMPETITIONS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_COMPETITIONID + " = " + MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID +
                " INNER JOIN " + MyDatabaseHelper.TABLE_TVS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_TVID + " = " + MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS__ID +
                " WHERE " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + " != ?" +
                " and (" + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID + " = ?" +
                ")" +
                " ORDER BY " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + ";";
        // The arguments follow the placeholder order: gameId for the != test, then homeTeamId for
        // the home and away columns, then awayTeamId for the same two, then competitionId. For a
        // game A vs B, a game B vs C matches because its home column equals the away team B, which
        // is the third argument. A game D vs E in the same competition matches only through the
        // last one.
        String[] args = {String.valueOf(gameRow.gameId), String.valueOf(gameRow.homeTeamId),
                String.valueOf(gameRow.homeTeamId), String.valueOf(gameRow.awayTeamId),
                String.valueOf(gameRow.awayTeamId), String.valueOf(gameRow.competitionId)};

        // The six placeholders are bound in order, so the args array must keep exactly six entries
        // in the order above.
        Cursor cursor = database.rawQuery(MY_QUERY, args);
        // An empty result leaves isAfterLast true, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GameRow game = cursorToGameRow(cursor);
            gameRows.add(game);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return gameRows;
    }

    /**
     * Same as getRelated(GameRow), with getAll's two-month window added. The month test is in
     * parentheses so that its or does not bind with the and clauses. Without them, "month=5 or
     * month=6 and ..." would return every month-5 game whatever its teams.
     */
    public List<GameRow> getRelated(GameRow gameRow, int currentMonth) {
        List<GameRow> gameRows = new ArrayList<GameRow>();
        // The same wrap as in getAll: 12 is followed by 1, and any other month by month + 1.
        int nextMonth = currentMonth == 12 ? 1 : currentMonth + 1;
        String MY_QUERY = "SELECT " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAM + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAM + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_SHORTNAME + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_LONGNAME + "," +
                MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS_IMAGEURL + "," +
                MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS_LONGNAME +
                " FROM " + MyDatabaseHelper.TABLE_GAMES +
                " INNER JOIN " + MyDatabaseHelper.TABLE_COMPETITIONS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_COMPETITIONID + " = " + MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID +
                " INNER JOIN " + MyDatabaseHelper.TABLE_TVS + " ON " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_TVID + " = " + MyDatabaseHelper.TABLE_TVS + "." + MyDatabaseHelper.TVS__ID +
                " WHERE (" + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "=" + currentMonth +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "=" + nextMonth + ")" +
                " and " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES__ID + " != ?" +
                " and (" + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOMETEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_AWAYTEAMID + " = ?" +
                " or " + MyDatabaseHelper.TABLE_COMPETITIONS + "." + MyDatabaseHelper.COMPETITIONS__ID + " = ?" +
                ")" +
                " ORDER BY " + MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_YEAR + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_MONTH + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_DATE_DAY + "," +
                MyDatabaseHelper.TABLE_GAMES + "." + MyDatabaseHelper.GAMES_HOUR + ";";
        // The months are written into the SQL, not bound, so the six arguments and their order are
        // the same as in the overload without a month.
        String[] args = {String.valueOf(gameRow.gameId), String.valueOf(gameRow.homeTeamId),
                String.valueOf(gameRow.homeTeamId), String.valueOf(gameRow.awayTeamId),
                String.valueOf(gameRow.awayTeamId), String.valueOf(gameRow.competitionId)};

        Cursor cursor = database.rawQuery(MY_QUERY, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GameRow game = cursorToGameRow(cursor);
            gameRows.add(game);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return gameRows;
    }

}
