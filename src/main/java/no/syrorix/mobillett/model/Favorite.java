/*
 * Saved ticket choice made of a menu point id, a sub-menu point id, a title and a zone selection;
 * being Serializable, it can be stored or passed as one object.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Favorite implements Serializable {

    public static final String EXTRA_FAVORITE_DATA = "no.syrorix.mobillett.model.Favorite.extra.FAVORITE_DATA";

    @SerializedName("menuPointId")
    protected String menuPointId;

    @SerializedName("subMenuPointId")
    protected String subMenuPointId;

    @SerializedName("title")
    protected String title;

    @SerializedName("selection")
    protected ZoneSelection selection;

    public Favorite(String menuPointId, String subMenuPointId, String title, ZoneSelection selection) {
        this.menuPointId = menuPointId;
        this.subMenuPointId = subMenuPointId;
        this.title = title;
        this.selection = selection;
    }

    public String getSubMenuPoint() {
        return subMenuPointId;
    }

    public ZoneSelection getSelection() {
        return selection;
    }

    public String getTitle() {
        return title;
    }

    public String getMenuPointId() {
        return menuPointId;
    }

    /**
     * Two favorites match when their sub-menu point ids are equal and their selections are both
     * null or equal. menuPointId and title are ignored, so two favorites with different titles for
     * the same sub-menu and zones compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (! (o instanceof Favorite)) {
            return false;
        }
        final Favorite other = (Favorite) o;
        boolean isEqual = getSubMenuPoint().equals(other.getSubMenuPoint());
        isEqual = isEqual && (selection == null && other.selection == null ||
                selection != null && selection.equals(other.selection));
        return isEqual;
    }

}
