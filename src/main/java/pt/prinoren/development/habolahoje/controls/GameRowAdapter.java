/*
 * Builds the list rows for a list of games, one row per GameRow, used for the related games list.
 * Each row shows the date or today label, the hour, the teams, the TV channel and the short
 * competition name. It shades even rows and highlights games played today. Competition images load
 * through an ImageLoader owned by the adapter.
 */
package pt.prinoren.development.habolahoje.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pt.prinoren.development.habolahoje.R;
import pt.prinoren.development.habolahoje.data.GameRow;
import pt.prinoren.development.habolahoje.utils.DateTimeUtils;
import pt.prinoren.development.habolahoje.utils.Settings;
import pt.prinoren.development.peacelib.imagecache.ImageLoader;

public class GameRowAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so its size is read afresh whenever getCount is called.
     */
    private List<GameRow> games;
    private LayoutInflater inflater;
    private ImageLoader mLoader;
    private Context context;

    public GameRowAdapter(Context context, List<GameRow> games) {
        this.games = games;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Each adapter creates its own image loader, named with the app key.
        mLoader = new ImageLoader(context, Settings.APP_KEY);
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public GameRow getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, so the conditional styling below starts from the
        // layout defaults and needs no reset branch.
        View vi = inflater.inflate(R.layout.game_list_row, parent, false);

        LinearLayout baseElement = (LinearLayout) vi.findViewById(R.id.baseElement);

        TextView day = (TextView) vi.findViewById(R.id.day);
        TextView hour = (TextView) vi.findViewById(R.id.hour);
        LinearLayout timeLayout = (LinearLayout) vi.findViewById(R.id.timeLayout);
        TextView tvHomeTeam = (TextView) vi.findViewById(R.id.tvHomeTeam);
        TextView tvAwayTeam = (TextView) vi.findViewById(R.id.tvAwayTeam);
        TextView tvTV = (TextView) vi.findViewById(R.id.tvTV);
        TextView tvCompetition = (TextView) vi.findViewById(R.id.tvCpmpetition);
        ImageView imCompetition = (ImageView) vi.findViewById(R.id.imCompetition);

        GameRow game = getItem(position);
        boolean todayGame = isTodayGame(game);
        // Rows 0, 2, 4 and so on get the row colour; odd rows keep the layout's background.
        if(position % 2 == 0) {
            baseElement.setBackgroundColor(context.getResources().getColor(R.color.rowColor));
        }

        day.setText(generateDayText(game, todayGame));
        hour.setText(game.hour);

        // Today's games get a coloured time area, bold day text and recoloured day and hour text.
        if (todayGame) {
            timeLayout.setBackgroundColor(context.getResources().getColor(R.color.todayMomentBackgroundColor));
            day.setTextColor(context.getResources().getColor(R.color.todayMomentTextColor));
            day.setTypeface(null, Typeface.BOLD);
            hour.setTextColor(context.getResources().getColor(R.color.todayMomentTextColor));
        }

        tvHomeTeam.setText(game.homeTeam);
        tvAwayTeam.setText(game.awayTeam);
        tvTV.setText(game.TVLongName);
        tvCompetition.setText(game.competitionShortName);

        // With no image URL the loader is not called and the image view keeps its layout content.
        if(game.competitionImageURL != null) {
            mLoader.DisplayImage(game.competitionImageURL, imCompetition);
        }

        return vi;
    }

    private boolean isTodayGame(GameRow game) {
        return DateTimeUtils.isToday(game.date.day, game.date.month, game.date.year);
    }

    /**
     * Returns "HOJE" for a game today, otherwise the game's simple date.
     */
    private String generateDayText(GameRow game, boolean todayGame) {
        return todayGame ? "HOJE" : game.getSimpleDate();
    }
}
