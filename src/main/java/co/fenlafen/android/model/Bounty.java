/*
 * Bounty record stored in Firebase. getAsPrivateListing builds a new listing from the meta string
 * on every call, and the getter is excluded from both Jackson and Firebase serialisation.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

/**
 * Bounty offered for a product; a private listing bounty carries its listing as meta JSON
 */
@Data
@IgnoreExtraProperties
public class Bounty {
    private String id;
    private Product product;
    private String meta;

    /**
     * @return Private listing read from the meta JSON, or null if the bounty has none
     */
    @JsonIgnore
    @Exclude
    public PrivateListing getAsPrivateListing() {
        return PrivateListing.valueOf(meta);
    }
}
