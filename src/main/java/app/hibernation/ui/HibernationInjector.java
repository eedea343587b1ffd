/*
 * Declares one method that injects dependencies into a HibernationActivity.
 */
package app.hibernation.ui;

import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity;

public interface HibernationInjector {
    void inject(HibernationActivity activity);
}
