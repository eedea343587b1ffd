package com.velnovel.android.mdm.common.util;

import java.util.Currency;
import java.util.Locale;

/**
 * The symbol a price is shown with.
 */
public final class CurrencySymbols
{
    private CurrencySymbols()
    {
    }

    /** The currency's symbol in the user's locale, e.g. "$" for USD in the US. */
    public static String getSymbol(Currency currency)
    {
        return currency.getSymbol(Locale.getDefault());
    }
}
