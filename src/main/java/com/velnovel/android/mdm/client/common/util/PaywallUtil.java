package com.velnovel.android.mdm.client.common.util;

import com.velnovel.android.mdm.client.common.billing.PurchaseState;

/**
 * Paid options stay behind the paywall until the store reports the purchase.
 */
public final class PaywallUtil
{
   private PaywallUtil()
   {
   }

   public static boolean isPaywallRequired(PurchaseState purchaseState)
   {
      return purchaseState != PurchaseState.Purchased;
   }
}
