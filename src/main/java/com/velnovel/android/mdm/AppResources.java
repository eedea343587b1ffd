package com.velnovel.android.mdm;

/**
 * The resource ids of the older (gui) version of the app under the names its files use.
 */
public final class AppResources
{
    public static final class DrawableIds
    {
        public static final int menuButtonBackground = R.drawable.gui_menu_button_background;
        public static final int menuButtonSelectedBackground = R.drawable.gui_menu_button_selected_background;
        public static final int progressGlass = R.drawable.gui_progress_glass;
    }

    public static final class ColorIds
    {
        public static final int menuButtonText = R.color.gui_menu_button_text;
        public static final int menuButtonSelectedText = R.color.gui_menu_button_selected_text;
        public static final int pieDefault = R.color.gui_pie_default;
        public static final int circleDefault = R.color.gui_circle_default;
    }

    public static final class ViewIds
    {
        public static final int primaryLabel = R.id.primaryLabel;
        public static final int secondaryLabel = R.id.secondaryLabel;
        public static final int limitation_content = R.id.limitation_content;
        public static final int limitation_heading = R.id.limitation_heading;
        public static final int dischargeVolume = R.id.dischargeVolume;
        public static final int gainedVolume = R.id.gainedVolume;
        public static final int performancePercentage = R.id.performancePercentage;
        public static final int batterySaved = R.id.batterySaved;
        public static final int phoneNumber = R.id.phoneNumber;
        public static final int privacyPolicyLink = R.id.privacyPolicyLink;
    }

    public static final class LayoutIds
    {
        public static final int limitation_activity = R.layout.gui_limitation_activity;
        public static final int fragmentBattery = R.layout.gui_fragment_battery;
        public static final int analyticsOptionsDialog = R.layout.gui_analytics_options_dialog;
        public static final int privacyPolicyDialog = R.layout.gui_privacy_policy_dialog;
        public static final int enterPhoneNumberDialog = R.layout.gui_enter_phone_number_dialog;
        public static final int sendVerificationDialog = R.layout.gui_send_verification_dialog;
        public static final int invalidNumberDialog = R.layout.gui_invalid_number_dialog;
    }

