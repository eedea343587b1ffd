package com.velnovel.android.mdm.util.types;

/**
 * How a usage alert threshold is given: a percent of the plan's bucket or a quantity of bytes
 * (its ordinal is the thresholds table's limit_type).
 */
public enum UsageColumns
{
    PERCENT, QUANTITY
}
