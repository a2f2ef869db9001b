/*
 * Point currency names. Unlike Currency, an empty name gives NONE while an unrecognised one gives
 * UNKNOWN. isValid rejects both, so only a named constant such as POINTS passes.
 */
package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum PointCurrency {
    NONE,
    POINTS,
    UNKNOWN;

    /**
     * Convert string to enum
     * @param name Point currency name
     * @return PointCurrency enum, {@link #NONE} if empty, or {@link #UNKNOWN}
     */
    public static PointCurrency asEnum(String name) {
        if (StringUtils.isEmpty(name)) {
            return NONE;
        }
        try {
            // The name is trimmed and upper-cased in the US locale, so " points " matches POINTS.
            return PointCurrency.valueOf(name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

    /**
     * @return true if point currency is valid (no UNKNOWN and NONE)
     */
    public boolean isValid() {
        return this != NONE && this != UNKNOWN;
    }
}
