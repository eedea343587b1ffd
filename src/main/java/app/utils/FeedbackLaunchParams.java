/*
 * Immutable pair of the launching feedback activity, kept as a plain Context, and a source string,
 * shared by the feedback helper classes.
 */
package app.utils;

import android.content.Context;

import com.velnovel.android.mdm.client.common.activity.FeedbackLauncherActivity;

public final class FeedbackLaunchParams {
    public final Context context;
    public final String source;

    public FeedbackLaunchParams(FeedbackLauncherActivity context, String source) {
        this.context = context;
        this.source = source;
    }

}
