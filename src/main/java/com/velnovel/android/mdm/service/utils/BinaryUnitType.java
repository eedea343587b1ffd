package com.velnovel.android.mdm.service.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import app.hibernation.Logger;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;

/**
 * Codes are powers of 1024, 2^20 through 2^60. getBestFitUnit walks values() in declaration order,
 * so the constants must stay in ascending size.
 */
public enum BinaryUnitType {

    //                              CODE             STRING
    //--------------------------------------------------------------------------
    Mebibyte             ( 1048576L ,  "MB" ),
    Gibibyte             ( 1073741824L ,  "GB" ),
    Tebibyte             ( 1099511627776L ,  "TB" ),
    Pebibyte             ( 1125899906842624L ,  "PB" ),
    Exbibyte             ( 1152921504606846976L ,  "EB" );

    private static final String TAG = "BinaryUnitType";

    // region Fields

    private final long mCode;
    private final String mUnit;

    // endregion

    // region Constructor

    BinaryUnitType(long code,
                   String unit)
    {
        mCode = code;
        mUnit = unit;
    }

    // endregion

    // region Methods

    /**
     * Given a byte count, returns a string representation using the best fit
     * {@link BinaryUnitType}, with the unit appended.
     *
     * @param byteCount The number of bytes.
     */
    public static String byteCountToString(Context context, long byteCount)
    {
        // Counts under 1 MiB, zero and negative counts all fall back to Mebibyte, so small usage
        // shows as a fraction of a MB.
        return byteCountToString(context, byteCount, getBestFitUnit(byteCount), true);
    }


    /**
     * Given a byte count and the desired unit type, a string representation
     * using the given unit will be returned.
     *
     * @param byteCount         The number of bytes.
     * @param unit              The unit represented in the resulting string.
     * @param appendUnit        Whether to append the unit to the resulting string.
     *
     * @return The desired string representation.
     */
    public static String byteCountToString(Context context,
                                           long byteCount,
                                           BinaryUnitType unit,
                                           boolean appendUnit)
    {
        // -1 means no explicit precision, so the default one-decimal ceiling formatter is used
        // below 0.9 MB.
        return byteCountToString(context, byteCount, unit, appendUnit, -1);
    }


    /**
     * Given a byte count, a string representation
     * using the given unit will be returned.
     *
     * @param byteCount         The number of bytes.
     *
     * @return The desired string representation.
     */
    public static String byteCountToString(Context context,
                                           long byteCount,
                                           BinaryUnitType unit,
                                           int decimalPlacesToShow)
    {
        // NumberFormat treats a negative digit count as zero, so -1 here shows a whole number. Min
        // and max fraction digits are both set, so 2 places prints 1.5 as "1.50". The decimal
        // separator follows the default locale.
        double convertedUnit = bytesToDouble(byteCount, unit);

        return String.format("%s %s",
                createDecimalFormatter(RoundingMode.HALF_DOWN, decimalPlacesToShow).format(convertedUnit),
                getUnitTypeString(context, unit)
        );
    }


    /**
     * Given a byte count and the desired unit type, a string representation
     * using the given unit will be returned.
     *
     * @param byteCount         The number of bytes.
     * @param unit              The unit represented in the resulting string.
     * @param appendUnit        Whether to append the unit to the resulting string.
     * @param decimalPlaces     The number of decimals to show.
     *
     * @return The desired string representation.
     */
    public static String byteCountToString(Context context,
                                           long byteCount,
                                           BinaryUnitType unit,
                                           boolean appendUnit,
                                           int decimalPlaces)
    {
        // Dividing by a double keeps the fraction. Example: 1572864 bytes as Mebibyte gives 1.5.
        double convertedUnit = bytesToDouble(byteCount, unit);
        NumberFormat formatter = null;
        switch(unit)
        {
            case Mebibyte:
            {
                // A positive value below 0.9 is rounded up, so non-zero usage never shows as zero.
                // Example: 0.01 MB gives "0.1", or "0.01" with two decimal places and 0.001 MB.
                if(convertedUnit > 0 && convertedUnit < 0.9)
                {
                    if(decimalPlaces < 0)
                    {
                        formatter = getFractionCeilingFormatter();
                    }
                    else
                    {
                        formatter = getFractionCeilingFormatter(decimalPlaces);
                    }
                }
                else if(convertedUnit < 1D)
                {
                    // We expect megabytes to be shown in values < 1 mb...(i.e. ".61 MB")
                    formatter = getSignificantDigitFormatter(1);
                }
                else if(convertedUnit > 999D)
                {
                    // Three digits would zero the last integer digit of values over 999. Example:
                    // 1234.6 gives "1235", not "1230".
                    formatter = getSignificantDigitFormatter(4);
                }
                else
                {
                    // Trailing zeros are dropped, since '#' digits are optional. Example: 12.345
                    // gives "12.3" and 2.0 gives "2".
                    formatter = getSignificantDigitFormatter(3);
                }
                break;
            }
            case Gibibyte:
            case Tebibyte:
            case Pebibyte:
            case Exbibyte:
            {
                if(convertedUnit < 0.1)
                {
                    // Example: 0.054 GB gives "0.05". The next branch gives 0.456 GB as "0.46".
                    formatter = getSignificantDigitFormatter(1);
                }
                else if(convertedUnit < 1D)
                {
                    formatter = getSignificantDigitFormatter(2);
                }
                else if(convertedUnit > 999D)
                {
                    formatter = getSignificantDigitFormatter(4);
                }
                else
                {
                    formatter = getSignificantDigitFormatter(3);
                }
                break;
            }
            // Only reached by a constant with no case above. The formatter stays null, so only the
            // unit code, or "", is returned.
            default:
            {
                Logger.debug(TAG, Logger.format("Unexpected type [%s]", unit));
                break;
            }
        }

        String result = null;

        if(formatter == null )
        {
            // This path uses the raw code, such as "MB", not the localized resource string.
            if(appendUnit)
            {
                result = unit.getUnit();
            }
        }
        else
        {
            if(appendUnit)
            {
                result = String.format("%s %s",
                        formatter.format(convertedUnit),
                        getUnitTypeString(context, unit)
                );
            }
            else
            {
                result = formatter.format(convertedUnit);
            }
        }

        // Reached only when appendUnit is false and there is no formatter. Callers get "" and
        // never null from this method.
        if(result == null)
        {
            result = "";
        }

        return result;
    }

