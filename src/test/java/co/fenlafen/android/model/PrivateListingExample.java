/*
 * Reads all of standard input as UTF-8 and parses it with PrivateListing.valueOf. It then prints
 * validity, mode, level and the resolved price. If the resolver refuses, it throws an
 * IllegalArgumentException and that message is printed instead.
 */
package co.fenlafen.android.model;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Example: reads a listing's meta JSON from standard input and prints what it makes of a sample
 * product priced 12 EUR (alternative 6 EUR), whose TLV price is 10 EUR.
 */
public class PrivateListingExample {

    private static Reward eur(String amount) {
        // A null amount gives a null reward, which leaves that price slot empty.
        return amount != null ? Reward.valueOf(new Money(new BigDecimal(amount), Currency.EUR)) : null;
    }

    private static Price price(String mainEur, String altEur) {
        Price price = new Price();
        price.setMainPrice(eur(mainEur));
        price.setAltPrice1(eur(altEur));
        return price;
    }

    public static void main(String[] args) throws Exception {
        // The input is trimmed, so a trailing newline from the shell does not reach the parser.
        String json = new String(System.in.readAllBytes(), StandardCharsets.UTF_8).trim();
        PrivateListing listing = PrivateListing.valueOf(json);
        // Only empty input gives no listing. Unreadable JSON still gives a listing with null meta,
        // which then prints as invalid.
        if (listing == null) {
            System.out.println("no listing");
            return;
        }
        // The caller's exchange rates: one fixed rate, EUR to RON.
        Money.FxConverter fx = (from, to) ->
                from == Currency.EUR && to == Currency.RON ? new BigDecimal("4.97") : null;
        System.out.println("valid: " + listing.isValid());
        System.out.println("mode: " + listing.getListingModeAsEnum()
                + ", level: " + listing.getListingLevelAsEnum());
        try {
            Price price = listing.getListingResolver(price("10", null), Currency.NONE, fx)
                    .getListingPrice(price("12", "6"));
            System.out.println("price: " + price);
        } catch (IllegalArgumentException e) {
            System.out.println("price: " + e.getMessage());
        }
    }
}