    public static final class StringIds
    {
        public static final int limitation_message = R.string.gui_limitation_message;
        public static final int acceptButton = R.string.gui_accept_button;
        public static final int alarmSettingsButton = R.string.gui_alarm_settings_button;
        public static final int analyticsOptionsTitle = R.string.gui_analytics_options_title;
        public static final int appForceRemoveMessage = R.string.gui_app_force_remove_message;
        public static final int appForceRemoveTitle = R.string.gui_app_force_remove_title;
        public static final int appRemoveMessage = R.string.gui_app_remove_message;
        public static final int appRemoveTitle = R.string.gui_app_remove_title;
        public static final int appRemoveNoticeMessage = R.string.gui_app_remove_notice_message;
        public static final int appRemoveNoticeTitle = R.string.gui_app_remove_notice_title;
        public static final int appRemovePromptMessage = R.string.gui_app_remove_prompt_message;
        public static final int appRemovePromptTitle = R.string.gui_app_remove_prompt_title;
        public static final int appWarningMessage = R.string.gui_app_warning_message;
        public static final int appWarningTitle = R.string.gui_app_warning_title;
        public static final int automatchIntroMessage = R.string.gui_automatch_intro_message;
        public static final int automatchMessage = R.string.gui_automatch_message;
        public static final int automatchTitle = R.string.gui_automatch_title;
        public static final int cancelButton = R.string.gui_cancel_button;
        public static final int changeSettingsButton = R.string.gui_change_settings_button;
        public static final int checkFailMessage = R.string.gui_check_fail_message;
        public static final int checkFailTitle = R.string.gui_check_fail_title;
        public static final int checkSuccessMessage = R.string.gui_check_success_message;
        public static final int checkSuccessTitle = R.string.gui_check_success_title;
        public static final int checkingMessage = R.string.gui_checking_message;
        public static final int closeButton = R.string.gui_close_button;
        public static final int continueButton = R.string.gui_continue_button;
        public static final int dataDisabledSuffix = R.string.gui_data_disabled_suffix;
        public static final int dataLimitWarningTitle = R.string.gui_data_limit_warning_title;
        public static final int dismissButton = R.string.gui_dismiss_button;
        public static final int editNumberButton = R.string.gui_edit_number_button;
        public static final int enableButton = R.string.gui_enable_button;
        public static final int enterPhoneNumberTitle = R.string.gui_enter_phone_number_title;
        public static final int exportMessage = R.string.gui_export_message;
        public static final int exportTitle = R.string.gui_export_title;
        public static final int freeVersionMessage = R.string.gui_free_version_message;
        public static final int freeVersionTitle = R.string.gui_free_version_title;
        public static final int fullUpgradeMessage = R.string.gui_full_upgrade_message;
        public static final int fullUpgradeTitle = R.string.gui_full_upgrade_title;
        public static final int gotItButton = R.string.gui_got_it_button;
        public static final int importMessage = R.string.gui_import_message;
        public static final int importTitle = R.string.gui_import_title;
        public static final int invalidNumberTitle = R.string.gui_invalid_number_title;
        public static final int laterButton = R.string.gui_later_button;
        public static final int licenseDaysLeftMessage = R.string.gui_license_days_left_message;
        public static final int licenseDaysLeftTitle = R.string.gui_license_days_left_title;
        public static final int licenseExpiredMessage = R.string.gui_license_expired_message;
        public static final int licenseExpiredTitle = R.string.gui_license_expired_title;
        public static final int licenseInvalidMessage = R.string.gui_license_invalid_message;
        public static final int licenseInvalidTitle = R.string.gui_license_invalid_title;
        public static final int networkNotAvailableMessage = R.string.gui_network_not_available_message;
        public static final int networkNotAvailableTitle = R.string.gui_network_not_available_title;
        public static final int neverButton = R.string.gui_never_button;
        public static final int newTagIntroMessage = R.string.gui_new_tag_intro_message;
        public static final int newTagIntroNote = R.string.gui_new_tag_intro_note;
        public static final int newTagIntroTitle = R.string.gui_new_tag_intro_title;
        public static final int noLicenseMessage = R.string.gui_no_license_message;
        public static final int noLicenseTitle = R.string.gui_no_license_title;
        public static final int noThanksButton = R.string.gui_no_thanks_button;
        public static final int noticeMessage = R.string.gui_notice_message;
        public static final int noticeTitle = R.string.gui_notice_title;
        public static final int okButton = R.string.gui_ok_button;
        public static final int planChangedMessage = R.string.gui_plan_changed_message;
        public static final int planChangedTitle = R.string.gui_plan_changed_title;
        public static final int planSyncMessage = R.string.gui_plan_sync_message;
        public static final int planSyncTitle = R.string.gui_plan_sync_title;
        public static final int privacyPolicyTitle = R.string.gui_privacy_policy_title;
        public static final int rateMessage = R.string.gui_rate_message;
        public static final int rateTitle = R.string.gui_rate_title;
        public static final int registerDoneMessage = R.string.gui_register_done_message;
        public static final int registerDoneTitle = R.string.gui_register_done_title;
        public static final int registerMessage = R.string.gui_register_message;
        public static final int registerRetryMessage = R.string.gui_register_retry_message;
        public static final int registerRetryTitle = R.string.gui_register_retry_title;
        public static final int registerTitle = R.string.gui_register_title;
        public static final int roamingSettingsButton = R.string.gui_roaming_settings_button;
        public static final int sendVerificationTitle = R.string.gui_send_verification_title;
        public static final int skipButton = R.string.gui_skip_button;
        public static final int surveyMessage = R.string.gui_survey_message;
        public static final int surveyTitle = R.string.gui_survey_title;
        public static final int tetherCheckFailedMessage = R.string.gui_tether_check_failed_message;
        public static final int tetherCheckFailedTitle = R.string.gui_tether_check_failed_title;
        public static final int updateButton = R.string.gui_update_button;
        public static final int updateMessage = R.string.gui_update_message;
        public static final int updateNowButton = R.string.gui_update_now_button;
        public static final int updateTitle = R.string.gui_update_title;
        public static final int upgradeButton = R.string.gui_upgrade_button;
        public static final int upgradeMessage = R.string.gui_upgrade_message;
        public static final int upgradeTitle = R.string.gui_upgrade_title;
        public static final int versionFailMessage = R.string.gui_version_fail_message;
        public static final int versionFailTitle = R.string.gui_version_fail_title;
        public static final int yesButton = R.string.gui_yes_button;
    }

    public static final class AnimIds
    {
        public static final int close_enter = R.anim.gui_close_enter;
        public static final int close_exit = R.anim.gui_close_exit;
    }
}
