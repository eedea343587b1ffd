package com.service.locator;

/**
 * Holds the ServiceProvider the application registered.
 */
public final class ServiceRegistry
{
    private static ServiceProvider provider;

    private ServiceRegistry()
    {
    }

    public static void register(ServiceProvider serviceProvider)
    {
        provider = serviceProvider;
    }

    public static ServiceProvider get()
    {
        return provider;
    }
}
