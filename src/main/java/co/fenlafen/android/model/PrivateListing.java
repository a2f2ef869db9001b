/*
 * Describes how a merchant's private listing rewrites a bounty's price, stored as string fields in
 * a JSON-backed MetaInfo held in the inherited meta field. The outer accessors turn those strings
 * into enums and BigDecimals, returning NONE or null when meta or a field is absent.
 * ListingResolver is created per listing through getListingResolver with a reference (TLV) price,
 * a default currency and an FX converter; getListingPrice then sends each reward slot through
 * convertReward according to the listing's mode and level. PrivateListingInfo is a compact summary
 * built from a Bounty, and isValid checks that the fields each mode and level combination needs
 * are present.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Metadata information for merchant private listing bounty
 */
@IgnoreExtraProperties
public class PrivateListing extends BaseMetaModel<PrivateListing.MetaInfo> {

    /**
     * EITHER and BOTH count as both money and points, while HIDE marks a delisting that carries no
     * reward.
     */
    public enum ListingMode {
        NONE,
        MONEY,
        POINTS,
        EITHER,
        BOTH,
        HIDE,
        UNKNOWN;

        /**
         * Convert string to enum
         * @param name Mode name
         * @return ListingMode enum, {@link #NONE} if empty, or {@link #UNKNOWN}
         */
        public static ListingMode asEnum(String name) {
            // Null and "" map to NONE, so an absent field can be told apart from an unrecognised
            // one.
            if (StringUtils.isEmpty(name)) {
                return NONE;
            }
            try {
                // Surrounding spaces and letter case are ignored, so " either " parses as EITHER;
                // Locale.US keeps the upper-casing independent of the device locale.
                return ListingMode.valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // Unrecognised text becomes UNKNOWN instead of propagating the exception, so
                // callers are expected to check isValid.
                return UNKNOWN;
            }
        }

        /**
         * @return true if this mode includes a money reward
         */
        public boolean hasMoney() {
            return this == MONEY || this == EITHER || this == BOTH;
        }

        /**
         * @return true if this mode includes a points reward
         */
        public boolean hasPoints() {
            return this == POINTS || this == EITHER || this == BOTH;
        }

        /**
         * @return true if listing mode is valid (no UNKNOWN and NONE)
         */
        public boolean isValid() {
            // HIDE counts as valid here even though it reports neither money nor points.
            return this != NONE && this != UNKNOWN;
        }
    }

    /**
     * At PRODUCT level the listing gives fixed amounts that convertReward scales against the TLV
     * price; at MERCHANT level it gives a factor and a multiplier applied to the bounty's own
     * money.
     */
    public enum ListingLevel {
        NONE,
        PRODUCT,
        MERCHANT,
        UNKNOWN;

