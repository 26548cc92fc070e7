/*
 * Holds one team record as public fields, with no methods.
 */
package pt.prinoren.development.habolahoje.data;

public final class Team {
    public String _id;
    public String countryId;
    public String teamName;
    public String longName;
    public String imageURL;
    public String creationDate;
    public String updateDate;
}
