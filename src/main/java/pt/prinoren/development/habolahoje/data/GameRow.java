/*
 * Holds one display row that flattens a game together with its competition and TV names.
 * getSimpleDate zero-pads day and month to two digits, so day 5 of month 3 gives "05/03"; date
 * must be non-null when it is called.
 */
package pt.prinoren.development.habolahoje.data;

public class GameRow {
    public String gameId;
    public Date date;
    public String hour;
    public String homeTeam;
    public String homeTeamId;
    public String awayTeam;
    public String awayTeamId;
    public String competitionId;
    public String competitionShortName;
    public String competitionLongName;
    public String competitionImageURL;
    public String TVLongName;
    @Override
    public String toString() {
        return this.homeTeam + "-" + this.awayTeam + "-" + this.competitionShortName;
    }

    public String getSimpleDate() {
        return String.format("%02d",date.day) + "/" + String.format("%02d",date.month);
    }
}
