/*
 * Product record holding only a merchant id; extra stored properties are ignored.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

/**
 * Product sold by a merchant
 */
@Data
@IgnoreExtraProperties
public class Product {
    private String merchantId;
}
