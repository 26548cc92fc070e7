/*
 * Drives MainActivity end to end against a Python server from stubs/ on a free loopback port,
 * fixed for the whole class; the server serves a data.json that each test writes. Helpers build
 * the JSON for competitions, TVs, games and deleted games. start() builds the activity and blocks
 * until its sync and the UI callbacks are done. The assert helpers read the list rows, the four
 * step indicators and the stored timestamps. Tests cover sync with updates and deletions, failed
 * syncs, row display and image loading, and the detail screen with Back.
 */
package pt.prinoren.development.habolahoje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pt.prinoren.development.habolahoje.data.GameRow;

/**
 * Each job through MainActivity, syncing from the stand-in server in stubs/ on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int PORT = freePort();
    private static final String OLD = "2026-01-01T00:00:00.000Z";
    private static final String NEW = "2026-02-01T00:00:00.000Z";
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Day 10 exists in every month, so this date is always valid and always falls in next month,
     * inside the list's window.
     */
    private static final LocalDate NEXT_MONTH = TODAY.plusMonths(1).withDayOfMonth(10);

    static {
        // Set in a static block so it is in place before any activity starts a sync.
        System.setProperty("habolahoje.server", "http://127.0.0.1:" + PORT + "/footballevents/");
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each argument is either a comma-joined list of JSON objects or an empty string, which yields
     * an empty array.
     */
    private void writeData(String competitions, String tvs, String games, String deletedGames) throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("data.json"), "{\"competitions\": [" + competitions
                + "], \"tvs\": [" + tvs + "], \"games\": [" + games + "], \"deletedgames\": [" + deletedGames + "]}");
    }

    private void startServer() throws Exception {
        Files.copy(new File("stubs/competition.png").toPath(), folder.getRoot().toPath().resolve("logo.png"),
                StandardCopyOption.REPLACE_EXISTING);
        // The server gets the file's path, not its content; the first test rewrites the file
        // without restarting the server and expects the new data on the next sync.
        server = new ProcessBuilder("python3", "stubs/footballevents_server.py",
                new File(folder.getRoot(), "data.json").getPath(), String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect up to 100 times, 100 ms apart (about ten seconds), and returns once the
        // port accepts a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // Waiting for exit frees the port before the next test's server binds the same one.
            server.destroy();
            server.waitFor();
        }
    }

    private static String competition(String id, String longName, boolean image) {
        // The short name is the upper-cased id, which the list shows as the competition; when
        // image is false, imageURL is JSON null.
        return String.format("{\"_id\": \"%s\", \"shortName\": \"%s\", \"longName\": \"%s\", \"imageURL\": %s, "
                        + "\"creationDate\": \"%s\", \"updateDate\": \"%s\"}", id, id.toUpperCase(), longName,
                image ? "\"http://127.0.0.1:" + PORT + "/logo.png\"" : "null", OLD, OLD);
    }

    private static String tv(String id, String longName) {
        return String.format("{\"_id\": \"%s\", \"shortName\": \"%s\", \"longName\": \"%s\", \"imageURL\": null, "
                + "\"creationDate\": \"%s\", \"updateDate\": \"%s\"}", id, id, longName, OLD, OLD);
    }

    private static String game(String id, LocalDate date, String hour, String home, String away, String competition,
                               String updateDate) {
        // Team ids equal team names and every game uses TV t1, so a test needs only one TV entry.
        return String.format("{\"_id\": \"%s\", \"date\": {\"day\": %d, \"month\": %d, \"year\": %d}, \"hour\": \"%s\", "
                        + "\"homeTeam\": \"%s\", \"homeTeamId\": \"%s\", \"awayTeam\": \"%s\", \"awayTeamId\": \"%s\", "
                        + "\"competitionId\": \"%s\", \"tvId\": \"t1\", \"creationDate\": \"%s\", \"updateDate\": \"%s\"}",
                id, date.getDayOfMonth(), date.getMonthValue(), date.getYear(), hour, home, home, away, away,
                competition, OLD, updateDate);
    }

    private static String deleted(String id, String updateDate) {
        return String.format("{\"_id\": \"%s\", \"updateDate\": \"%s\"}", id, updateDate);
    }

    /** Starts the app and waits until its sync has ended and the UI has taken the result. */
    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CountDownLatch syncDone = new CountDownLatch(1);
        // The countdown queued on the serial executor runs only after the sync task's background
        // work, and idling the main looper then delivers the callbacks the sync posted.
        AsyncTask.SERIAL_EXECUTOR.execute(syncDone::countDown);
        assertTrue(syncDone.await(90, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView games(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.lvGames);
    }

    private static View row(MainActivity activity, int position) {
        ListView list = games(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertPanel(MainActivity activity, int backDrawable) {
        // Each lookup yields a new drawable, so the check compares constant states, which match
        // for the same resource.
        Drawable expected = activity.getDrawable(backDrawable);
        for (int id : new int[]{R.id.competitionLoadElement, R.id.tvLoadElement, R.id.deletedGameLoadElement,
                R.id.gameLoadElement}) {
            ImageView back = (ImageView) activity.findViewById(id).findViewById(R.id.backImage);
            assertEquals(expected.getConstantState(), back.getDrawable().getConstantState());
        }
    }

    private static String timestamp(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("pt.prinoren.development.habolahoje", Context.MODE_PRIVATE).getString(key, null);
    }

    private static final String[] TIMESTAMPS = {"competitionTimestamp", "tvTimestamp", "deletedgameTimestamp",
            "gameTimestamp"};

    @Test
    public void syncStoresAndListsThenAppliesUpdatesAndDeletions() throws Exception {
        String keep = game("keep", NEXT_MONTH, "18:00", "A", "B", "c1", OLD);
        // First sync: three games on the same day, expected in hour order, so row 1 is the 20:00
        // game between the 18:00 and 21:00 ones.
        writeData(competition("c1", "Liga", true), tv("t1", "Sport TV"),
                game("moved", NEXT_MONTH, "20:00", "C", "D", "c1", OLD) + "," + keep + ","
                        + game("gone", NEXT_MONTH, "21:00", "E", "F", "c1", OLD), deleted("old", OLD));
        startServer();

        MainActivity first = start();
        assertEquals(3, games(first).getCount());
        assertEquals("C", text(row(first, 1), R.id.tvHomeTeam));
        assertEquals("Sport TV", text(row(first, 1), R.id.tvTV));
        assertEquals("C1", text(row(first, 1), R.id.tvCpmpetition));
        // After a clean sync every indicator shows the finished background.
        assertPanel(first, R.drawable.back_finished);
        for (String key : TIMESTAMPS) {
            // Each step stores the newest updateDate it saw as epoch milliseconds in string form;
            // here every item carries OLD.
            assertEquals(String.valueOf(Instant.parse(OLD).toEpochMilli()), timestamp(key));
        }

        // Second sync on the same server: moved gets a later hour and a newer updateDate, and gone
        // is listed as deleted with NEW. The list drops gone and re-sorts with A before C.
        writeData(competition("c1", "Liga", true), tv("t1", "Sport TV"),
                game("moved", NEXT_MONTH, "22:30", "C", "D", "c1", NEW) + "," + keep,
                deleted("old", OLD) + "," + deleted("gone", NEW));
        MainActivity second = start();
        assertEquals(2, games(second).getCount());
        assertEquals("A", text(row(second, 0), R.id.tvHomeTeam));
        assertEquals("C", text(row(second, 1), R.id.tvHomeTeam));
        assertEquals("22:30", text(row(second, 1), R.id.hour));
        // The game step's timestamp advances to the newer updateDate.
        assertEquals(String.valueOf(Instant.parse(NEW).toEpochMilli()), timestamp("gameTimestamp"));
    }

    @Test
    public void syncWithNoServerOrABrokenAnswerMarksEveryStepErrorAndStoresNothing() throws Exception {
        // No server is running yet, so the connection to PORT fails.
        MainActivity activity = start();

        assertPanel(activity, R.drawable.back_error);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The toast carries the failure message, which names the port that was tried.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(PORT)));
        assertEquals(0, games(activity).getCount());
        for (String key : TIMESTAMPS) {
            // No timestamp advances; each key reads 0.
            assertEquals("0", timestamp(key));
        }

        // A redirect without a Location header: the client's protocol error.
        try (ServerSocket socket = new ServerSocket(PORT)) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // Consumes up to 4096 bytes of the request before writing the reply.
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 302 Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception closed) {
                }
            }).start();
            activity = start();
        }
        assertPanel(activity, R.drawable.back_error);
        // One toast from each of the two failed starts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("0", timestamp("competitionTimestamp"));
    }

    @Test
    public void listHighlightsTodayShowsOtherDatesAndLoadsTheCompetitionImage() throws Exception {
        writeData(competition("c1", "Liga", true), tv("t1", "Sport TV"),
                game("today", TODAY, "20:00", "A", "B", "c1", OLD) + ","
                        + game("next", NEXT_MONTH, "18:00", "C", "D", "c1", OLD) + ","
                        + game("later", TODAY.plusMonths(2), "18:00", "E", "F", "c1", OLD), "");
        startServer();
        MainActivity activity = start();

        assertEquals(2, games(activity).getCount());
        View today = row(activity, 0);
        TextView day = (TextView) today.findViewById(R.id.day);
        // Today's row shows HOJE in the today colors; other rows show day and month as dd/MM.
        assertEquals("HOJE", day.getText().toString());
        assertEquals(activity.getColor(R.color.todayMomentTextColor), day.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.todayMomentBackgroundColor),
                ((ColorDrawable) today.findViewById(R.id.timeLayout).getBackground()).getColor());
        assertEquals(String.format("%02d/%02d", NEXT_MONTH.getDayOfMonth(), NEXT_MONTH.getMonthValue()),
                text(row(activity, 1), R.id.day));

        ImageView image = (ImageView) today.findViewById(R.id.imCompetition);
        Drawable placeholder = image.getDrawable();
        // The image loads on a background pool and is set by a post to the main looper. This loop
        // polls up to 100 times, 50 ms apart, idling the looper to run that post, until the
        // drawable changes.
        for (int i = 0; i < 100 && image.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A BitmapDrawable with the logo's width shows that the downloaded file replaced the
        // placeholder.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void rowClickShowsDetailWithRelatedGamesAndBackReturns() throws Exception {
        // No images here. Today's game is A–B in c1, and related is C–A in another competition,
        // sharing team A. alone shares neither a team nor the competition.
        writeData(competition("c1", "Liga Portugal", false) + "," + competition("c2", "Taça", false) + ","
                        + competition("c3", "Supertaça", false), tv("t1", "Sport TV"),
                game("today", TODAY, "20:00", "A", "B", "c1", OLD) + ","
                        + game("related", NEXT_MONTH, "18:00", "C", "A", "c2", OLD) + ","
                        + game("alone", NEXT_MONTH, "21:00", "D", "E", "c3", OLD), "");
        startServer();
        MainActivity activity = start();
        ListView list = games(activity);
        // The decor view reaches both the list and the detail fragment's views.
        View screen = activity.getWindow().getDecorView();

        list.performItemClick(row(activity, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Liga Portugal", text(screen, R.id.tvDetailCompetition));
        assertEquals("A", text(screen, R.id.tvDetailHomeTeam));
        assertEquals("B", text(screen, R.id.tvDetailAwayTeam));
        assertEquals("Sport TV", text(screen, R.id.tvDetailTV));
        assertEquals("Hoje às 20:00", text(screen, R.id.tvDetailMoment));
        assertEquals("Jogos relacionados", text(screen, R.id.tvRelatedGamesTitle));
        ListView related = (ListView) activity.findViewById(R.id.lvRelatedGames);
        // Only the game sharing team A is related; alone is left out.
        assertEquals(1, related.getCount());
        assertEquals("related", ((GameRow) related.getItemAtPosition(0)).gameId);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the detail from the back stack, so its root view is gone.
        assertNull(activity.findViewById(R.id.detailsElements));

        // Row 2 is alone at 21:00; its moment shows dd/MM às and the hour, and it has no related
        // games.
        list.performItemClick(row(activity, 2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%02d/%02d às 21:00", NEXT_MONTH.getDayOfMonth(), NEXT_MONTH.getMonthValue()),
                text(screen, R.id.tvDetailMoment));
        assertEquals("Sem jogos relacionados", text(screen, R.id.tvRelatedGamesTitle));
    }
}
