/*
 * Holds an amount and a currency as strings, so stored values are kept exactly as written. The
 * typed getters parse them on each read, and multiply and convertOpt return new Money, leaving
 * this one unchanged. Exchange rates come only from an FxConverter supplied by the caller.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.math.BigDecimal;

import lombok.Data;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Amount of money in a currency. All values are kept as strings and parsed on each read.
 */
@Data
public class Money {

    /**
     * Exchange rates supplied by the caller
     */
    public interface FxConverter {
        /**
         * @return Rate that converts an amount in from into an amount in to, or null if unknown
         */
        BigDecimal getRate(Currency from, Currency to);
    }

    private String amount;
    private String currency;

    public Money(BigDecimal amount, Currency currency) {
        // toPlainString avoids exponent form, so a value such as 1E+3 is stored as "1000".
        this.amount = amount.toPlainString();
        this.currency = currency.name();
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getAmountAsBigDecimal() {
        // Gives null for a missing or non-numeric amount; multiply and convertOpt use this result
        // directly, so they need a numeric amount.
        return NumberUtils.isCreatable(amount) ? new BigDecimal(amount) : null;
    }

    @JsonIgnore
    @Exclude
    public Currency getCurrencyAsEnum() {
        return Currency.asEnum(currency);
    }

    /**
     * @param factor Factor to multiply the amount by
     * @return New Money in the same currency
     */
    public Money multiply(BigDecimal factor) {
        return new Money(getAmountAsBigDecimal().multiply(factor), getCurrencyAsEnum());
    }

    /**
     * Convert to another currency if possible
     * @param to Target currency
     * @param fxConverter Rate source, may be null
     * @return Converted Money, or this Money if there is no converter, no target currency, or
     * no rate for the pair, or it is already in that currency
     */
    public Money convertOpt(Currency to, FxConverter fxConverter) {
        Currency from = getCurrencyAsEnum();
        // Returns before any rate is asked for: converting 12 EUR to EUR, or any amount with no
        // converter, returns this same object.
        if (fxConverter == null || to == Currency.NONE || to == from) {
            return this;
        }
        BigDecimal rate = fxConverter.getRate(from, to);
        // With a rate of 4.97, 12 EUR becomes a new Money of 59.64 in the target currency; the
        // product's scale is the sum of both scales.
        return rate != null ? new Money(getAmountAsBigDecimal().multiply(rate), to) : this;
    }
}
