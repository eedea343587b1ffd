/*
 * Declares the single hook that BaseApplication.onCreate() calls on the app component.
 */
package app.injection;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;

public interface ApplicationInjector {
    void injectApplication(MyDataManagerApplication application);
}
