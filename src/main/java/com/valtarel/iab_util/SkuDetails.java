/*
 * Parses one product listing JSON string once, in the constructor, into final fields, so an
 * instance never changes after it is built. Getters expose most fields, and toString echoes the
 * raw text.
 */
package com.valtarel.iab_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details, read from the JSON the billing service returns.
 */
public class SkuDetails {
   private final String itemType;
   private final String sku;
   private final String type;
   private final String price;
   private final long priceAmountMicros;
   private final String priceCurrencyCode;
   private final String title;
   private final String description;
   private final String json;

   public SkuDetails(final String itemType, final String jsonSkuDetails) throws JSONException {
      // itemType is supplied by the caller, whereas type below is read from the JSON; the two are
      // kept separately.
      this.itemType = itemType;
      json = jsonSkuDetails;
      final JSONObject o = new JSONObject(json);
      sku = o.optString("productId");
      type = o.optString("type");
      price = o.optString("price");
      // The price in millionths of the currency unit, so 1.99 arrives as 1990000. A missing key
      // gives 0 here, and an empty string for the optString fields.
      priceAmountMicros = o.optLong("price_amount_micros");
      priceCurrencyCode = o.optString("price_currency_code");
      title = o.optString("title");
      description = o.optString("description");
   }

   public String getSku() {
      return sku;
   }

   public String getType() {
      return type;
   }

   public String getPrice() {
      return price;
   }

   public long getPriceAmountMicros() {
      return priceAmountMicros;
   }

   public String getTitle() {
      return title;
   }

   public String getDescription() {
      return description;
   }

   @Override
   public String toString() {
      return "SkuDetails:" + json;
   }
}
