/*
 * A LinearLayout showing load progress for TV channels, competitions, deleted games and games,
 * each with its own LoadElement. The front icons are fixed in the constructor. Each setter maps a
 * LoadState to a back image through setState, and setAll and reset update every element at once.
 */
package pt.prinoren.development.habolahoje.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import pt.prinoren.development.habolahoje.R;

public class RefreshDataLoader extends LinearLayout {


    private LoadElement tvLoadElement;
    private View view;
    private LoadElement competitionLoadElement;
    private LoadElement deletedGameLoadElement;
    private LoadElement gameLoadElement;

    public RefreshDataLoader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.refresh_data_loader, this);

        // Each element is found in the inflated refresh_data_loader layout and given its fixed
        // front icon.
        tvLoadElement = (LoadElement) view.findViewById(R.id.tvLoadElement);
        tvLoadElement.setFrontDrawable(R.drawable.front_tv);

        competitionLoadElement = (LoadElement) view.findViewById(R.id.competitionLoadElement);
        competitionLoadElement.setFrontDrawable(R.drawable.front_competition);

        deletedGameLoadElement = (LoadElement) view.findViewById(R.id.deletedGameLoadElement);
        deletedGameLoadElement.setFrontDrawable(R.drawable.front_deletedgames);

        gameLoadElement = (LoadElement) view.findViewById(R.id.gameLoadElement);
        gameLoadElement.setFrontDrawable(R.drawable.front_game);
    }

    public void setDeletedGamesState(LoadState state)
    {
        setState(deletedGameLoadElement, state);
    }

    /**
     * Maps each state to one back drawable; NONE, for example, shows back_none. A null state
     * throws NullPointerException at the switch.
     */
    private void setState(LoadElement loadElement, LoadState state) {
        switch (state)
        {
            case NONE:
                loadElement.setBackDrawable(R.drawable.back_none);
                break;
            case BUSY:
                loadElement.setBackDrawable(R.drawable.back_busy);
                break;
            case FINISHED:
                loadElement.setBackDrawable(R.drawable.back_finished);
                break;
            case ERROR:
                loadElement.setBackDrawable(R.drawable.back_error);
                break;
            default:
                break;
        }
    }

    public void setCompetitionsState(LoadState state)
    {
        setState(competitionLoadElement, state);
    }

    public void setGamesState(LoadState state)
    {
        setState(gameLoadElement, state);
    }

    public void setTeamsState(LoadState state)
    {

    }

    public void setTVsState(LoadState state)
    {
        setState(tvLoadElement, state);
    }

    /**
     * Updates the TV, competition, deleted game and game elements with one state.
     */
    public void setAll(LoadState state)
    {
        setDeletedGamesState(state);
        setCompetitionsState(state);
        setGamesState(state);
        setTVsState(state);
        setTeamsState(state);
    }

    /**
     * Returns every element to the back_none image.
     */
    public void reset()
    {
        setAll(LoadState.NONE);
    }

}
