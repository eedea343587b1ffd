package com.velnovel.android.mdm.service.utils;

import java.lang.reflect.Method;

/**
 * Class contains methods to read platform-specific system properties.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class SystemPropertiesReader
{
    // region Public Methods

    /**
     * Retrieve a system property by reflectively calling the hidden system method
     * SystemProperties.get() with the given parameter types and arguments.
     */
    public static final Object getSystemProperty(Class[] args, Object...values) throws Exception
    {
        Object result = null;

        Class systemProps = Class.forName("android.os.SystemProperties");
        // args are the parameter types of the overload to call, such as {String.class,
        // String.class} with values (key, default). A missing class or overload throws.
        Method get = systemProps.getDeclaredMethod("get", args);
        get.setAccessible(true);
        // The method is static, so the receiver argument is ignored. Errors inside get() arrive
        // wrapped in InvocationTargetException.
        result = get.invoke(systemProps, values);

        return result;
    }

    // endregion
}
