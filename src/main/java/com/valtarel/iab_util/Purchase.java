/*
 * Parses one purchase JSON string in its constructor into package-visible fields and serves them
 * through getters. The item type and signature come from the caller rather than the JSON, and the
 * raw text is kept for toString.
 */
package com.valtarel.iab_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase, read from the JSON the billing service returns.
 */
public class Purchase {
   String itemType;
   String orderId;
   String packageName;
   String sku;
   long purchaseTime;
   int purchaseState;
   String developerPayload;
   String token;
   String originalJson;
   String signature;

   public Purchase(final String itemType, final String jsonPurchaseInfo, final String signature) throws JSONException {
      this.itemType = itemType;
      originalJson = jsonPurchaseInfo;
      final JSONObject o = new JSONObject(originalJson);
      orderId = o.optString("orderId");
      packageName = o.optString("packageName");
      // The JSON key is productId; this value is also the key Inventory uses for its purchase map.
      sku = o.optString("productId");
      purchaseTime = o.optLong("purchaseTime");
      purchaseState = o.optInt("purchaseState");
      developerPayload = o.optString("developerPayload");
      // Prefers "token" and falls back to "purchaseToken"; when neither key exists, optString
      // yields an empty string rather than null.
      token = o.optString("token", o.optString("purchaseToken"));
      this.signature = signature;
   }

   public String getItemType() {
      return itemType;
   }

   public String getPackageName() {
      return packageName;
   }

   public String getSku() {
      return sku;
   }

   public long getPurchaseTime() {
      return purchaseTime;
   }

   public String getDeveloperPayload() {
      return developerPayload;
   }

   public String getToken() {
      return token;
   }

   @Override
   public String toString() {
      return "PurchaseInfo(type:" + itemType + "):" + originalJson;
   }
}
