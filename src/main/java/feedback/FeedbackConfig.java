/*
 * Holds process-wide feedback settings in mutable static fields that other code assigns before
 * use. No state is kept per instance, and the single instance serves only as a shared reference.
 */
package feedback;

import com.velnovel.android.mdm.R;

import org.jetbrains.annotations.NotNull;

public final class FeedbackConfig {

    @NotNull
    public static String subject;
    @NotNull
    public static String body;
    @NotNull
    public static String contactEmail;
    public static int feedbackTheme;

    public static FeedbackConfigBase configBase;
    public static DeviceInfoProvider listener;
    public static FeedbackListener feedbackCallback;
    @NotNull
    public static final FeedbackConfig instance;
    @NotNull
    public static String appNameTag;
    @NotNull
    public static String zendeskUrl;
    @NotNull
    public static String zendeskAppId;
    @NotNull
    public static String zendeskOAuthId;
    @NotNull
    public static String appVersion;
    @NotNull
    public static String osVersion;
    @NotNull
    public static String deviceModel;

    static {
        // Strings start empty rather than null so the @NotNull contract holds before any value is
        // assigned. configBase, listener and feedbackCallback stay null until set.
        subject = "";
        body = "";
        contactEmail = "";
        appNameTag = "";
        zendeskUrl = "";
        zendeskAppId = "";
        zendeskOAuthId = "";
        appVersion = "";
        osVersion = "";
        deviceModel = "";

        // The theme defaults to the feedback default style resource until replaced.
        feedbackTheme = R.style.Feedback_Default_Theme;

        instance = new FeedbackConfig();
    }
}
