/*
 * Server-supplied countdown made of a length in whole seconds, read from the JSON duration field,
 * and a description text.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountDown implements Serializable {

    @SerializedName("duration")
    private int durationInSeconds;

    @SerializedName("description")
    private String description;


    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public String getDescription() {
        return description;
    }
}