        /**
         * Convert string to enum
         * @param name Level name
         * @return ListingLevel enum, {@link #NONE} if empty, or {@link #UNKNOWN}
         */
        public static ListingLevel asEnum(String name) {
            if (StringUtils.isEmpty(name)) {
                return NONE;
            }
            try {
                return ListingLevel.valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * @return true if listing level is valid (no UNKNOWN and NONE)
         */
        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MetaInfo {
        private String listingLevel;
        private String listingMode;
        private String merchantId;
        private String moneyCurrency;
        private String pointsCurrency;
        private String productBountyId;
        /**
         * The amounts are read for PRODUCT level, and moneyFactor and pointsMultiplier for
         * MERCHANT level, by both convertReward and isValid.
         */
        private String moneyAmount;
        private String pointsAmount;
        private String resellerDiscount;
        private String moneyFactor;
        private String pointsMultiplier;
    }

    /**
     * Summary of a private listing, recording the listing bounty's id and its level and mode as
     * enum names.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivateListingInfo {
        private String privateListingBountyId;
        private String listingLevel;
        private String listingMode;

        /**
         * @return listingLevel as enum {@link ListingLevel}
         */
        @JsonIgnore
        @Exclude
        public ListingLevel getListingLevelAsEnum() {
            return ListingLevel.asEnum(listingLevel);
        }

        /**
         * @return listingMode as enum {@link ListingMode}
         */
        @JsonIgnore
        @Exclude
        public ListingMode getListingModeAsEnum() {
            return ListingMode.asEnum(listingMode);
        }

        /**
         * @return true if this object represents a delisted profile
         */
        @JsonIgnore
        @Exclude
        public boolean isDelisted() {
            // Delisted requires both a bounty id and HIDE mode; with no id, both this method and
            // isListed return false.
            return !StringUtils.isEmpty(privateListingBountyId)
                    && getListingModeAsEnum() == ListingMode.HIDE;
        }

        /**
         * @return true if this object represents a valid listed profile
         */
        @JsonIgnore
        @Exclude
        public boolean isListed() {
            // Any mode other than HIDE counts as listed, including NONE and UNKNOWN, as long as an
            // id is present.
            return !StringUtils.isEmpty(privateListingBountyId)
                    && getListingModeAsEnum() != ListingMode.HIDE;
        }

        /**
         * @param bounty Private listing bounty
         * @return Pre-filled PrivateListingInfo object, or null if bounty is not a private listing
         */
        public static PrivateListingInfo create(Bounty bounty) {
            if (bounty == null) {
                return null;
            }
            PrivateListing listing = bounty.getAsPrivateListing();
            if (listing == null) {
                return null;
            }
            PrivateListingInfo info = new PrivateListingInfo();
            info.setPrivateListingBountyId(bounty.getId());
            // The parsed enum's name is stored, so an unrecognised raw mode is saved as "UNKNOWN"
            // and reads back the same through asEnum.
            info.setListingMode(listing.getListingModeAsEnum().toString());
            info.setListingLevel(listing.getListingLevelAsEnum().toString());
            return info;
        }
    }

    /**
     * Product Price resolver and converter for price, currency, and fxConverter
     */
    public class ListingResolver {
        /**
         * Only the main price of tlvPrice is read, as the base that product-level amounts are
         * scaled against.
         */
        private final Price tlvPrice;
        private final Currency defaultCurrency;
        private final Money.FxConverter fxConverter;

        public ListingResolver(Price tlvPrice, Currency defaultCurrency,
                               Money.FxConverter fxConverter) {
            this.tlvPrice = tlvPrice;
            this.defaultCurrency = defaultCurrency;
            this.fxConverter = fxConverter;
        }

        /**
         * Returns null when the slot has no money reward, so a points-only input slot yields
         * nothing in either mode; the defaultCurrency parameter shadows the field and is
         * reassigned only locally.
         */
        private Reward convertReward(Reward tlvReward, Reward reward, ListingMode mode,
                                     ListingLevel level, Currency defaultCurrency,
                                     Money.FxConverter fxConverter) {
            if (reward == null || !reward.hasMoney()) {
                return null;
            }

            // Resolving value
            BigDecimal multiplier = null;
            // The multiplier is the ratio of this reward to the TLV reward: 30 against 20 gives
            // 1.5. DECIMAL128 bounds the precision so that ratios such as 10/3 do not raise a
            // non-terminating-decimal exception.
            if (level == ListingLevel.PRODUCT
                    && tlvReward != null && tlvReward.hasMoney()) {
                multiplier = reward.getMoney().getAmountAsBigDecimal()
                        .divide(tlvReward.getMoney().getAmountAsBigDecimal(),
                                MathContext.DECIMAL128);
            }

            // Resolving currency
            Currency currency = getMoneyCurrencyAsEnum();
            // Currency precedence is the listing's moneyCurrency, then the resolver's default,
            // then the reward's own currency.
            if (currency != Currency.NONE) {
                // Prefers PrivateListing to override default currency
                defaultCurrency = currency;
            }
            if (defaultCurrency == Currency.NONE) {
                // If there are no default defaultCurrency provided, derive from money reward object
                defaultCurrency = reward.getMoney().getCurrencyAsEnum();
            }


            // At MERCHANT level the bounty's money is scaled by the effective factor. At PRODUCT
            // level the listing's moneyAmount, in the resolved currency, is scaled by the ratio:
            // amount 10 with ratio 1.5 gives 15. Either result is then converted to the resolved
            // currency.
            if (mode == ListingMode.MONEY) {
                Money money;
                if (level == ListingLevel.MERCHANT) {
                    money = reward.getMoney().multiply(getEffectiveMoneyFactor());
                } else {
                    money = new Money(getMoneyAmountAsBigDecimal(), defaultCurrency);
                    if (multiplier != null) {
                        money = money.multiply(multiplier);
                    }
                }
                return Reward.valueOf(money.convertOpt(defaultCurrency, fxConverter));
            }

            if (mode == ListingMode.POINTS) {
                // Without a valid points currency no points reward can be built, so the slot is
                // dropped.
                PointCurrency pointCurrency = getPointsCurrencyAsEnum();
                if (!pointCurrency.isValid()) {
                    return null;
                }
                int pointsAmount;
                if (level == ListingLevel.MERCHANT) {
                    // The money is converted to the resolved currency before the multiplier is
                    // applied, then rounded half-up to a whole number: 4.25 × 3 = 12.75 becomes
                    // 13.
                    pointsAmount = reward.getMoney()
                            .convertOpt(defaultCurrency, fxConverter)
                            .getAmountAsBigDecimal()
                            .multiply(getPointsMultiplierAsBigDecimal())
                            .setScale(0, RoundingMode.HALF_UP)
                            .intValue();
                } else {
                    // With a ratio the scaled points are rounded half-up (200 × 1.5 = 300);
                    // without one, intValue drops any fraction, so "250.7" gives 250.
                    BigDecimal bd = getPointsAmountAsBigDecimal();
                    if (multiplier != null) {
                        bd = bd.multiply(multiplier)
                                .setScale(0, RoundingMode.HALF_UP);
                    }
                    pointsAmount = bd.intValue();
                }
                Reward newReward = new Reward();
                newReward.addPoints(new Points(pointsAmount, pointCurrency));
                return newReward;
            }

            // EITHER, BOTH and HIDE reach this point; getListingPrice splits EITHER and BOTH into
            // separate MONEY and POINTS calls, so here only HIDE yields null.
            return null;
        }

        /**
         * @param reward Price to resolve
         * @return Product/merchant listing price block
         */
        public Price getListingPrice(Price reward) {
            // A null input price gives null without checking the listing.
            if (reward == null) {
                return null;
            }
            // Sanity check
            ListingMode listingMode = getListingModeAsEnum();
            // NONE and UNKNOWN cannot be resolved and throw; HIDE passes and reaches the final
            // branch, where every slot converts to null.
            if (listingMode == ListingMode.NONE || listingMode == ListingMode.UNKNOWN) {
                throw new IllegalArgumentException("Unhandled listing mode: " + listingMode);
            }
            ListingLevel listingLevel = getListingLevelAsEnum();
            if (listingLevel == ListingLevel.NONE || listingLevel == ListingLevel.UNKNOWN) {
                throw new IllegalArgumentException("Unhandled listing level: " + listingLevel);
            }

            // Retrieve original TLV pricing
            Reward tlvReward = tlvPrice != null ? tlvPrice.getMainPrice() : null;

            // Resolve listing profile
            Price price = new Price();
            // EITHER offers money as the main price and points as the first alternative, both
            // derived from the input's main price; the input's alternative prices are not read.
            if (listingMode == ListingMode.EITHER) {
                price.setMainPrice(convertReward(tlvReward, reward.getMainPrice(),
                        ListingMode.MONEY, listingLevel, defaultCurrency, fxConverter));
                price.setAltPrice1(convertReward(tlvReward, reward.getMainPrice(),
                        ListingMode.POINTS, listingLevel, defaultCurrency, fxConverter));
            } else if (listingMode == ListingMode.BOTH) {
                // BOTH merges the money and points rewards into a single main price that requires
                // both.
                price.setMainPrice(Reward.add(
                        convertReward(tlvReward, reward.getMainPrice(), ListingMode.MONEY,
                                listingLevel, defaultCurrency, fxConverter),
                        convertReward(tlvReward, reward.getMainPrice(), ListingMode.POINTS,
                                listingLevel, defaultCurrency, fxConverter)
                ));
            } else {
                // Single-mode listings convert each of the three slots independently with the same
                // mode and level.
                price.setMainPrice(convertReward(tlvReward, reward.getMainPrice(),
                        listingMode, listingLevel, defaultCurrency, fxConverter));
                price.setAltPrice1(convertReward(tlvReward, reward.getAltPrice1(),
                        listingMode, listingLevel, defaultCurrency, fxConverter));
                price.setAltPrice2(convertReward(tlvReward, reward.getAltPrice2(),
                        listingMode, listingLevel, defaultCurrency, fxConverter));
            }
            // After normalising, a price with nothing left, such as under HIDE, is reported as
            // null rather than as an empty object.
            price.normalize();
            return price.isEmpty() ? null : price;
        }
    }

    public PrivateListing() {
        // Passes null JSON, leaving meta to be filled through setMeta as createHideProductListing
        // does.
        this(null);
    }

    private PrivateListing(String json) {
        super(MetaInfo.class, json);
    }

    @JsonIgnore
    @Exclude
    public static PrivateListing valueOf(String json) {
        // Null or empty JSON yields null instead of an object with no meta.
        return !StringUtils.isEmpty(json) ? new PrivateListing(json) : null;
    }

    @JsonIgnore
    @Exclude
    public ListingResolver getListingResolver(Price tlvPrice, Currency defaultCurrency,
                                              Money.FxConverter fxConverter) {
        // The resolver is an inner instance that reads this listing's meta at call time, so
        // changes to meta after creation affect later getListingPrice calls.
        return new ListingResolver(tlvPrice, defaultCurrency, fxConverter);
    }

    /**
     * Utility function to create private listing bounty for hiding
     * @param bounty Reference bounty that is listed
     * @return New PrivateListing object with HIDE mode
     */
    public static PrivateListing createHideProductListing(Bounty bounty) {
        // Only level, mode, merchant id and product bounty id are set, because isValid accepts
        // HIDE without amounts; bounty and its product must be non-null.
        MetaInfo metaInfo = new MetaInfo();
        metaInfo.setListingLevel(ListingLevel.PRODUCT.name());
        metaInfo.setListingMode(ListingMode.HIDE.name());
        metaInfo.setMerchantId(bounty.getProduct().getMerchantId());
        metaInfo.setProductBountyId(bounty.getId());
        PrivateListing listing = new PrivateListing();
        listing.setMeta(metaInfo);
        return listing;
    }

    @JsonIgnore
    @Exclude
    public ListingLevel getListingLevelAsEnum() {
        // Missing meta gives NONE, the same as an empty field.
        return ListingLevel.asEnum(meta != null ? meta.listingLevel : null);
    }

    @JsonIgnore
    @Exclude
    public ListingMode getListingModeAsEnum() {
        return ListingMode.asEnum(meta != null ? meta.listingMode : null);
    }

    @JsonIgnore
    @Exclude
    public String getMerchantId() {
        return meta != null ? meta.merchantId : null;
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getMoneyAmountAsBigDecimal() {
        // isCreatable rejects null, empty and non-numeric text, so such values return null instead
        // of throwing.
        return meta != null && NumberUtils.isCreatable(meta.moneyAmount)
                ? new BigDecimal(meta.moneyAmount)
                : null;
    }

    @JsonIgnore
    @Exclude
    public Currency getMoneyCurrencyAsEnum() {
        return Currency.asEnum(meta != null ? meta.moneyCurrency : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getMoneyFactorAsBigDecimal() {
        return meta != null && NumberUtils.isCreatable(meta.moneyFactor)
                ? new BigDecimal(meta.moneyFactor)
                : null;
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getEffectiveMoneyFactor() {
        BigDecimal factor = getMoneyFactorAsBigDecimal();
        // An integer part above 15 is treated as a percentage: 80 becomes 0.8000, while 1.25 is
        // used as is. UNNECESSARY makes the divide throw ArithmeticException when four decimals
        // cannot hold the result exactly, as with 80.123.
        return factor.intValue() > 15
                ? factor.divide(new BigDecimal(100), 4, RoundingMode.UNNECESSARY) : factor;
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getPointsAmountAsBigDecimal() {
        return meta != null && NumberUtils.isCreatable(meta.pointsAmount)
                ? new BigDecimal(meta.pointsAmount)
                : null;
    }

    @JsonIgnore
    @Exclude
    public PointCurrency getPointsCurrencyAsEnum() {
        return PointCurrency.asEnum(meta != null ? meta.pointsCurrency : null);
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getPointsMultiplierAsBigDecimal() {
        return meta != null && NumberUtils.isCreatable(meta.pointsMultiplier)
                ? new BigDecimal(meta.pointsMultiplier)
                : null;
    }

    @JsonIgnore
    @Exclude
    public String getProductBountyId() {
        return meta != null ? meta.productBountyId : null;
    }

    @JsonIgnore
    @Exclude
    public BigDecimal getResellerDiscountAsBigDecimal() {
        return meta != null && NumberUtils.isCreatable(meta.resellerDiscount)
                ? new BigDecimal(meta.resellerDiscount)
                : null;
    }

    /**
     * Sanity-check listing mode and required fields
     * @return true if listing is valid
     */
    @JsonIgnore
    @Exclude
    public boolean isValid() {
        if (meta == null) {
            return false;
        }
        // The raw strings are checked for null first; empty strings pass here and are rejected by
        // the enum checks that follow.
        if (meta.merchantId == null || meta.listingMode == null || meta.listingLevel == null) {
            return false;
        }

        // Sanity checks
        if (!getListingLevelAsEnum().isValid() || !getListingModeAsEnum().isValid()) {
            return false;
        }
        // Each mode and level pair requires its own numeric fields; only presence is checked, not
        // whether they parse as numbers.
        switch (getListingModeAsEnum()) {
            case MONEY:
                switch (getListingLevelAsEnum()) {
                    case PRODUCT:
                        return meta.moneyAmount != null;
                    case MERCHANT:
                        return meta.moneyFactor != null;
                }
                break;
            case POINTS:
                switch (getListingLevelAsEnum()) {
                    case PRODUCT:
                        return meta.pointsAmount != null;
                    case MERCHANT:
                        return meta.pointsMultiplier != null;
                }
                break;
            case EITHER:
            case BOTH:
                switch (getListingLevelAsEnum()) {
                    case PRODUCT:
                        // EITHER and BOTH require both the money and the points inputs, because
                        // getListingPrice converts both.
                        return meta.moneyAmount != null && meta.pointsAmount != null;
                    case MERCHANT:
                        return meta.moneyFactor != null && meta.pointsMultiplier != null;
                }
                break;
            // HIDE needs nothing beyond merchant id, mode and level.
            case HIDE:
                return true;
        }
        return true;
    }
}
