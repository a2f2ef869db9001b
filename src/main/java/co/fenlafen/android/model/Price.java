/*
 * Three reward slots that make up a price. normalize compacts them so that set rewards fill the
 * first slots in their original order, and isEmpty checks all three slots.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import lombok.Data;

/**
 * Price of a product: a main reward and up to two alternatives
 */
@Data
public class Price {
    private Reward mainPrice;
    private Reward altPrice1;
    private Reward altPrice2;

    /**
     * Move the set rewards forward so that no empty slot stands before a set one
     */
    public void normalize() {
        Reward[] slots = {mainPrice, altPrice1, altPrice2};
        Reward[] set = new Reward[slots.length];
        int count = 0;
        // Example: null, A, B becomes A, B, null; the entries of set past count stay null and
        // clear the later slots.
        for (Reward slot : slots) {
            if (slot != null) {
                set[count++] = slot;
            }
        }
        mainPrice = set[0];
        altPrice1 = set[1];
        altPrice2 = set[2];
    }

    /**
     * @return true if no reward is set
     */
    @JsonIgnore
    @Exclude
    public boolean isEmpty() {
        return mainPrice == null && altPrice1 == null && altPrice2 == null;
    }
}
