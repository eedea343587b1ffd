package com.velnovel.android.mdm.client.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.text.NumberFormat;

/**
 * Formatting of the values the plan screens show.
 */
public final class ViewHelper
{
    private ViewHelper()
    {
    }

    /**
     * The price with its currency symbol in front; the symbol and the decimals after the decimal
     * separator are drawn smaller. The spacing (in pixels) is left to the views that show it.
     */
    public static CharSequence formatPrice(float price, String currencySymbol, int pixelSpacing, NumberFormat numberFormat, char decimalSeparator)
    {
        String amount = numberFormat.format(price);
        SpannableStringBuilder text = new SpannableStringBuilder(currencySymbol);
        text.setSpan(new RelativeSizeSpan(0.6f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int amountStart = text.length();
        text.append(amount);
        int separator = amount.lastIndexOf(decimalSeparator);
        if (separator >= 0)
        {
            text.setSpan(new RelativeSizeSpan(0.6f), amountStart + separator, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
