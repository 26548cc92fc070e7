/*
 * Reads stored games into the list at once, then starts a LoadTask that syncs in the background
 * and reports through the IRefreshDataListener methods here. changeState updates the four step
 * indicators and reset clears them. finishAnimation reloads the list from the database only when
 * the sync brought new values, and shows the error message in a toast when it failed. A row click
 * passes that row's game id to a DetailFragment pushed on the back stack.
 */
package pt.prinoren.development.habolahoje;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import pt.prinoren.development.habolahoje.controls.GameRowAdapter;
import pt.prinoren.development.habolahoje.controls.LoadState;
import pt.prinoren.development.habolahoje.controls.RefreshDataLoader;
import pt.prinoren.development.habolahoje.data.GameRow;
import pt.prinoren.development.habolahoje.datastore.GameRowDatasource;
import pt.prinoren.development.habolahoje.task.IRefreshDataListener;
import pt.prinoren.development.habolahoje.task.LoadDataResponse;
import pt.prinoren.development.habolahoje.task.LoadTask;
import pt.prinoren.development.habolahoje.utils.DateTimeUtils;

/**
 * The launcher: syncs from the server on start, lists this and next month's games, and opens a
 * game's details over the list when its row is clicked.
 */
public class MainActivity extends FragmentActivity implements IRefreshDataListener {
    private RefreshDataLoader refreshDataLoader;
    private ListView lvGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        refreshDataLoader = (RefreshDataLoader) findViewById(R.id.refreshDataLoader);
        lvGames = (ListView) findViewById(R.id.lvGames);
        lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetail(((GameRow) parent.getItemAtPosition(position)).gameId);
            }
        });

        // Filled before the sync starts, so games stored by earlier runs show while it runs; with
        // no stored games the list starts empty.
        loadGames();
        // The activity is both the context and the listener, so the task's callbacks land in the
        // methods below.
        new LoadTask(this, this).execute();
    }

    private void loadGames() {
        GameRowDatasource gameRowDAO = new GameRowDatasource(this);
        gameRowDAO.open();
        List<GameRow> games = gameRowDAO.getAll(DateTimeUtils.getCurrentMonth());
        // Closed before the adapter is set; the adapter gets the list already read, not the
        // datasource.
        gameRowDAO.close();
        lvGames.setAdapter(new GameRowAdapter(this, games));
    }

    private void showDetail(String gameId) {
        DetailFragment detail = new DetailFragment();
        Bundle args = new Bundle();
        args.putString(DetailFragment.ARG_ID, gameId);
        detail.setArguments(args);
        // replace drops any detail already in the container, and addToBackStack lets Back pop the
        // detail and show the list again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detailContainer, detail)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A null state leaves that indicator as it is, so each progress report only touches the steps
     * it names; step 2, for example, passes FINISHED, BUSY, null, null.
     */
    @Override
    public void changeState(LoadState competitionState, LoadState tvState,
                            LoadState deletedGameState, LoadState gameState) {
        if (competitionState != null) {
            refreshDataLoader.setCompetitionsState(competitionState);
        }
        if (tvState != null) {
            refreshDataLoader.setTVsState(tvState);
        }
        if (deletedGameState != null) {
            refreshDataLoader.setDeletedGamesState(deletedGameState);
        }
        if (gameState != null) {
            refreshDataLoader.setGamesState(gameState);
        }
    }

    @Override
    public void reset() {
        refreshDataLoader.reset();
    }

    @Override
    public void finishAnimation(LoadDataResponse result) {
        // The two checks are independent, so one result can both reload the list and show a toast.
        if (result.hasNewValues) {
            loadGames();
        }
        if (result.hasError) {
            Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
        }
    }
}
