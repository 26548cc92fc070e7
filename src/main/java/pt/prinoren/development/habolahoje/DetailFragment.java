/*
 * Shows one game's details and a list of related games from the current month, read from the local
 * game datasource. onCreateView inflates the layout, and onActivityCreated binds the views through
 * the host activity and loads the game whose id is in the arguments. updateArticleView does the
 * loading and display, and it needs the view fields bound by onActivityCreated first. A saved int
 * under the same key is written in onSaveInstanceState and read back in onCreateView.
 */
package pt.prinoren.development.habolahoje;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pt.prinoren.development.habolahoje.controls.GameRowAdapter;
import pt.prinoren.development.habolahoje.data.GameRow;
import pt.prinoren.development.habolahoje.datastore.GameRowDatasource;
import pt.prinoren.development.habolahoje.utils.DateTimeUtils;

public class DetailFragment extends Fragment {
    /**
     * Key used for two values: the game id string in the fragment arguments and the int position
     * in saved state.
     */
    static final String ARG_ID = "id";

    /**
     * -1 means no restored value; the only other assignment is the read from saved state.
     */
    int mCurrentPosition = -1;
    private LinearLayout detailsElements;
    private TextView tvDetailHomeTeam;
    private TextView tvDetailAwayTeam;
    private TextView tvDetailTV;
    private TextView tvDetailMoment;
    private ListView lvRelatedGames;
    private TextView tvRelatedGamesTitle;
    private TextView tvDetailCompetition;
    private String currentGameId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If activity recreated (such as from screen rotate), restore
        // the previous article selection set by onSaveInstanceState().
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent.
            mCurrentPosition = savedInstanceState.getInt(ARG_ID);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.detail_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // During startup, check if there are arguments passed to the fragment.
        detailsElements = (LinearLayout) getActivity().findViewById(R.id.detailsElements);
        // These lookups go through the activity, so they resolve only once the fragment's layout
        // is in the activity's hierarchy.
        tvDetailCompetition = (TextView) getActivity().findViewById(R.id.tvDetailCompetition);
        tvDetailHomeTeam = (TextView) getActivity().findViewById(R.id.tvDetailHomeTeam);
        tvDetailAwayTeam = (TextView) getActivity().findViewById(R.id.tvDetailAwayTeam);
        tvDetailTV = (TextView) getActivity().findViewById(R.id.tvDetailTV);
        tvDetailMoment = (TextView) getActivity().findViewById(R.id.tvDetailMoment);
        tvRelatedGamesTitle = (TextView) getActivity().findViewById(R.id.tvRelatedGamesTitle);
        lvRelatedGames = (ListView) getActivity().findViewById(R.id.lvRelatedGames);

        Bundle args = getArguments();
        // Without arguments the details stay INVISIBLE, which keeps their layout space but shows
        // nothing until updateArticleView is called.
        if (args != null) {
            // Set article based on argument passed in
            detailsElements.setVisibility(View.VISIBLE);
            updateArticleView(args.getString(ARG_ID));
        } else {
            detailsElements.setVisibility(View.INVISIBLE);
        }

        // Runs only when saved state gave a value other than -1, and reloads whatever id
        // currentGameId holds at this point, which the arguments branch above sets.
        if (mCurrentPosition != -1) {
            updateArticleView(currentGameId);
        }
    }

    /**
     * Opens the datasource, reads the game and its related games for the current month, and closes
     * it before filling the views. Because it always makes the details visible, the host can call
     * it directly to switch games.
     */
    public void updateArticleView(String gameId) {
        detailsElements.setVisibility(View.VISIBLE);
        this.currentGameId = gameId;
        GameRowDatasource gameRowDAO = new GameRowDatasource(getActivity());
        gameRowDAO.open();

        GameRow gameRow = gameRowDAO.get(gameId);
        List<GameRow> relatedGames = gameRowDAO.getRelated(gameRow, DateTimeUtils.getCurrentMonth());

        // Both queries are done here, so the adapter below gets an already loaded list and needs
        // no open datasource.
        gameRowDAO.close();

        GameRowAdapter adapter = new GameRowAdapter(getActivity(), relatedGames);
        lvRelatedGames.setAdapter(adapter);

        tvDetailAwayTeam.setText(gameRow.awayTeam);
        tvDetailCompetition.setText(gameRow.competitionLongName);
        tvDetailHomeTeam.setText(gameRow.homeTeam);
        tvDetailTV.setText(gameRow.TVLongName);
        // For a game not on today's date with hour "20:45", the text is the simple date followed
        // by " às 20:45"; a game today gets the today prefix instead of the date.
        if (isTodayGame(gameRow)) {
            tvDetailMoment.setText("Hoje às " + gameRow.hour);
        } else {
            tvDetailMoment.setText(gameRow.getSimpleDate() + " às " + gameRow.hour);
        }


        // An empty related list keeps the list view empty and changes only the title text.
        if (relatedGames.size() == 0) {
            tvRelatedGamesTitle.setText("Sem jogos relacionados");
        } else {
            tvRelatedGamesTitle.setText("Jogos relacionados");
        }
    }

    /**
     * Compares the game's day, month and year fields with today through DateTimeUtils.isToday.
     */
    private boolean isTodayGame(GameRow gameRow) {
        return DateTimeUtils.isToday(gameRow.date.day, gameRow.date.month, gameRow.date.year);
    }

    /**
     * Writes mCurrentPosition under ARG_ID, the value onCreateView reads back when the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current article selection in case we need to recreate the fragment
        outState.putInt(ARG_ID, mCurrentPosition);
    }
}
