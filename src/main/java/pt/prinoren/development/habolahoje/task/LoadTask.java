/*
 * Pulls four data sets from the server in a fixed order on a background thread: competitions, TVs,
 * deleted games, then games. Each set is written into its local datasource, and a per-set
 * timestamp is kept in private shared preferences and sent with the next request for that set. The
 * listener is reset before work starts. It then gets state changes through progress codes 1 to 5,
 * or -1 on error, translated on the UI thread, and finally receives the LoadDataResponse. An
 * IOException skips the remaining sets, while sets already stored keep their saved timestamps.
 */
package pt.prinoren.development.habolahoje.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import pt.prinoren.development.habolahoje.communication.IServerCommunication;
import pt.prinoren.development.habolahoje.communication.ServerCommunication;
import pt.prinoren.development.habolahoje.controls.LoadState;
import pt.prinoren.development.habolahoje.data.Competition;
import pt.prinoren.development.habolahoje.data.CompetitionResponseData;
import pt.prinoren.development.habolahoje.data.DeletedGame;
import pt.prinoren.development.habolahoje.data.DeletedGameResponseData;
import pt.prinoren.development.habolahoje.data.Game;
import pt.prinoren.development.habolahoje.data.GameResponseData;
import pt.prinoren.development.habolahoje.data.TV;
import pt.prinoren.development.habolahoje.data.TVResponseData;
import pt.prinoren.development.habolahoje.datastore.CompetitionDatasource;
import pt.prinoren.development.habolahoje.datastore.GamesDatasource;
import pt.prinoren.development.habolahoje.datastore.TVsDatasource;
import pt.prinoren.development.habolahoje.utils.Settings;

/**
 * Task to refresh all data (Competitions, TVs, Games and DeletedGames) from server
 * 
 */
public final class LoadTask extends AsyncTask<Void, Integer, LoadDataResponse> {

	private final String TAG = LoadTask.class.getSimpleName();

	private Context context;
	private IRefreshDataListener listener;

	/**
	 * The context is used later from the background thread for preferences and datasources, so it
	 * has to stay usable until the task ends.
	 */
	public LoadTask(Context context, IRefreshDataListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// onPreExecute runs on the UI thread before doInBackground, so the listener is cleared
		// before any progress code arrives.
		listener.reset();
	}

