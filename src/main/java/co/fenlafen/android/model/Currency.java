/*
 * Currency codes, with NONE for a missing or unrecognised code. asEnum trims the name and
 * upper-cases it in the US locale, so " eur " gives EUR and "GBP" gives NONE.
 */
package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum Currency {
    NONE,
    EUR,
    RON,
    USD;

    /**
     * Convert string to enum
     * @param name Currency code
     * @return Currency enum, or {@link #NONE} if empty or unknown
     */
    public static Currency asEnum(String name) {
        if (StringUtils.isEmpty(name)) {
            return NONE;
        }
        try {
            return Currency.valueOf(name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}
