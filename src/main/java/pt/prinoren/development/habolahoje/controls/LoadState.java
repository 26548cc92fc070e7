/*
 * Load progress states, each shown as a back image by RefreshDataLoader.
 */
package pt.prinoren.development.habolahoje.controls;

public enum LoadState {
    NONE,
    BUSY,
    FINISHED,
    ERROR
}