	@Override
	protected LoadDataResponse doInBackground(Void... params) {
		SharedPreferences preferences = context.getSharedPreferences(
				"pt.prinoren.development.habolahoje", Activity.MODE_PRIVATE);

		LoadDataResponse loadDataResponse = new LoadDataResponse();

		IServerCommunication serverCommunication = new ServerCommunication();

		try {
			long time = System.currentTimeMillis();

			// When no timestamp has been saved yet, the string "0" is sent as the timestamp.
			String timestamp = preferences.getString(
					Settings.COMPETITION_SHARED_PREFERENCES_KEY, "0");
			// Code 1 marks competitions busy; each later code finishes one section and starts the
			// next.
			publishProgress(1);
			final CompetitionResponseData competitionsResponseData = serverCommunication
					.getCompetitions(timestamp);

			long time2 = System.currentTimeMillis();
			Log.d(TAG, "Competitions ServerResponse - " + (time2 - time)
					+ " ms");

			// An empty result leaves the database and the saved timestamp untouched, so the next
			// run sends the same timestamp again.
			if (competitionsResponseData.data.length > 0) {
				CompetitionDatasource competitionsDatasource = new CompetitionDatasource(
						context);
				competitionsDatasource.open();

				loadDataResponse.hasNewValues = true;
				for (Competition competition : competitionsResponseData.data) {
					// Records that are not new are replaced by a delete followed by a create; new
					// ones are only created.
					if (!competition.isNew())
						competitionsDatasource.deleteCompetition(competition);

					competitionsDatasource.createCompetition(competition);
				}

				// The timestamp is saved only after every item is written, so an exception inside
				// the loop leaves the old timestamp for the next run; commit writes synchronously.
				preferences
						.edit()
						.putString(Settings.COMPETITION_SHARED_PREFERENCES_KEY,
								competitionsResponseData.ts + "").commit();
				competitionsDatasource.close();
			}

			long time3 = System.currentTimeMillis();
			// time is taken before the competitions request, so this logs request plus storage
			// time.
			Log.d(TAG, "Competitions - " + (time3 - time) + " ms");

			// TVS
			publishProgress(2);

			time3 = System.currentTimeMillis();

			timestamp = preferences.getString(
					Settings.TV_SHARED_PREFERENCES_KEY, "0");
			final TVResponseData tvResponseData = serverCommunication
					.getTVs(timestamp);

			time2 = System.currentTimeMillis();
			Log.d(TAG, "TVs ServerResponse - " + (time2 - time3) + " ms");

			if (tvResponseData.data.length > 0) {
				TVsDatasource tvsDatasource = new TVsDatasource(context);
				tvsDatasource.open();

				loadDataResponse.hasNewValues = true;
				for (TV tv : tvResponseData.data) {
					if (!tv.isNew()) {
						Log.d(TAG, "Update TV - " + tv._id);
						tvsDatasource.deleteTV(tv);
					}
					tvsDatasource.createTV(tv);
				}

				preferences.edit()
						.putString(Settings.TV_SHARED_PREFERENCES_KEY,
								tvResponseData.ts + "").commit();
				tvsDatasource.close();
			}

			long time4 = System.currentTimeMillis();
			Log.d(TAG, "TVs - " + (time4 - time3) + " ms");

			// DELETED GAMES
			publishProgress(3);

			time4 = System.currentTimeMillis();

			timestamp = preferences.getString(
					Settings.DELETED_GAMES_SHARED_PREFERENCES_KEY, "0");
			DeletedGameResponseData deletedGameResponseData = serverCommunication
					.getDeletedGames(timestamp);

			time2 = System.currentTimeMillis();
			Log.d(TAG, "Deleted games ServerResponse - " + (time2 - time4)
					+ " ms");

			// Deleted games carry only an id, and each one is removed from the games store through
			// GamesDatasource.
			if (deletedGameResponseData.data.length > 0) {
				GamesDatasource gamesDatasource = new GamesDatasource(context);
				gamesDatasource.open();

				loadDataResponse.hasNewValues = true;
				for (DeletedGame deletedGame : deletedGameResponseData.data) {
					gamesDatasource.deleteGame(deletedGame._id);
				}

				preferences
						.edit()
						.putString(
								Settings.DELETED_GAMES_SHARED_PREFERENCES_KEY,
								deletedGameResponseData.ts + "").commit();
				gamesDatasource.close();
			}

			long time6 = System.currentTimeMillis();
			Log.d(TAG, "Deleted games - " + (time6 - time4) + " ms");

			// Code 4 is published before the games timestamp is read, so the games section shows
			// busy during the request.
			publishProgress(4);

			// GAMES
			timestamp = preferences.getString(
					Settings.GAME_SHARED_PREFERENCES_KEY, "0");

			long time5 = System.currentTimeMillis();

			GameResponseData gamesResponseData = serverCommunication
					.getGames(timestamp);

			time2 = System.currentTimeMillis();
			Log.d(TAG, "Games ServerResponse - " + (time2 - time5) + " ms");

			if (gamesResponseData.data.length > 0) {
				GamesDatasource gamesDatasource = new GamesDatasource(context);
				gamesDatasource.open();

				loadDataResponse.hasNewValues = true;
				// Uses the same delete-then-create replacement as competitions and TVs.
				for (Game game : gamesResponseData.data) {
					if (!game.isNew())
						gamesDatasource.deleteGame(game);
					gamesDatasource.createGame(game);
				}

				preferences
						.edit()
						.putString(Settings.GAME_SHARED_PREFERENCES_KEY,
								gamesResponseData.ts + "").commit();
				gamesDatasource.close();
			}

			long time7 = System.currentTimeMillis();
			Log.d(TAG, "Games - " + (time7 - time5) + " ms");

			// Code 5 is reached only if all four sets finished without an exception.
			publishProgress(5);

		} catch (ClientProtocolException e) {
			// Must come before the IOException catch, because ClientProtocolException is a
			// subclass of it.
			e.printStackTrace();
			// Code -1 sets all four sections to ERROR, including those already finished.
			publishProgress(-1);

			loadDataResponse.hasError = true;
			// Wrapping the protocol error leaves getMessage() null; toString() still names it.
			loadDataResponse.message = e.toString();
		} catch (IOException e) {
			publishProgress(-1);

			loadDataResponse.hasError = true;
			// String.valueOf turns a null message into the text "null" instead of storing null.
			loadDataResponse.message = String.valueOf(e.getMessage());
			Log.e(TAG, loadDataResponse.message);
		}

		// hasNewValues can be true together with hasError when an earlier set stored data before a
		// later one failed.
		return loadDataResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// Null is passed for the sections a step does not change; for example, code 3 gives (null,
		// FINISHED, BUSY, null).
		switch (values[0]) {
		case -1:
			listener.changeState(LoadState.ERROR, LoadState.ERROR,
					LoadState.ERROR, LoadState.ERROR);
			break;
		case 1:
			listener.changeState(LoadState.BUSY, null, null, null);
			break;
		case 2:
			listener.changeState(LoadState.FINISHED, LoadState.BUSY, null, null);
			break;
		case 3:
			listener.changeState(null, LoadState.FINISHED, LoadState.BUSY, null);
			break;
		case 4:
			listener.changeState(null, null, LoadState.FINISHED, LoadState.BUSY);
			break;
		case 5:
			listener.changeState(null, null, null, LoadState.FINISHED);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPostExecute(LoadDataResponse result) {
		// Runs on the UI thread with the object returned by doInBackground, in both the success
		// and the error case.
		listener.finishAnimation(result);
	}
}
