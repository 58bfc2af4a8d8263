package com.valtarel.iab_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a block of information about in-app items: the store details of the products asked for and
 * the purchases the user owns.
 */
public class Inventory {
   Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
   Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

   Inventory() {
   }

   /** Returns the listing details for an in-app product, or null if there are none. */
   public SkuDetails getSkuDetails(final String sku) {
      return skuMap.get(sku);
   }

   /** Returns purchase information for a given product, or null if there is no purchase. */
   public Purchase getPurchase(final String sku) {
      return purchaseMap.get(sku);
   }

   /** Returns a list of all owned product IDs of a given type. */
   public List<String> getAllOwnedSkus(final String itemType) {
      final List<String> result = new ArrayList<String>();
      for (final Purchase p : purchaseMap.values()) {
         if (p.getItemType().equals(itemType)) {
            result.add(p.getSku());
         }
      }
      return result;
   }

   void addSkuDetails(final SkuDetails d) {
      skuMap.put(d.getSku(), d);
   }

   void addPurchase(final Purchase p) {
      purchaseMap.put(p.getSku(), p);
   }
}
