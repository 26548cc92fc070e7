package pt.prinoren.development.habolahoje.task;

public final class LoadDataResponse {

	/**
	 * Set when any of the four syncs returned at least one record.
	 */
	public boolean hasNewValues;
	/**
	 * Set on any IOException (a ClientProtocolException too), where message holds its text.
	 */
	public boolean hasError;
	public String message;
}
