/*
 * Unit tests for PrivateListing, built from single-quoted JSON. They cover reading meta fields,
 * mode and level names, the fields each mode and level requires, and price resolution against a
 * TLV price with currency conversion. They also cover errors for NONE or UNKNOWN settings, the
 * hide listing factory and the PrivateListingInfo summary. Helpers build prices from EUR rewards
 * and use a converter that knows only EUR to RON, at a rate of 5.
 */
package co.fenlafen.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import co.fenlafen.android.model.PrivateListing.ListingLevel;
import co.fenlafen.android.model.PrivateListing.ListingMode;
import co.fenlafen.android.model.PrivateListing.PrivateListingInfo;

import java.math.BigDecimal;

import org.junit.Test;

public class PrivateListingTest {
    /**
     * Only EUR to RON has a rate, so any other pair gets null and the money is expected to stay
     * unconverted.
     */
    private static final Money.FxConverter EUR_TO_RON = (from, to) ->
            from == Currency.EUR && to == Currency.RON ? new BigDecimal("5") : null;

    /** Listing from JSON written with single quotes. */
    private static PrivateListing listing(String json) {
        // Every single quote is replaced, so test JSON values cannot contain an apostrophe.
        return PrivateListing.valueOf(json.replace('\'', '"'));
    }

    private static Reward money(String amount, Currency currency) {
        return Reward.valueOf(new Money(new BigDecimal(amount), currency));
    }

    private static Price price(Reward main, Reward alt1, Reward alt2) {
        Price price = new Price();
        price.setMainPrice(main);
        price.setAltPrice1(alt1);
        price.setAltPrice2(alt2);
        return price;
    }

    /** Resolves the product price 12 EUR (alternatives 6 EUR) against the TLV price 10 EUR. */
    private static Price resolve(String json, Currency defaultCurrency) {
        // The TLV main price is 10 EUR; PRODUCT amounts are expected to scale by the product price
        // over this, for example 50 x 12 / 10 = 60.
        Price tlv = price(money("10", Currency.EUR), null, null);
        // The alternative sits in the third slot with the second slot empty, so the results show
        // whether slots get compacted.
        Price product = price(money("12", Currency.EUR), null, money("6", Currency.EUR));
        return listing(json).getListingResolver(tlv, defaultCurrency, EUR_TO_RON)
                .getListingPrice(product);
    }

    private static void assertMoney(String amount, Currency currency, Reward reward) {
        // compareTo ignores scale, so 60 and 60.00 both pass where equals would fail.
        assertEquals(0, new BigDecimal(amount).compareTo(reward.getMoney().getAmountAsBigDecimal()));
        assertEquals(currency, reward.getMoney().getCurrencyAsEnum());
    }

    private static void assertPoints(int amount, Reward reward) {
        // Exactly one points entry is expected, so merged or duplicated points fail.
        assertEquals(1, reward.getPoints().size());
        assertEquals(amount, reward.getPoints().get(0).getAmount());
        assertEquals(PointCurrency.POINTS.name(), reward.getPoints().get(0).getCurrency());
    }

    @Test
    public void readsListingFromMetaJson() {
        // Both the lower-case mode "money" and the extra unknownKey are accepted.
        PrivateListing listing = listing("{'listingMode':'money','listingLevel':'PRODUCT',"
                + "'merchantId':'m1','productBountyId':'b1','moneyAmount':'50',"
                + "'moneyCurrency':'RON','pointsCurrency':'points','resellerDiscount':'0.1',"
                + "'unknownKey':1}");
        assertEquals(ListingMode.MONEY, listing.getListingModeAsEnum());
        assertEquals(ListingLevel.PRODUCT, listing.getListingLevelAsEnum());
        assertEquals("m1", listing.getMerchantId());
        assertEquals("b1", listing.getProductBountyId());
        // assertEquals on BigDecimal also compares scale, so the parsed value must keep "50"
        // exactly.
        assertEquals(new BigDecimal("50"), listing.getMoneyAmountAsBigDecimal());
        assertEquals(Currency.RON, listing.getMoneyCurrencyAsEnum());
        assertEquals(PointCurrency.POINTS, listing.getPointsCurrencyAsEnum());
        assertEquals(new BigDecimal("0.1"), listing.getResellerDiscountAsBigDecimal());
        // A field absent from the JSON reads as null, not zero.
        assertNull(listing.getPointsAmountAsBigDecimal());
        assertTrue(listing.isValid());

        assertNull(PrivateListing.valueOf(""));
        assertNull(PrivateListing.valueOf(null));
        // Unreadable JSON, unlike empty or null input, still yields a listing, but its meta is
        // null and its mode is NONE.
        PrivateListing unreadable = PrivateListing.valueOf("{not json");
        assertNull(unreadable.getMeta());
        assertEquals(ListingMode.NONE, unreadable.getListingModeAsEnum());
        assertFalse(unreadable.isValid());
    }

