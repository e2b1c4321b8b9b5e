/*
 * Request body carrying the one email address to which a receipt should be sent.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailReceiptRequest implements Serializable {

    @SerializedName("email")
    private String email;


    public EmailReceiptRequest(String email) {
        this.email = email;
    }
}