    /**
     * Given a byte count and a {@link BinaryUnitType}, return the number of
     * units associated with the given byte count.  The resulting double value
     * represents the actual number of units; the fractional amount is not
     * rounded or dropped.
     *
     * The returned unit representation is computed from the given byteCount
     * by dividing the number of bytes by the byte count unit.
     *
     * @param byteCount The number of bytes for which to retrieve the
     *                  desired unit type representation.
     * @param unit      The desired unit type.
     *
     * @return The number of units represented by the given byte count.
     */
    private static double bytesToDouble(long byteCount, BinaryUnitType unit)
    {
        // Example: Long.MAX_VALUE as Exbibyte gives just under 8.0.
        return byteCount / (double) unit.getCode();
    }


    /**
     * Given a string value, converts it to the long number of bytes represented
     * by that string in units of type {@link BinaryUnitType} (e.g. unit = "MB").
     */
    public static long stringToByteCount(String value, BinaryUnitType unit)
    {
        double result = 0;
        try
        {
            // Parsing follows the default locale, so "1,5" reads as 1.5 only where the comma is
            // the decimal separator. Text after a leading number is ignored.
            result = NumberFormat.getInstance().parse(value).doubleValue();
        }
        catch(Exception exception)
        {
            // A null or unparsable value is logged and gives a result of 0 bytes.
            Logger.error(TAG, Logger.format("<--> stringToByteCount(%s, %s) => Error [%s]",
                    value, unit.name(), exception.getMessage()));
        }

        // The cast truncates toward zero and saturates at Long.MAX_VALUE. Example: "1.5" as
        // Gibibyte gives 1610612736.
        return (long)(result * unit.getCode());
    }

    // endregion


    // region Getters

    public long getCode()
    {
        return mCode;
    }

    public String getUnit()
    {
        return mUnit;
    }

    public static String getUnitTypeString(Context context, BinaryUnitType unit) {
        return unit.getUnitTypeString(context);
    }
    public String getUnitTypeString(Context context) {
        int unitId;
        // Without a Context the unit code itself is returned, such as "MB".
        if( context == null )
        {
            return getUnit();
        }
        else
        {
            String keyString = "UnitOfMeasure_" + getUnit();
            // Looks up a string resource named "UnitOfMeasure_" plus the unit code, such as
            // UnitOfMeasure_GB. An id of 0 means there is no such resource.
            unitId = context.getResources().getIdentifier(keyString, "string", context.getPackageName());
        }

        String stringValue = null;
        if(unitId != 0)
        {
            stringValue = context.getString(unitId);
        }
        // Returns null when the resource is missing.
        return stringValue;
    }
    // endregion


    // region Private methods

    /**
     * Returns the formatter that rounds up to a value with one
     * decimal place.
     */
    private static NumberFormat getFractionCeilingFormatter()
    {
        return createDecimalFormatter(RoundingMode.UP, 1);
    }

    /**
     * Returns the formatter that floor's a value keeping one
     * decimal place.
     */
    private static NumberFormat getFractionFloorFormatter()
    {
        return createDecimalFormatter(RoundingMode.DOWN, 1);
    }

    /**
     * Returns a formatter that rounds a value half up to a whole number.
     */
    private static NumberFormat getWholeNumberFormatter()
    {
        return createDecimalFormatter(RoundingMode.HALF_UP, 0);
    }

    /**
     * Returns a formatter that rounds a value half up, showing only the
     * number of decimal places specified.
     */
    private static NumberFormat getVariableDecimalNumberFormatter(int decimalPlaces)
    {
        return createDecimalFormatter(RoundingMode.HALF_UP, decimalPlaces);
    }