    @Test
    public void parsesModeAndLevelNames() {
        assertEquals(ListingMode.EITHER, ListingMode.asEnum(" Either "));
        assertEquals(ListingMode.NONE, ListingMode.asEnum(""));
        // Unlike Currency.asEnum, an unrecognised name gives UNKNOWN, which is kept apart from
        // NONE for absent input.
        assertEquals(ListingMode.UNKNOWN, ListingMode.asEnum("cash"));
        assertEquals(ListingLevel.MERCHANT, ListingLevel.asEnum(" merchant "));
        assertEquals(ListingLevel.NONE, ListingLevel.asEnum(null));
        assertEquals(ListingLevel.UNKNOWN, ListingLevel.asEnum("shop"));

        assertTrue(ListingMode.MONEY.hasMoney() && !ListingMode.MONEY.hasPoints());
        assertTrue(ListingMode.POINTS.hasPoints() && !ListingMode.POINTS.hasMoney());
        assertTrue(ListingMode.EITHER.hasMoney() && ListingMode.EITHER.hasPoints());
        assertTrue(ListingMode.BOTH.hasMoney() && ListingMode.BOTH.hasPoints());
        assertFalse(ListingMode.HIDE.hasMoney() || ListingMode.HIDE.hasPoints());
    }

    private static boolean isValid(String mode, String level, String fields) {
        // Every listing built here carries merchantId m1. fields is appended raw, so it must start
        // with a comma when it is not empty.
        return listing("{'merchantId':'m1','listingMode':'" + mode + "','listingLevel':'" + level
                + "'" + fields + "}").isValid();
    }

    @Test
    public void validatesRequiredFieldsForEachModeAndLevel() {
        // PRODUCT needs absolute amounts (moneyAmount, pointsAmount) and MERCHANT needs relative
        // ones (moneyFactor, pointsMultiplier); a field of the wrong kind fails even when present.
        assertTrue(isValid("MONEY", "PRODUCT", ",'moneyAmount':'5'"));
        assertFalse(isValid("MONEY", "PRODUCT", ",'moneyFactor':'5'"));
        assertTrue(isValid("MONEY", "MERCHANT", ",'moneyFactor':'5'"));
        assertFalse(isValid("MONEY", "MERCHANT", ",'moneyAmount':'5'"));
        assertTrue(isValid("POINTS", "PRODUCT", ",'pointsAmount':'5'"));
        assertFalse(isValid("POINTS", "MERCHANT", ",'pointsAmount':'5'"));
        assertTrue(isValid("POINTS", "MERCHANT", ",'pointsMultiplier':'5'"));
        assertTrue(isValid("EITHER", "PRODUCT", ",'moneyAmount':'5','pointsAmount':'5'"));
        // BOTH and EITHER need the right field for each side, and one side alone fails.
        assertFalse(isValid("BOTH", "PRODUCT", ",'moneyAmount':'5'"));
        assertTrue(isValid("BOTH", "MERCHANT", ",'moneyFactor':'5','pointsMultiplier':'5'"));
        assertFalse(isValid("EITHER", "MERCHANT", ",'pointsMultiplier':'5'"));
        // HIDE needs no amounts, but it still needs a known level and the merchantId, as the last
        // case, which has no merchantId, shows.
        assertTrue(isValid("HIDE", "PRODUCT", ""));
        assertFalse(isValid("", "PRODUCT", ""));
        assertFalse(isValid("HIDE", "STORE", ""));
        assertFalse(listing("{'listingMode':'HIDE','listingLevel':'PRODUCT'}").isValid());
    }

