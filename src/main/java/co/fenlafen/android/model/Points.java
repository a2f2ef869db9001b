/*
 * Amount of points, with its currency stored by constant name, for example "POINTS".
 */
package co.fenlafen.android.model;

import lombok.Data;

/**
 * Amount of points in a point currency
 */
@Data
public class Points {
    private int amount;
    private String currency;

    public Points(int amount, PointCurrency currency) {
        this.amount = amount;
        this.currency = currency.name();
    }
}