    private static NumberFormat getFractionCeilingFormatter(int decimalPlaces)
    {
        return createDecimalFormatter(RoundingMode.UP, decimalPlaces);
    }

    private static NumberFormat getSignificantDigitFormatter(int sigDigits)
    {
        return createSignificantFormatter(RoundingMode.HALF_UP, sigDigits);
    }

    /**
     * Given a rouning mode and a number of decimal places, create and return a
     * {@link NumberFormat} instance that formats a floating point value to
     * a String containing a value to the precision of the given decimal places.
     * example: { value : 1.52409, roundingMode : HALF_UP, decimalPlaces : 2 "1.52" }
     *
     * @param roundingMode      The rounding mode to use.
     * @param decimalPlaces     The number of decimal places to show.
     *
     * @return A configured {@link NumberFormat} instance.
     */
    @SuppressLint("NewApi")
    private static NumberFormat createDecimalFormatter(RoundingMode roundingMode,
                                                       int decimalPlaces)
    {
        // A new instance each call, so the rounding and digit settings never leak between callers.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setRoundingMode(roundingMode);

        // Grouping is off, so 1234.5 prints as "1234.5" and not "1,234.5".
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(decimalPlaces);
        formatter.setMaximumFractionDigits(decimalPlaces);

        return formatter;
    }


    /**
     * Given a rounding mode and a number of significant digits, create and 
     * return a {@link NumberFormat} instance that formats a float value to 
     * a String containing a value to the precision of the given significant
     * digits.
     * 
     * Note: This method instantiates and returns a {@link DecimalFormat}, 
     * which is a subclass of {@link NumberFormat}.  This is done to specify 
     * a specific pattern for the significant digits, where NumberFormat is 
     * a general format for numbers that does not allow specifying a pattern.
     * 
     * @param roundingMode      The rounding mode to use.
     * @param sigDigits         The number of significant digits to show.
     * 
     * @return A configured {@link NumberFormat} instance.
     */
    @SuppressLint("NewApi")
    private static DecimalFormat createSignificantFormatter(RoundingMode roundingMode, 
                                                            int sigDigits)
    {
        // Counts below 1 are treated as 1, since the pattern always needs one '@'.
        sigDigits = sigDigits < 1 ? 1 : sigDigits;
        StringBuilder pattern = new StringBuilder();
        pattern.append("@");

        // The '@' covers the first significant digit, each further one is a '#'
        int numTrailingSigns = sigDigits - 1;
        String trailingSigns;
        // Every branch yields sigDigits-1 '#' characters. Example: 3 gives the pattern "@##",
        // which keeps at most three significant digits.
        if(numTrailingSigns <= 0)
        {
            // We only want the @ sign, no trailing '#'
            trailingSigns = "";
        }
        else if(numTrailingSigns == 1)
        {
            trailingSigns = "#";
        }
        else if(numTrailingSigns <= 8192)
        {
            if(numTrailingSigns < 0)
            {
                throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + numTrailingSigns);
            }
            char[] padding = new char[numTrailingSigns];
            for(int index = 0; index < numTrailingSigns; index++)
            {
                padding[index] = '#';
            }
            trailingSigns = new String(padding);
        }
        else
        {
            char[] padding = new char[numTrailingSigns];
            for(int index = numTrailingSigns - 1; index >= 0; index--)
            {
                padding[index] = '#';
            }
            trailingSigns = new String(padding);
        }
        pattern.append(trailingSigns);

        // Android's DecimalFormat reads '@' as a significant digit, the JVM's as a literal "@"; so
        // the value is rounded to the pattern's count of digits here and written in plain digits,
        // which both read alike. Trailing zeros are dropped, as with '#'.
        final MathContext significant = new MathContext(pattern.length(), roundingMode);
        DecimalFormat decimalFormatter = new DecimalFormat("0.################") {
            @Override
            public StringBuffer format(double number, StringBuffer result, FieldPosition position) {
                return super.format(new BigDecimal(number).round(significant), result, position);
            }
        };
        decimalFormatter.setRoundingMode(roundingMode);
        decimalFormatter.setGroupingUsed(false);

        return decimalFormatter;
    }

    /**
     * Given a byteCount, returns the {@link BinaryUnitType} that provides the
     * most precision without losing scale.
     *
     * Note: This method prioritizes scale over precision.
     */
    public static BinaryUnitType getBestFitUnit(long byteCount)
    {
        BinaryUnitType result = Mebibyte;
        for(BinaryUnitType current : values())
        {
            // Stops at the first unit larger than the count. Example: 3 GiB picks Gibibyte and
            // 1023 MiB picks Mebibyte.
            if(byteCount < current.getCode())
            {
                // We only break if the current value is greater than the
                // byte count, implying that the result will represent less
                // than one unit.
                break;
            }
            else
            {
                // Otherwise the result is now the current value.
                result = current;
            }
        }

        return result;
    }

    private static int getUsageDecimalValue(double percentage)
    {
        long roundedValue = Math.round(percentage * 100.0);
        return ((int)roundedValue) % 100;
    }

    // endregion

}
