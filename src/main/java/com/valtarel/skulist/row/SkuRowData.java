/*
 * An immutable value built once from a store listing. The adapter shows its title, price and
 * description, starts a purchase from its sku and type, and PriceAmountComparator orders rows by
 * its micros amount.
 */
package com.valtarel.skulist.row;

/**
 * One product row of the premium offer: its store listing.
 */
public class SkuRowData {
    private final String sku;
    private final String title;
    /**
     * The price as already-formatted display text, shown exactly as given.
     */
    private final String price;
    private final String description;
    private final String billingType;
    /**
     * The price in millionths of the currency unit, as Play Billing reports it; for example, 4.99
     * is stored as 4990000.
     */
    private final long priceAmountMicros;

    public SkuRowData(String sku, String title, String price, String description, String type, long priceAmountMicros) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        // The constructor parameter is named type, and getSkuType returns this value unchanged;
        // SkusAdapter passes it to startPurchaseFlow.
        this.billingType = type;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getSkuType() {
        return billingType;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