    @Test
    public void resolvesProductAmountsByRatioToTlvPrice() {
        Price price = resolve("{'listingMode':'MONEY','listingLevel':'PRODUCT','moneyAmount':'50'}",
                Currency.NONE);
        // 60 = 50 x 12 / 10, kept in EUR because neither the listing nor the caller names a
        // currency.
        assertMoney("60", Currency.EUR, price.getMainPrice());
        // The alternative in the third slot moves forward: 50 x 6 / 10.
        assertMoney("30", Currency.EUR, price.getAltPrice1());
        assertNull(price.getAltPrice2());

        price = resolve("{'listingMode':'POINTS','listingLevel':'PRODUCT','pointsAmount':'100',"
                + "'pointsCurrency':'POINTS'}", Currency.NONE);
        // 100 points x 12 / 10 = 120 for the main price, and 100 x 6 / 10 = 60 for the
        // alternative.
        assertPoints(120, price.getMainPrice());
        assertPoints(60, price.getAltPrice1());
        // Without a TLV price the amount is used as it is, its fraction dropped.
        price = listing("{'listingMode':'POINTS','listingLevel':'PRODUCT','pointsAmount':'99.9',"
                + "'pointsCurrency':'POINTS'}").getListingResolver(null, Currency.NONE, null)
                .getListingPrice(price(money("12", Currency.EUR), null, null));
        assertPoints(99, price.getMainPrice());
        // Without pointsCurrency, the resolved price is expected to be null rather than an
        // exception.
        assertNull(resolve("{'listingMode':'POINTS','listingLevel':'PRODUCT','pointsAmount':'1'}",
                Currency.NONE));
    }

    @Test
    public void resolvesMerchantFactorAndMultiplier() {
        // 12 x 1.2 = 14.4 in the second case; the expected 3 for factor 25 equals 12 x 25 / 100.
        assertMoney("3", Currency.EUR, resolve("{'listingMode':'MONEY','listingLevel':'MERCHANT',"
                + "'moneyFactor':'25'}", Currency.NONE).getMainPrice());
        assertMoney("14.4", Currency.EUR, resolve("{'listingMode':'MONEY','listingLevel':'MERCHANT',"
                + "'moneyFactor':'1.2'}", Currency.NONE).getMainPrice());
        // 12 x 10.375 = 124.5, expected as the whole number 125.
        assertPoints(125, resolve("{'listingMode':'POINTS','listingLevel':'MERCHANT',"
                + "'pointsMultiplier':'10.375','pointsCurrency':'POINTS'}", Currency.NONE)
                .getMainPrice());
    }

    @Test
    public void resolvesEitherAndBothFromMainPriceOnly() {
        // Shared tail of the JSON; each case prepends a mode and closes its quote.
        String meta = "','listingLevel':'PRODUCT','moneyAmount':'50','pointsAmount':'100',"
                + "'pointsCurrency':'POINTS'}";
        Price either = resolve("{'listingMode':'EITHER" + meta, Currency.NONE);
        // EITHER splits the main price into a money-only reward and a points-only alternative, and
        // the 6 EUR alternative is not resolved at all.
        assertMoney("60", Currency.EUR, either.getMainPrice());
        assertTrue(either.getMainPrice().getPoints().isEmpty());
        assertPoints(120, either.getAltPrice1());
        assertNull(either.getAltPrice2());

        Price both = resolve("{'listingMode':'BOTH" + meta, Currency.NONE);
        // BOTH puts money and points into one main reward and leaves no alternative.
        assertMoney("60", Currency.EUR, both.getMainPrice());
        assertPoints(120, both.getMainPrice());
        assertNull(both.getAltPrice1());

        // HIDE resolves to null even when amounts are present.
        assertNull(resolve("{'listingMode':'HIDE" + meta, Currency.NONE));
    }

