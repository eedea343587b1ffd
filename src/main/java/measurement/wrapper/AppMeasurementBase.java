/*
 * Adds typed accessors for string, long, double, integer and boolean values, and a user-property
 * map, on top of zzie.
 */
package measurement.wrapper;

import com.google.android.gms.measurement.internal.zzie;

import java.util.Map;

public abstract class AppMeasurementBase implements zzie {
    public abstract Boolean getBooleanProperty();

    public abstract Double getDoubleProperty();

    public abstract Integer getIntegerProperty();

    public abstract Long getLongProperty();

    public abstract String getStringProperty();

    public abstract Map getUserProperties(boolean isUnique);
}
