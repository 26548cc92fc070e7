/*
 * Feeds onProgressUpdate steps 1 to 5 directly, without running the task, and records each
 * changeState call as text. Step n marks step n−1 FINISHED and step n BUSY, with null for the
 * rest, in the order competitions, TVs, deleted games, games. Step 5 only finishes the games step.
 */
package pt.prinoren.development.habolahoje.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.prinoren.development.habolahoje.controls.LoadState;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {

    @Test
    public void progressMarksEachStepBusyThenFinishedInFetchOrder() {
        final List<String> calls = new ArrayList<String>();
        LoadTask task = new LoadTask(RuntimeEnvironment.getApplication(), new IRefreshDataListener() {
            @Override
            public void changeState(LoadState competition, LoadState tv, LoadState deletedGame, LoadState game) {
                calls.add(competition + " " + tv + " " + deletedGame + " " + game);
            }

            @Override
            public void reset() {
            }

            @Override
            public void finishAnimation(LoadDataResponse result) {
            }
        });
        for (int step = 1; step <= 5; step++) {
            // Called on the test thread, and changeState reaches the listener before each call
            // returns, so calls is complete after the loop.
            task.onProgressUpdate(step);
        }

        assertEquals(List.of("BUSY null null null", "FINISHED BUSY null null", "null FINISHED BUSY null",
                "null null FINISHED BUSY", "null null null FINISHED"), calls);
    }
}
