/*
 * Builds the app's shared data store and screen factory when the process starts, then registers
 * itself with ServiceRegistry. Other code can then look these objects up by class through
 * getComponent.
 */
package com.velnovel.android.mdm.gui;

import android.app.Application;

import com.service.locator.ServiceProvider;
import com.service.locator.ServiceRegistry;
import com.velnovel.android.mdm.gui.factory.DefaultScreenFactory;
import com.velnovel.android.mdm.gui.factory.ScreenFactory;
import com.velnovel.android.mdm.gui.storage.AppPreferences;
import com.velnovel.android.mdm.gui.storage.DataStore;

public class MdmApplication extends Application implements ServiceProvider
{

    ScreenFactory screenFactory;
    DataStore     dataStore;

    @Override
    public void onCreate()
    {
        super.onCreate();
        dataStore = new AppPreferences(getApplicationContext());
        screenFactory = new DefaultScreenFactory();
        ServiceRegistry.register(this);
    }

    @Override
    public final Object getComponent(Class<?> forClass)
    {
        // isAssignableFrom matches the interface itself and any type that implements it. Asking
        // for DataStore.class or AppPreferences.class both return the same dataStore.
        if (DataStore.class.isAssignableFrom(forClass))
        {
            return dataStore;
        }
        else if (ScreenFactory.class.isAssignableFrom(forClass))
        {
            return screenFactory;
        }
        else
        {
            // Any other class, such as Object.class, gets null, because neither interface is
            // assignable from it.
            return null;
        }
    }
}
