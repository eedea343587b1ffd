package com.velnovel.android.mdm.client.common.billing;

/**
 * What the app store says the user has bought.
 */
public enum PurchaseState
{
   NotPurchased,
   Purchased
}
