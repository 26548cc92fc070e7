/*
 * Builds and resumes MainActivity, which loads stored games and starts the sync, then waits for
 * the sync to end. It then prints any toast and each row of the games list. After clicking the
 * first row it prints the detail's texts and the related-games count. The assertion on the
 * property fails at once when the property is not given, and its message shows the expected form
 * of the value.
 */
package pt.prinoren.development.habolahoje;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here, run by the README's start command and left out of the test suite: starts
 * MainActivity under Robolectric, syncing from the server that -Dhabolahoje.server names, and
 * prints what its screen shows: the games list, then the first game's details.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        assertNotNull("start with -Dhabolahoje.server=http://127.0.0.1:3030/footballevents/",
                System.getProperty("habolahoje.server"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CountDownLatch syncDone = new CountDownLatch(1);
        // Tasks on this executor run one at a time in order, so the countdown runs only after the
        // sync queued in onCreate has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(syncDone::countDown);
        assertTrue(syncDone.await(90, TimeUnit.SECONDS));
        // Runs the main-thread callbacks the sync posted, so progress, finishAnimation and any
        // list reload or toast have happened before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        ListView list = (ListView) activity.findViewById(R.id.lvGames);
        System.out.println("Games (" + list.getCount() + "):");
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows are read without
            // laying out the list.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + show(row, R.id.day) + " " + show(row, R.id.hour) + "  " + show(row, R.id.tvHomeTeam)
                    + " - " + show(row, R.id.tvAwayTeam) + "  [" + show(row, R.id.tvCpmpetition) + ", "
                    + show(row, R.id.tvTV) + "]");
        }
        if (list.getCount() > 0) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // Idling commits the fragment transaction the click started, so the detail views exist
            // before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            View detail = activity.findViewById(R.id.detailsElements);
            System.out.println("Details of the first game: " + show(detail, R.id.tvDetailCompetition) + ", "
                    + show(detail, R.id.tvDetailHomeTeam) + " - " + show(detail, R.id.tvDetailAwayTeam) + ", "
                    + show(detail, R.id.tvDetailTV) + ", " + show(detail, R.id.tvDetailMoment) + "; "
                    + show(detail, R.id.tvRelatedGamesTitle) + ": "
                    + ((ListView) detail.findViewById(R.id.lvRelatedGames)).getCount());
        }
    }

    private static String show(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
