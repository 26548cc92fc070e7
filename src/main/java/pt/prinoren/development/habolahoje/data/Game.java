/*
 * Holds one game with its team, competition and TV ids. toString gives the home team, " Vs ", the
 * away team, then date and hour. isNew compares creationDate with updateDate, so creationDate must
 * be non-null.
 */
package pt.prinoren.development.habolahoje.data;

public class Game {
    public String _id;
    public Date date;
    public String hour;
    public String homeTeam;
    public String awayTeam;

    public String creationDate;
    public String updateDate;

    public String homeTeamId;
    public String awayTeamId;
    public String competitionId;
    public String tvId;

    @Override
    public String toString() {
        return this.homeTeam + " Vs " + this.awayTeam + " - " + this.date + " " + this.hour;
    }

    public boolean isNew() {
        return this.creationDate.equals(this.updateDate);
    }
}