    @Test
    public void resolvesCurrencyByPrecedenceAndConverts() {
        // Factor 1 keeps the 12 EUR amount, so only the currency handling changes the results
        // below.
        String merchant = "{'listingMode':'MONEY','listingLevel':'MERCHANT','moneyFactor':'1'";
        // The caller's default applies when the listing names no currency.
        assertMoney("60", Currency.RON, resolve(merchant + "}", Currency.RON).getMainPrice());
        // The listing's currency overrides the caller's default.
        assertMoney("60", Currency.RON, resolve(merchant + ",'moneyCurrency':'RON'}", Currency.USD)
                .getMainPrice());
        // Without a rate for the pair the money stays as it is.
        assertMoney("12", Currency.EUR, resolve(merchant + "}", Currency.USD).getMainPrice());
        // PRODUCT amounts are listed in the resolved currency.
        assertMoney("60", Currency.USD, resolve("{'listingMode':'MONEY','listingLevel':'PRODUCT',"
                + "'moneyAmount':'50'}", Currency.USD).getMainPrice());
        // MERCHANT points are counted per unit of the resolved currency: 12 EUR = 60 RON.
        assertPoints(120, resolve("{'listingMode':'POINTS','listingLevel':'MERCHANT',"
                + "'pointsMultiplier':'2','pointsCurrency':'POINTS'}", Currency.RON).getMainPrice());
    }

    @Test
    public void refusesNoneAndUnknownModeOrLevel() {
        // The messages carry the enum constant, so a missing mode reads NONE and an unrecognised
        // level reads UNKNOWN.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> resolve("{'listingLevel':'PRODUCT'}", Currency.NONE));
        assertEquals("Unhandled listing mode: NONE", e.getMessage());
        e = assertThrows(IllegalArgumentException.class,
                () -> resolve("{'listingMode':'MONEY','listingLevel':'shop'}", Currency.NONE));
        assertEquals("Unhandled listing level: UNKNOWN", e.getMessage());
    }

    /**
     * Every bounty gets merchant m1 on its product, which the hide listing is expected to copy.
     */
    private static Bounty bounty(String id, String meta) {
        Product product = new Product();
        product.setMerchantId("m1");
        Bounty bounty = new Bounty();
        bounty.setId(id);
        bounty.setProduct(product);
        bounty.setMeta(meta);
        return bounty;
    }

    @Test
    public void createsHideProductListing() {
        // The bounty's meta is null; the hide listing takes the merchant and bounty id from the
        // bounty itself.
        PrivateListing hide = PrivateListing.createHideProductListing(bounty("b1", null));
        assertEquals(ListingMode.HIDE, hide.getListingModeAsEnum());
        assertEquals(ListingLevel.PRODUCT, hide.getListingLevelAsEnum());
        assertEquals("m1", hide.getMerchantId());
        assertEquals("b1", hide.getProductBountyId());
        assertTrue(hide.isValid());
    }

    @Test
    public void summarisesListingBounty() {
        // The listing bounty's own id becomes privateListingBountyId, and the mode and level are
        // kept as normalised enum names.
        PrivateListingInfo listed = PrivateListingInfo.create(
                bounty("l1", "{\"listingMode\":\"money\",\"listingLevel\":\"PRODUCT\"}"));
        assertEquals("l1", listed.getPrivateListingBountyId());
        assertEquals("MONEY", listed.getListingMode());
        assertTrue(listed.isListed());
        assertFalse(listed.isDelisted());

        PrivateListingInfo delisted = PrivateListingInfo.create(
                bounty("l2", "{\"listingMode\":\"HIDE\",\"listingLevel\":\"shop\"}"));
        // The level "shop" normalises to UNKNOWN, yet HIDE still counts as delisted.
        assertEquals("UNKNOWN", delisted.getListingLevel());
        assertTrue(delisted.isDelisted());
        assertFalse(delisted.isListed());

        // Both flags depend on a non-empty privateListingBountyId, not just on the mode.
        delisted.setPrivateListingBountyId("");
        assertFalse(delisted.isDelisted() || delisted.isListed());
        // A bounty without meta, or no bounty at all, gives no info.
        assertNull(PrivateListingInfo.create(bounty("b1", null)));
        assertNull(PrivateListingInfo.create(null));
    }
}
