package com.valtarel.iab_util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing updates.
 * 
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
   /**
    * The action for IAB updates
    */
   public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
   private final IabBroadcastListener listener;

   /**
    * Constructor
    * 
    * @param listener
    *           the listener to notify when we receive a broadcast
    */
   public IabBroadcastReceiver(final IabBroadcastListener listener) {
      this.listener = listener;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      // A null listener is allowed and the broadcast is then dropped. The intent is never read, so
      // any delivery counts as a possible purchase update.
      if (listener != null) {
         listener.receivedBroadcast();
      }
   }

   /**
    * Listener that notifies when we receive a broadcast that we might have
    * some new purchases.
    */
   public interface IabBroadcastListener {
      void receivedBroadcast();
   }
}
