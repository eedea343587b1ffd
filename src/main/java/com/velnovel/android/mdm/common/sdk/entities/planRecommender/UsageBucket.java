/*
 * Pairs an amount, a long size, with a float price; Roaming, Usage and Telephony use it for each
 * cost bucket they carry.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class UsageBucket {

    @SerializedName(value = "size")
    private long mSize;

    @SerializedName(value = "price")
    private float mPrice;

    public long getSize() {
        return mSize;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    /**
     * Prints both numbers, for example size 100 and price 2.5 as UsageBucket{mSize=100,
     * mPrice=2.5}.
     */
    @Override
    public String toString() {
        return "UsageBucket{" +
                "mSize=" + mSize +
                ", mPrice=" + mPrice +
                '}';
    }

}
