/*
 * Carries only the _id of a game and no other field.
 */
package pt.prinoren.development.habolahoje.data;

public class DeletedGame {
    public String _id;
}
