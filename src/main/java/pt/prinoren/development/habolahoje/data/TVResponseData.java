/*
 * Pairs a TV array with a long ts value.
 */
package pt.prinoren.development.habolahoje.data;

public class TVResponseData {
    public TV[] data;
    public long ts;
}
