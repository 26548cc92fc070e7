/*
 * Holds one TV record; isNew is true when creationDate equals updateDate, so creationDate must be
 * non-null.
 */
package pt.prinoren.development.habolahoje.data;

public class TV {
    public String _id;
    public String shortName;
    public String longName;
    public String imageURL;
    public String creationDate;
    public String updateDate;
    public boolean isNew() {
        return this.creationDate.equals(this.updateDate);
    }
}
