/*
 * A single callback reporting which Favorite was clicked in favorites navigation.
 */
package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.Favorite;

public interface FavoritesNavigationListener {
    void onFavoritesNavigationItemClick(Favorite favorite);
}
