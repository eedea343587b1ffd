package orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column for {@link app.database.TableMapper}. A dataType of 6 means not
 * set: the mapper then takes the type from the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String columnName();

    boolean canBeNull() default true;

    boolean generatedId() default false;

    boolean foreign() default false;

    int dataType() default 6;
}
