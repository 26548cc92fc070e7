/*
 * Pairs a Game array with a long ts value.
 */
package pt.prinoren.development.habolahoje.data;

public class GameResponseData {
    public Game[] data;
    public long ts;
}
