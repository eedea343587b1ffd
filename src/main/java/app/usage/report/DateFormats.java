/*
 * Holds one public, mutable SimpleDateFormat field that this class never sets.
 */
package app.usage.report;

import java.text.SimpleDateFormat;

public final class DateFormats
{

    public SimpleDateFormat dateFormat;
}
