/*
 * Pairs a Competition array with a long ts value.
 */
package pt.prinoren.development.habolahoje.data;

public class CompetitionResponseData {
    public Competition[] data;
    public long ts;
}
