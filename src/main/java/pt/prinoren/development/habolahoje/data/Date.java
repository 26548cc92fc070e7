package pt.prinoren.development.habolahoje.data;

/**
 * A game's calendar date as the server sends it and the games table stores it; month is 1-based.
 */
public class Date {
    public int day;
    public int month;
    public int year;

    @Override
    public String toString() {
        // Day and month are padded to two digits, the year is not: 3/1/2027 prints as
        // "03/01/2027".
        return String.format("%02d/%02d/%d", day, month, year);
    }
}
