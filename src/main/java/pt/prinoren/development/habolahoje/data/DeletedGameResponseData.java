/*
 * Pairs a DeletedGame array with a long ts value.
 */
package pt.prinoren.development.habolahoje.data;

public class DeletedGameResponseData {
    public DeletedGame[] data;
    public long ts;
}
