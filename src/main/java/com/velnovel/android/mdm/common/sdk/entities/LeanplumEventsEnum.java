/*
 * Defines the named events the app reports, each carrying the string name that is sent, an
 * optional CheckInReasonEnum, and a flag for events that fire before the first summary. Each
 * constant picks one of three constructors, and these fill different fields. The name-only
 * constructor delegates with the flag false. The name-and-flag constructor leaves the check-in
 * reason null. The name-and-reason constructor leaves the flag false. Constants cross a Parcel as
 * their ordinal and are rebuilt by indexing values().
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enum to describe Leanplum events that are triggered from the app.
 */
public enum LeanplumEventsEnum implements Parcelable
{
    /**
     * These constants use the name-only constructor, so getCheckInReason returns null and
     * getIsPreFirstSummary returns false.
     */
    EVENT_ACCEPT_TOS("accept_tos"),
    EVENT_MENU_OPENED("menu_opened"),
    EVENT_SET_MOBILE_PLAN_COMPLETED("set_mobile_plan_completed"),
    EVENT_SET_ROAMING_PLAN_COMPLETED("set_roaming_plan_completed"),
    EVENT_DATA_USE_ADJUSTED_SHARED_INDIVIDUAL("data_use_shared_individual_adjusted"),
    EVENT_DATA_USE_ADJUSTED_ROAMING("data_use_roaming_adjusted"),
    EVENT_SHOW_USAGE_PERMISSION_POP_UP("show_usage_permission_pop_up"),
    EVENT_ON_USAGE_PERMISSION_GRANTED("usage_permission_granted"),
    EVENT_ON_USAGE_PERMISSION_NOT_GRANTED("usage_permission_not_granted"),

    // screen events
    EVENT_SCREEN_TOS("screen_tos", true),
    /**
     * Screen constants pass true, so getIsPreFirstSummary returns true for them while
     * getCheckInReason stays null.
     */
    EVENT_SCREEN_SKIP_PLAN("screen_skip_plan", true),
    EVENT_SCREEN_SET_MOBILE_PLAN("screen_set_mobile_plan", true),
    EVENT_SCREEN_SET_ROAMING_PLAN("screen_set_roaming_plan", true),
    EVENT_SCREEN_SET_OR_JOIN_SHARED_PLAN("screen_set_or_join_shared_plan", true),
    EVENT_SCREEN_SET_SHARED_PLAN("screen_set_shared_plan", true),
    EVENT_SCREEN_JOIN_SHARED_PLAN("screen_join_shared_plan", true),
    EVENT_SCREEN_SHARED_PLAN_FOUND("screen_shared_plan_found", true),
    EVENT_SCREEN_SHARED_PLAN_REMOTE_CREATED("screen_shared_plan_remote_created", true),
    EVENT_SCREEN_SHARED_PLAN_CONFIGURED("screen_shared_plan_configured", true),
    EVENT_SCREEN_ON_BOARDING_PLAN_SET("screen_on_boarding_plan_set", true),
    EVENT_SCREEN_ON_BOARDING_COMPLETED("screen_on_boarding_complete", true),

    // survey events
    EVENT_ON_BOARDING_SURVEY_LANDING("survey_landing", CheckInReasonEnum.SurveyLanded),
    /**
     * Constants here that pass a CheckInReasonEnum get a flag of false; survey_submit at 40 passes
     * only a name, so its check-in reason is null.
     */
    EVENT_ON_BOARDING_SURVEY_SKIP("survey_skip", CheckInReasonEnum.SurveySkipped),
    EVENT_ON_BOARDING_SURVEY_START("survey_start", CheckInReasonEnum.SurveyOpened),
    EVENT_ON_BOARDING_SURVEY_SUBMIT("survey_submit"),
    EVENT_ON_BOARDING_SURVEY_COMPLETED("survey_completed", CheckInReasonEnum.SurveyCompleted),
    EVENT_ON_BOARDING_SURVEY_NOTIFY("survey_notify", CheckInReasonEnum.SurveyNotificationDelivered),
    EVENT_TAP_USAGE_PERMISSION_BUTTON_SUMMARY("tap_usage_permission_button_summary"),
    EVENT_HEARTBEAT("heartbeat"),

    // Plan matcher
    EVENT_HAS_USED_PLAN_MATCHER("has_used_plan_matcher", CheckInReasonEnum.HasUsedPlanMatcher),
    /**
     * Only the first two plan-matcher constants carry a check-in reason; the three after them are
     * name-only.
     */
    EVENT_PLAN_MATCHER_WELCOME_SCREEN_LANDED("plan_matcher_welcome_screen_landed", CheckInReasonEnum.PlanMatcherWelcomeScreenLanded),
    EVENT_PLAN_MATCHER_LOCATION_SCREEN_LANDED("plan_matcher_location_screen_landed"),
    EVENT_PLAN_MATCHER_COSTS_SCREEN_LANDED("plan_matcher_costs_screen_landed"),
    EVENT_PLAN_MATCHER_AVERAGES_SCREEN_LANDED("plan_matcher_averages_screen_landed"),
    /**
     * This one uses the boolean constructor with true, so it counts as a pre-first-summary event
     * even though it sits in this group.
     */
    EVENT_SCREEN_JOIN_SHARED_ENTER_PIN("screen_join_shared_enter_pin", true);

    private String mEventName;
    /**
     * Stays null for every constant not built with the CheckInReasonEnum constructor.
     */
    private CheckInReasonEnum mCheckInReason;
    private boolean mIsPreFirstSummary;

    /**
     * Delegates to the two-argument constructor so the flag is explicitly false.
     */
    LeanplumEventsEnum(String eventName)
    {
        this(eventName, false);
    }

    LeanplumEventsEnum(String eventName, boolean isPreFirstSummaryEvent)
    {
        this.mEventName = eventName;
        mIsPreFirstSummary = isPreFirstSummaryEvent;
    }

    /**
     * Parameterized constructor for those LeanPlum Events that are also the reason of a {@link CheckInReasonEnum} being sent
     */
    LeanplumEventsEnum(String eventName, CheckInReasonEnum checkInEnum)
    {
        // mIsPreFirstSummary is not set here and keeps its default of false.
        this.mEventName = eventName;
        this.mCheckInReason = checkInEnum;
    }

    public final String getEventName()
    {
        return mEventName;
    }

    /**
     * Returns null for constants built without a check-in reason, so callers must check before
     * using it.
     */
    public final CheckInReasonEnum getCheckInReason()
    {
        return mCheckInReason;
    }

    /**
     * @return True if this Event is triggered before the first check-in (or) first usage summary
     */
    public final boolean getIsPreFirstSummary()
    {
        return mIsPreFirstSummary;
    }

    /**
     * Parcelable Methods
     */
    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is written, so inserting or reordering constants changes which constant
        // a given int decodes to on the reading side.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<LeanplumEventsEnum> CREATOR = new Parcelable.Creator<LeanplumEventsEnum>()
    {

        @Override
        public final LeanplumEventsEnum createFromParcel(Parcel in)
        {
            // Indexes values() by the stored ordinal; an int outside 0..values().length-1 throws
            // ArrayIndexOutOfBoundsException.
            return LeanplumEventsEnum.values()[in.readInt()];
        }

        @Override
        public final LeanplumEventsEnum[] newArray(int size)
        {
            return new LeanplumEventsEnum[size];
        }

    };

}
