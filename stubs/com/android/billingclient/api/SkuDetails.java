// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), not served by any registry: the store listing of one product.
package com.android.billingclient.api;

/**
 * Holds listing fields passed straight to the constructor, unlike the Billing Library, which
 * builds a SkuDetails from the store's JSON string.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String sku, String type, String title, String description, String price, long priceAmountMicros) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + type + " " + title + " " + price;
    }
}
