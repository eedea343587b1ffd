/*
 * Holds a default collect interval of four days and a zero flag value.
 */
package app.util;

import app.time.TimeConstants;

public abstract class Limits {
  public static final long DEFAULT_COLLECT_INTERVAL_MILLIS = 4 * TimeConstants.ONE_DAY_MILLIS;
  public static final int FLAGS_NONE = 0;

}
