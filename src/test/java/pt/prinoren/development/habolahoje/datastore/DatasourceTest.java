/*
 * Checks the game-row queries and the schema upgrade on the Robolectric database. setUp stores
 * competitions c1 and c2 and TV t1 through their datasources. games() stores games from
 * space-separated specs in one open session, each at 20:00 with team ids equal to team names.
 * Tests then read through GameRowDatasource, and the upgrade test also edits preferences and the
 * database version directly.
 */
package pt.prinoren.development.habolahoje.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.prinoren.development.habolahoje.data.Competition;
import pt.prinoren.development.habolahoje.data.Date;
import pt.prinoren.development.habolahoje.data.Game;
import pt.prinoren.development.habolahoje.data.GameRow;
import pt.prinoren.development.habolahoje.data.TV;

@RunWith(RobolectricTestRunner.class)
public class DatasourceTest {
    private Context context;
    private GameRowDatasource rows;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CompetitionDatasource competitions = new CompetitionDatasource(context);
        competitions.open();
        for (String id : new String[]{"c1", "c2"}) {
            Competition c = new Competition();
            c._id = id;
            c.shortName = id.toUpperCase();
            c.longName = "Competition " + id;
            competitions.createCompetition(c);
        }
        competitions.close();
        TVsDatasource tvs = new TVsDatasource(context);
        tvs.open();
        TV tv = new TV();
        tv._id = "t1";
        tv.longName = "Sport TV";
        tvs.createTV(tv);
        tvs.close();
        // Each test opens and closes it around its own queries.
        rows = new GameRowDatasource(context);
    }

    private void games(String... specs) {
        GamesDatasource games = new GamesDatasource(context);
        games.open();
        for (String spec : specs) {
            // id day month year home away competition tv
            String[] f = spec.split(" ");
            Game g = new Game();
            g._id = f[0];
            g.date = new Date();
            g.date.day = Integer.parseInt(f[1]);
            g.date.month = Integer.parseInt(f[2]);
            g.date.year = Integer.parseInt(f[3]);
            g.hour = "20:00";
            g.homeTeamId = f[4];
            g.homeTeam = f[4];
            g.awayTeamId = f[5];
            g.awayTeam = f[5];
            g.competitionId = f[6];
            g.tvId = f[7];
            games.createGame(g);
        }
        games.close();
    }

    /**
     * Reduces rows to their game ids so order and membership compare as plain lists.
     */
    private static List<String> ids(List<GameRow> gameRows) {
        List<String> ids = new ArrayList<String>();
        for (GameRow row : gameRows) {
            ids.add(row.gameId);
        }
        return ids;
    }

    @Test
    public void getAllKeepsThisAndNextMonthWithCompetitionAndTV() {
        // getAll(12) keeps December and the following January across the year end, and drops
        // November and February. nocomp and notv point at a competition and a TV that were never
        // stored, so no row is built for them.
        games("jan 3 1 2027 a b c1 t1", "dec 20 12 2026 a b c1 t1", "feb 1 2 2027 a b c1 t1",
                "nov 30 11 2026 a b c1 t1", "nocomp 21 12 2026 a b cX t1", "notv 22 12 2026 a b c1 tX");
        rows.open();
        List<GameRow> december = rows.getAll(12);
        List<GameRow> november = rows.getAll(11);
        rows.close();

        assertEquals(List.of("dec", "jan"), ids(december));
        assertEquals("Competition c1", december.get(0).competitionLongName);
        assertEquals("Sport TV", december.get(0).TVLongName);
        // For month 11 the window is November and December, in date order.
        assertEquals(List.of("nov", "dec"), ids(november));
    }

    @Test
    public void getRelatedFindsSharedTeamsOrCompetitionButNotTheGameItself() {
        // self is a vs b in c1 in May. The four other May games share a team on either side,
        // sameComp shares only the competition in June, other shares nothing, and lateMonth
        // matches fully but falls in July, outside May and June.
        games("self 10 5 2026 a b c1 t1", "homeAsHome 11 5 2026 a x c2 t1", "homeAsAway 12 5 2026 x a c2 t1",
                "awayAsHome 13 5 2026 b x c2 t1", "awayAsAway 14 5 2026 x b c2 t1", "sameComp 15 6 2026 x y c1 t1",
                "other 16 5 2026 x y c2 t1", "lateMonth 17 7 2026 a b c1 t1");
        rows.open();
        List<GameRow> related = rows.getRelated(rows.get("self"), 5);
        rows.close();

        // Results come in date order, and self is left out although it matches on every field.
        assertEquals(List.of("homeAsHome", "homeAsAway", "awayAsHome", "awayAsAway", "sameComp"), ids(related));
    }

    @Test
    public void upgradeEmptiesTablesAndResetsTimestamps() {
        games("g 1 5 2026 a b c1 t1");
        SharedPreferences prefs = context.getSharedPreferences("pt.prinoren.development.habolahoje", Context.MODE_PRIVATE);
        String[] keys = {"competitionTimestamp", "tvTimestamp", "deletedgameTimestamp", "gameTimestamp"};
        for (String key : keys) {
            // commit writes synchronously, so the values are saved before the version change.
            prefs.edit().putString(key, "123").commit();
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ha_bola_hoje.db").getPath(), null, 0);
        // Setting the stored user version to 12 makes the next datasource open see a version
        // unlike the helper's and run its version change.
        db.setVersion(12);
        db.close();

        GamesDatasource games = new GamesDatasource(context);
        games.open();
        assertTrue(games.getAllGames().isEmpty());
        games.close();
        CompetitionDatasource competitions = new CompetitionDatasource(context);
        competitions.open();
        assertTrue(competitions.getAllCompetitions().isEmpty());
        competitions.close();
        for (String key : keys) {
            // The version change resets every timestamp to 0 as well as emptying the tables.
            assertEquals("0", prefs.getString(key, null));
        }
    }
}
