package com.service.locator;

/**
 * The application's components (the gui screens' settings store and task queue) by type.
 */
public interface ServiceProvider
{
    Object getComponent(Class<?> forClass);
}
