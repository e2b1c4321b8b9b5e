/*
 * Sections a menu point can open, each parsed from the JSON string above it; UNKNOWN has no JSON
 * name and is what MenuPoint returns for a null section.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

public enum AppSection {
    @SerializedName("automat_single_selection")
    AUTOMAT_SINGLE_SELECTION,
    @SerializedName("automat_multi_selection")
    AUTOMAT_MULTI_SELECTION,
    @SerializedName("automat_list")
    AUTOMAT_LIST,
    @SerializedName("travel_other_places")
    TRAVEL_OTHER_PLACED,
    UNKNOWN
}
