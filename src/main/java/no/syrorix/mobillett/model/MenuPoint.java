/*
 * Menu entry read from the server, possibly with nested sub-menus, links to its ticket type
 * category, icon and app, and an app section. Getters replace missing JSON values: the title
 * becomes "?", sub-menus become an empty list and the section becomes UNKNOWN. The static helpers
 * check an entry by its section and search a menu tree by id. The Listable methods let entries
 * appear in generic lists.
 */
package no.syrorix.mobillett.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

public class MenuPoint extends Resource implements Listable {

    @SerializedName("id")
    private String id;

    @SerializedName("displayName")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("defaultSubMenuId")
    private String defaultSubMenuId;

    @SerializedName("subMenu")
    private List<MenuPoint> subMenus;

    @SerializedName("sortOrder")
    private int sortOrder;

    @SerializedName("appSection")
    private AppSection appSection;

    /**
     * Has no JSON name mapping; it is set by setMenuId and is 0 until then.
     */
    private int internalId;


    public Link<TicketTypeCategory> getTicketTypeCategoryLink() throws NoSuchLinkException {
        return getLink(TicketTypeCategory.class, "ticketTypeCategory");
    }

    public Link getIconLink() throws NoSuchLinkException {
        return getLink("icon");
    }

    public Link getAppLink() throws NoSuchLinkException {
        return getLink("app");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title == null ? "?" : title;
    }

    public String getDescription() {
        return description;
    }

    public List<MenuPoint> getSubMenus() {
        return subMenus == null ? new ArrayList<MenuPoint>() : subMenus;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public AppSection getAppSection() {
        return appSection == null ? AppSection.UNKNOWN : appSection;
    }

    public void setMenuId(int internalId) {
        this.internalId = internalId;
    }

    public int getMenuId() {
        return internalId;
    }

    public String getDefaultSubMenuId() {
        return defaultSubMenuId;
    }

    /**
     * True only for a section other than UNKNOWN; since getAppSection turns null into UNKNOWN, an
     * entry without a section is invalid.
     */
    public static boolean isValidMenuPoint(final MenuPoint menuPoint) {
        boolean validMenuPoint = Arrays.asList(AppSection.values()).contains(menuPoint.getAppSection());
        validMenuPoint = validMenuPoint && !AppSection.UNKNOWN.equals(menuPoint.getAppSection());
        return validMenuPoint;
    }

    /**
     * Checks each top-level entry, then its direct sub-menus, and returns the first id match in
     * list order; deeper levels are not searched. A null id returns null at once, as does a search
     * with no match.
     */
    public static MenuPoint findMenuPoint(final List<MenuPoint> menuPoints, final String menuPointId) {
        if (menuPointId == null) {
            return null;
        }

        for (MenuPoint menuPoint : menuPoints) {
            if (menuPoint.getId().equals(menuPointId)) {
                return menuPoint;
            }

            for (MenuPoint subMenu : menuPoint.getSubMenus()) {
                if (subMenu.getId().equals(menuPointId)) {
                    return subMenu;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "(" + getId() + ") " + getTitle();
    }

    @Override
    public String getTitle(Context context) {
        return getTitle();
    }

    @Override
    public String getSubTitle(Context context) {
        return getDescription();
    }

    /**
     * 0 means no local drawable; the icon is only available through getIconLink.
     */
    @Override
    public int getIconResourceId(Context context) {
        return 0;
    }
}
