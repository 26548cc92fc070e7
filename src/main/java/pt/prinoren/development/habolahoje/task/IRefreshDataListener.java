/*
 * Callback contract for a refresh task: reset before loading, per-section state changes while
 * loading, then the final result.
 */
package pt.prinoren.development.habolahoje.task;

import pt.prinoren.development.habolahoje.controls.LoadState;

public interface IRefreshDataListener {

	public void changeState(LoadState competitionState, LoadState tvState,
			LoadState deletedGameState, LoadState gameState);

	public void reset();

	public void finishAnimation(LoadDataResponse result);

}
