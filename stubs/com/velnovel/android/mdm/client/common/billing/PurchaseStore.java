// Stands in for the app store's purchase records (no store can be had here): it answers unpaid; only a test's own call records a purchase.
package com.velnovel.android.mdm.client.common.billing;

import android.content.Context;

public final class PurchaseStore
{
   private static volatile boolean purchased;

   private PurchaseStore()
   {
   }

   public static PurchaseState getPurchaseState(Context context)
   {
      return purchased ? PurchaseState.Purchased : PurchaseState.NotPurchased;
   }

   /** For tests only: records (or clears) the user's purchase. */
   public static void setPurchased(boolean isPurchased)
   {
      purchased = isPurchased;
   }
}
