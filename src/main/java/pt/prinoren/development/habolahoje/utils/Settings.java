/*
 * App-wide constants: the shared-preference keys under which LoadTask keeps each data set's last
 * timestamp, plus server timeouts.
 */
package pt.prinoren.development.habolahoje.utils;

public final class Settings {

	// APP Settings
	public static final String APP_KEY = "HBH";
	public static final String COMPETITION_SHARED_PREFERENCES_KEY = "competitionTimestamp";
	public static final String TV_SHARED_PREFERENCES_KEY = "tvTimestamp";
	public static final String DELETED_GAMES_SHARED_PREFERENCES_KEY = "deletedgameTimestamp";
	public static final String GAME_SHARED_PREFERENCES_KEY = "gameTimestamp";
	
	public static final boolean BUGSENSE_ENABLED = false;

	// Server Settings
	public static final int SOCKET_TIMEOUT = 30 * 1000;
	/**
	 * Both timeouts are in milliseconds: 30 * 1000 = 30000 ms, or 30 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 30 * 1000;

}
