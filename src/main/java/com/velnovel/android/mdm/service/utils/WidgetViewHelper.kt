/*
 * Fills a data-usage widget's RemoteViews from a WidgetData snapshot, resolving every view id by
 * name through ResourceUtil. updateWidgetViews draws each series in the map into its own
 * mode-specific views. updateWidgetSeries draws only the selected series, Mobile when none is
 * given, into one shared set of views, with a drawn glyph icon and a status header. Both compare
 * percent of limit used against percent of period elapsed to choose between a warning bar and a
 * days bar, and take their labels from buildUsageText and buildTimeRemainingText.
 * createNotificationChannel is separate and creates a channel only when its id is not yet
 * registered.
 */
package com.velnovel.android.mdm.service.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum
import com.velnovel.android.mdm.service.entities.WidgetData

import font.FontFamily
import font.FontLoader

import java.security.InvalidParameterException
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds no state; each call works only on its arguments.
 */
object WidgetViewHelper {
    /**
     * Renders every entry of widgetData.seriesMap, each into views named for its mode, so a layout
     * holding all modes is filled in one call. views must be non-null, because the !! below throws
     * otherwise.
     */
    @JvmStatic
    @Throws(InvalidParameterException::class)
    fun updateWidgetViews(context: Context, views: RemoteViews?, widgetData: WidgetData) {
        // The map key picks the view-name set below, while the bar and visibility branches further
        // down test basePlanConfig.planModeType instead.
        for ((key, widgetSeries) in widgetData.seriesMap) {
            val dataTimeStamp = widgetData.timestamp
            val planModeType: PlanModeTypeEnum = key
            val currentTime = Date(dataTimeStamp)
            // Period bounds are taken at the data's own timestamp rather than the device clock, so
            // the bars and countdown describe the moment the data was collected.
            val planStart = widgetSeries.basePlanConfig.clampToPeriodBoundary(currentTime, PeriodBoundary.StartBoundary)
            val planEnd = widgetSeries.basePlanConfig.clampToPeriodBoundary(currentTime, PeriodBoundary.EndBoundary)
            val usage = widgetSeries.totalUsage
            val planLimit = widgetSeries.usageLimit
            val basePlanConfig = widgetSeries.basePlanConfig
            // Every branch of the when below assigns all of these, so none stays at its default.
            var iconResId = 0
            var iconImageName: String? = null
            var backgroundBarName: String? = null
            var labelTextOverrideName: String? = null
            var unlimitedIconName: String? = null
            var objProgressBarNormalName: String? = null
            var objProgressBarOverageName: String? = null
            var objProgressBarWarningName: String? = null
            var objProgressBarDaysName: String? = null
            var objUsageTextName: String? = null
            var objDaysLeftTextName: String? = null
            // Mobile and any mode not listed fall to the else branch and use the mobile view
            // names.
            when (planModeType) {
                PlanModeTypeEnum.Roaming -> {
                    iconImageName = "ic_widget_roaming"
                    backgroundBarName = "roam_bar"
                    labelTextOverrideName = "roam_label"
                    unlimitedIconName = "icon_unlimited_roaming"
                    objProgressBarNormalName = "progress_bar_normal_roaming"
                    objProgressBarOverageName = "progress_bar_overage_roaming"
                    objProgressBarWarningName = "progress_bar_warn_roaming"
                    objProgressBarDaysName = "progress_bar_days_roaming"
                    objUsageTextName = "roaming_text_data"
                    objDaysLeftTextName = "roaming_text_days_left"
                    iconResId = R.drawable.ic_airplane
                }
                PlanModeTypeEnum.Wifi -> {
                    iconImageName = "ic_widget_wifi"
                    backgroundBarName = "wifi_bar"
                    labelTextOverrideName = "wifi_label"
                    unlimitedIconName = "icon_unlimited_wifi"
                    objProgressBarNormalName = "progress_bar_normal_wifi"
                    objProgressBarOverageName = "progress_bar_overage_wifi"
                    // The Wifi set names no warning or days bar; ids resolved from these empty
                    // names reach setViewVisibility only in branches that require
                    // basePlanConfig.planModeType to be non-Wifi.
                    objProgressBarWarningName = ""
                    objProgressBarDaysName = ""
                    objUsageTextName = "wifi_text_data"
                    objDaysLeftTextName = "wifi_text_days_left"
                    iconResId = R.drawable.ic_wifi
                }
                else -> {
                    iconImageName = "ic_widget_mobile"
                    backgroundBarName = "home_bar"
                    labelTextOverrideName = "home_label"
                    unlimitedIconName = "icon_unlimited_mobile"
                    objProgressBarNormalName = "progress_bar_normal_mobile"
                    objProgressBarOverageName = "progress_bar_overage_mobile"
                    objProgressBarWarningName = "progress_bar_warn_mobile"
                    objProgressBarDaysName = "progress_bar_days_mobile"
                    objUsageTextName = "mobile_text_data"
                    objDaysLeftTextName = "mobile_text_days_left"
                    iconResId = R.drawable.ic_phone
                }
            }
            val idIconImage = ResourceUtil.getResourceId(context, iconImageName, "id")
            // From Android S the icon tint is a light/dark pair, black when not in night mode and
            // white in night mode; older versions get one fixed color filter from
            // R.color.widget_tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views!!.setColorStateList(
                    idIconImage,
                    "setImageTintList",
                    ColorStateList.valueOf(Color.BLACK),
                    ColorStateList.valueOf(Color.WHITE)
                );

            } else {
                views!!.setInt(idIconImage, "setColorFilter", ContextCompat.getColor(context, R.color.widget_tint))
            }
            // Both branches above dereferenced views with !!, so from here on the compiler treats
            // it as non-null.
            views.setImageViewResource(idIconImage, iconResId)
            val idBackgroundBar = ResourceUtil.getResourceId(context, backgroundBarName, "id")
            val idLabelTextOverride = ResourceUtil.getResourceId(context, labelTextOverrideName, "id")
            val idUnlimitedIcon = ResourceUtil.getResourceId(context, unlimitedIconName, "id")
            val idProgressBarNormal = ResourceUtil.getResourceId(context, objProgressBarNormalName, "id")
            val idProgressBarOverage = ResourceUtil.getResourceId(context, objProgressBarOverageName, "id")
            val idProgressBarWarning = ResourceUtil.getResourceId(context, objProgressBarWarningName, "id")
            val idProgressBarDays = ResourceUtil.getResourceId(context, objProgressBarDaysName, "id")
            val usageTextInfo = buildUsageText(context, usage)
            views.setTextViewText(
                ResourceUtil.getResourceId(context, objUsageTextName, "id"),
                usageTextInfo
            )
            val idDaysLeftText = ResourceUtil.getResourceId(context, objDaysLeftTextName, "id")
            // Four bar states are checked in order: Wifi, which only hides the unlimited icon and
            // leaves the bars as they are; unconfigured, an empty normal bar; unlimited, a
            // usageLimit of -1; and limited.
            if (widgetSeries.basePlanConfig.planModeType == PlanModeTypeEnum.Wifi
            ) {

                // Wifi plans have no unlimited icon
                views.setViewVisibility(idUnlimitedIcon, View.GONE)
            } else if (!basePlanConfig.isConfigured) {
                // Plan is in an unconfigured state
                views.setViewVisibility(idLabelTextOverride, View.VISIBLE)
                views.setViewVisibility(idBackgroundBar, View.VISIBLE)

                // Only show normal bar but without any progress
                views.setViewVisibility(idUnlimitedIcon, View.GONE)
                views.setViewVisibility(idProgressBarNormal, View.VISIBLE)
                val emptyInvisible = View.GONE
                views.setViewVisibility(idProgressBarOverage, emptyInvisible)
                views.setViewVisibility(idProgressBarWarning, emptyInvisible)
                views.setViewVisibility(idProgressBarDays, emptyInvisible)
                // With max 100 and progress 0, the bar track shows with no fill.
                views.setProgressBar(idProgressBarNormal, 100, 0, false)
            } else if (planLimit == -1L) {
                // Handle unlimited plans here
                // First, override the UI so that only the full overage bar is visible - no moving bar
                views.setViewVisibility(idProgressBarNormal, View.GONE)
                views.setViewVisibility(idProgressBarOverage, View.VISIBLE)
                views.setProgressBar(idProgressBarOverage, 100, 100, false)

                // Then we need to show the unlimited icon
                views.setViewVisibility(idLabelTextOverride, View.VISIBLE)
                views.setViewVisibility(idBackgroundBar, View.VISIBLE)
                views.setViewVisibility(idUnlimitedIcon, View.VISIBLE)
            } else {

                // Handle limited plans here
                if (usage > planLimit) {

                    // In overage
                    views.setViewVisibility(idProgressBarNormal, View.GONE)
                    views.setViewVisibility(idProgressBarOverage, View.VISIBLE)
                    val progressValue =
                        Math.round(planLimit.toFloat() / usage.toFloat() * 100.0f).toFloat()
                    views.setProgressBar(idProgressBarOverage, 100, progressValue.toInt(), false)
                } else {

                    // Not in overage yet
                    views.setViewVisibility(idProgressBarOverage, View.GONE)
                    // Usage as a rounded percent of the limit, at most 100 here since usage <=
                    // planLimit; for example, 3 of 4 GB gives 75. A zero limit with zero usage
                    // gives 0/0 = NaN, which Math.round turns into 0.
                    val usageProgress =
                        Math.round(usage.toFloat() / planLimit.toFloat() * 100.0f).toFloat()
                    if (planModeType != PlanModeTypeEnum.Wifi) {
                        // The time progress bar is only rendered for non-Wifi plans.
                        val timestampForTimeProgressCalc = dataTimeStamp
                        val periodStartTimestamp = planStart.time
                        val timeProgress: Long = timestampForTimeProgressCalc - periodStartTimestamp
                        val periodDuration =
                            widgetSeries.basePlanConfig.planPeriodDuration
                        // Percent of the period elapsed at the data timestamp; for example, 15
                        // days into a 30-day period gives round(15/30*100) = 50. A zero-length
                        // period yields 0 exactly at its start and 100 otherwise, so no division
                        // by zero happens.
                        val calculatedDaysProgressValue =
                            if ((periodDuration == 0L)) if ((timeProgress == 0L)) 0 else 100 else Math.round(
                                (timeProgress.toDouble() / periodDuration!!.toDouble()) * 100.0
                            )
                                .toInt()
                        // A float percent is compared with an int percent. Usage strictly ahead of
                        // elapsed time swaps to the warning bar. A tie keeps the normal bar and
                        // shows the days bar at the elapsed percent.
                        if (usageProgress > calculatedDaysProgressValue) {
                            // Usage is ahead of time progress
                            // Enable warning progress bar
                            views.setViewVisibility(idProgressBarDays, View.GONE)
                            views.setViewVisibility(idProgressBarWarning, View.VISIBLE)
                            views.setViewVisibility(idProgressBarNormal, View.GONE)
                            views.setProgressBar(
                                idProgressBarWarning,
                                100,
                                usageProgress.toInt(),
                                false
                            )
                        } else {
                            // Time progress is ahead
                            views.setViewVisibility(idProgressBarDays, View.VISIBLE)
                            views.setViewVisibility(idProgressBarWarning, View.GONE)
                            views.setViewVisibility(idProgressBarNormal, View.VISIBLE)
                            views.setProgressBar(
                                idProgressBarDays,
                                100,
                                calculatedDaysProgressValue,
                                false
                            )
                        }
                    } else {
                        // No time progress for the wifi plan, only the normal bar
                        views.setViewVisibility(idProgressBarNormal, View.VISIBLE)
                        views.setViewVisibility(idProgressBarOverage, View.GONE)
                    }
                    // This runs in all three inner cases, but after the warning case the normal
                    // bar is hidden, so its value is not seen.
                    views.setProgressBar(idProgressBarNormal, 100, usageProgress.toInt(), false)
                }

                // Display the background info for the bar graphic.
                views.setViewVisibility(idLabelTextOverride, View.VISIBLE)
                views.setViewVisibility(idBackgroundBar, View.VISIBLE)
                views.setViewVisibility(idUnlimitedIcon, View.GONE)
            }

            // If the plan is configured, show time remaining information
            if (basePlanConfig.isConfigured) {

                // Determine if the plan is before or after start date
                // (and then use the start or end date accordingly
                // when calculating the time remaining)
                val timeRemainingInfo: CharSequence
                // Before the period start the countdown measures to the start, otherwise to the
                // period end. A negative remainder after the end is what buildTimeRemainingText
                // reports as expired.
                val isInPreplan =
                    currentTime.compareTo(planStart) < 0
                timeRemainingInfo = buildTimeRemainingText(
                    context,
                    isInPreplan,
                    if (currentTime.compareTo(planStart) < 0) planStart.time - currentTime.time else planEnd.time - currentTime.time
                )
                views.setTextViewText(
                    idDaysLeftText,
                    timeRemainingInfo
                )
                views.setViewVisibility(idDaysLeftText, View.VISIBLE)
            } else {

                // Unconfigured, hide the time remaining text.
                views.setViewVisibility(idDaysLeftText, View.GONE)
            }
            // Runs after the bar logic, so a series marked not visible collapses its roaming or
            // Wifi icon, bar, label and spacers even where VISIBLE was set above. Other modes are
            // not toggled here.
            if (basePlanConfig.planModeType == PlanModeTypeEnum.Roaming
            ) {
                val visibilityState = if (widgetSeries.isVisible) View.VISIBLE else View.GONE
                val idIcon = ResourceUtil.getResourceId(context, "ic_widget_roaming", "id")
                val idBar = ResourceUtil.getResourceId(context, "roam_bar", "id")
                val idBarSpace = ResourceUtil.getResourceId(context, "bar_space_roam_wifi", "id")
                val idLabel = ResourceUtil.getResourceId(context, "roam_label", "id")
                val idTextSpace = ResourceUtil.getResourceId(context, "text_space_roam_wifi", "id")
                views.setViewVisibility(idIcon, visibilityState)
                views.setViewVisibility(idBar, visibilityState)
                views.setViewVisibility(idLabel, visibilityState)
                views.setViewVisibility(idBarSpace, visibilityState)
                views.setViewVisibility(idTextSpace, visibilityState)
            } else if (basePlanConfig.planModeType == PlanModeTypeEnum.Wifi
            ) {
                val visibilityState = if (widgetSeries.isVisible) View.VISIBLE else View.GONE
                val idIcon = ResourceUtil.getResourceId(context, "ic_widget_wifi", "id")
                val idBar = ResourceUtil.getResourceId(context, "wifi_bar", "id")
                val idBarSpace = ResourceUtil.getResourceId(context, "bar_space_wifi", "id")
                val idLabel = ResourceUtil.getResourceId(context, "wifi_label", "id")
                val idTextSpace = ResourceUtil.getResourceId(context, "text_space_wifi", "id")
                views.setViewVisibility(idIcon, visibilityState)
                views.setViewVisibility(idBar, visibilityState)
                views.setViewVisibility(idLabel, visibilityState)
                views.setViewVisibility(idBarSpace, visibilityState)
                views.setViewVisibility(idTextSpace, visibilityState)
            }
        }
    }

    /**
     * Draws one series, the entry keyed by selectedTypeParam or by Mobile when it is null, into a
     * layout with a single shared set of views. If the map has no entry for that type, nothing is
     * changed. A null views throws InvalidParameterException before any view is touched.
     */
    @JvmStatic
    @Throws(InvalidParameterException::class)
    fun updateWidgetSeries(
        context: Context,
        views: RemoteViews?,
        widgetData: WidgetData,
        selectedTypeParam: PlanModeTypeEnum?
    ) {
        if (views == null) {
            throw InvalidParameterException("views")
        }
        var selectedType = selectedTypeParam
        if (selectedType == null) {
            selectedType = PlanModeTypeEnum.Mobile
        }

        // Pick out the selected type and draw it (if there is any data)
        for ((key, widgetSeries) in widgetData.seriesMap) {
            if (key != selectedType) {
                continue
            }
            val dataTimeStamp = widgetData.timestamp
            val usage = widgetSeries.totalUsage
            val planLimit = widgetSeries.usageLimit
            val basePlanConfig = widgetSeries.basePlanConfig
            val blackColor =
                ResourceUtil.getColorByName(context, "black")
            val planTypeStr = widgetSeries.basePlanConfig.planModeType.iconString
            val planTypeRemoteViewSuffix =
                widgetSeries.basePlanConfig.planModeType.progressBarWidgetSuffix

            // Draw the plan type icon for widget
            val TEXT_SIZE =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, context.resources.displayMetrics).toInt()
            val idIconPlan = ResourceUtil.getResourceId(context, "icon_plan", "id")
            val glyphString = ResourceUtil.getStringByName(context, planTypeStr)
            // ARGB_4444 keeps an alpha channel, so the area around the glyph stays transparent.
            val icon = Bitmap.createBitmap(
                TEXT_SIZE, TEXT_SIZE,
                Bitmap.Config.ARGB_4444
            )
            val canvas = Canvas(icon)
            val paint = Paint()
            paint.typeface = FontLoader.loadTypeface(context, FontFamily.Icomoon)
            paint.flags = Paint.ANTI_ALIAS_FLAG
            paint.textSize = TEXT_SIZE.toFloat()
            // A null glyph leaves the bitmap blank, since createBitmap starts with transparent
            // pixels, but it is still set below.
            if (glyphString != null) {
                paint.color = blackColor
                canvas.drawText(glyphString, 0F, TEXT_SIZE.toFloat(), paint)
            }
            views.setImageViewBitmap(idIconPlan, icon)

            // Determine if the plan is before or after start date
            // (and then use the start or end date accordingly
            // when calculating the time remaining)
            var timeRemaining = 0L
            var isInPreplan = false
            if (basePlanConfig.isConfigured) {
                val currentTime = Date(dataTimeStamp)
                val planStart = basePlanConfig.clampToPeriodBoundary(currentTime, PeriodBoundary.StartBoundary)
                val planEnd = basePlanConfig.clampToPeriodBoundary(currentTime, PeriodBoundary.EndBoundary)
                isInPreplan = currentTime.compareTo(planStart) < 0
                timeRemaining =
                    if (currentTime.compareTo(planStart) < 0) planStart.time - currentTime.time else planEnd.time - currentTime.time
            }

            // Pick the header text and whether the progress bar or the unlimited icon is shown
            val isPlanStatusVisible: Boolean
            val isDefaultStatusVisible: Boolean
            val defaultStatusDisplayNameStr: String
            if (basePlanConfig.planModeType == PlanModeTypeEnum.Wifi) {
                // Wifi mode
                defaultStatusDisplayNameStr = "Widget_WifiUsage"
                isDefaultStatusVisible = false
                isPlanStatusVisible = false
            } else if (!basePlanConfig.isConfigured) {
                // No plan set up yet
                defaultStatusDisplayNameStr = "Widget_NoPlanSet"
                isDefaultStatusVisible = false
                isPlanStatusVisible = false
            } else {
                val isUnlimited = planLimit == -1L
                // Expired needs both a negative remainder and not being before the start, the same
                // test buildTimeRemainingText uses. Unlimited plans in this state hide the bar
                // container.
                if (timeRemaining < 0 && !isInPreplan) {
                    // Plan has expired
                    defaultStatusDisplayNameStr = "Summary_Plan_Expired_Plan"
                    isDefaultStatusVisible = !isUnlimited
                    isPlanStatusVisible = false
                } else if (isInPreplan) {
                    // Plan is in predate phase
                    defaultStatusDisplayNameStr = "Widget_PlanNotStarted"
                    isDefaultStatusVisible = !isUnlimited
                    isPlanStatusVisible = false
                } else if (isUnlimited) {
                    // Configured + Unlimited Plan
                    defaultStatusDisplayNameStr = "Widget_UnlimitedData"
                    isDefaultStatusVisible = false
                    isPlanStatusVisible = true
                } else if (usage > planLimit) {
                    // Plan is in overage phase
                    defaultStatusDisplayNameStr = "Alarm_Title_PlanLimitExceeded"
                    isDefaultStatusVisible = true
                    isPlanStatusVisible = false
                } else if (usage.toFloat() / planLimit.toFloat() > 0.8f) {
                    // Plan has exceeded 80% point
                    defaultStatusDisplayNameStr = "Widget_NearingPlanLimit"
                    isDefaultStatusVisible = true
                    isPlanStatusVisible = false
                } else {
                    // Configured + Active Period (and below the limit)
                    defaultStatusDisplayNameStr = when (basePlanConfig.planModeType) {
                        PlanModeTypeEnum.Roaming -> "Widget_RoamingUsage"
                        else -> "Widget_MobileUsage"
                    }
                    isDefaultStatusVisible = true
                    isPlanStatusVisible = false
                }
            }
            val idProgressBarContainer = ResourceUtil.getResourceId(context, "progress_bar_container", "id")
            val idUnlimitedIcon = ResourceUtil.getResourceId(context, "icon_unlimited", "id")
            val idHeaderText = ResourceUtil.getResourceId(context, "text_header", "id")
            // INVISIBLE keeps the container's space in the layout, whereas the unlimited icon uses
            // GONE and gives up its space.
            views.setViewVisibility(idProgressBarContainer, if (isDefaultStatusVisible) View.VISIBLE else View.INVISIBLE)
            views.setViewVisibility(idUnlimitedIcon, if (isPlanStatusVisible) View.VISIBLE else View.GONE)
            val planStatusText = ResourceUtil.getStringByName(context, defaultStatusDisplayNameStr)
            views.setTextViewText(
                idHeaderText,
                planStatusText
            )
            // Only configured, limited, non-Wifi plans reach this block, because the Wifi,
            // unconfigured and every unlimited case above leave isDefaultStatusVisible false.
            if (isDefaultStatusVisible) {
                val selectedTypeForDisplay = widgetSeries.basePlanConfig.planModeType

                // Set some as invisible
                for (objPlanModeType in PlanModeTypeEnum.values()) {
                    if (objPlanModeType == selectedTypeForDisplay) {
                        // Set the other selected one instead but defer
                        // it for later down the stack
                        continue
                    }
                    val progressBarNormal =
                        ResourceUtil.getResourceId(context, "progress_bar_normal" + objPlanModeType.progressBarWidgetSuffix, "id")
                    val progressBarOverage =
                        ResourceUtil.getResourceId(context, "progress_bar_overage" + objPlanModeType.progressBarWidgetSuffix, "id")
                    val progressBarDays =
                        ResourceUtil.getResourceId(context, "progress_bar_days" + objPlanModeType.progressBarWidgetSuffix, "id")
                    views.setViewVisibility(progressBarNormal, View.GONE)
                    views.setViewVisibility(progressBarOverage, View.GONE)
                    views.setViewVisibility(progressBarDays, View.GONE)
                }
                val idProgressBarNormal = ResourceUtil.getResourceId(
                    context, "progress_bar_normal" + planTypeRemoteViewSuffix, "id"
                )
                val idProgressBarOverage = ResourceUtil.getResourceId(
                    context, "progress_bar_overage" + planTypeRemoteViewSuffix, "id"
                )
                val idProgressBarDays =
                    ResourceUtil.getResourceId(context, "progress_bar_days" + planTypeRemoteViewSuffix, "id")
                // The warning bar has no mode suffix. The one shared view is hidden first and
                // shown again only when usage runs ahead of time.
                val idProgressBarWarning =
                    ResourceUtil.getResourceId(context, "progress_bar_warn", "id")


                // Set the one to be used invisible initially.
                views.setViewVisibility(idProgressBarWarning, View.GONE)
                // Same percent rules as updateWidgetViews: overage shows limit over usage, and
                // otherwise usage over limit is compared with the elapsed period. Here the time
                // comparison runs whatever the mode.
                if (usage > planLimit) {

                    // In overage
                    views.setViewVisibility(idProgressBarNormal, View.GONE)
                    views.setViewVisibility(idProgressBarOverage, View.VISIBLE)
                    val progressValue =
                        Math.round(planLimit.toFloat() / usage.toFloat() * 100.0f).toFloat()
                    views.setProgressBar(idProgressBarOverage, 100, progressValue.toInt(), false)
                } else {

                    // Not in overage yet
                    views.setViewVisibility(idProgressBarNormal, View.VISIBLE)
                    views.setViewVisibility(idProgressBarOverage, View.GONE)
                    val usageProgress =
                        Math.round(usage.toFloat() / planLimit.toFloat() * 100.0f).toFloat()
                    val timestampForTimeProgressCalc = dataTimeStamp
                    // currentTime and planStart from the configured block above are scoped to it,
                    // so they are computed again from the same timestamp.
                    val currentTime = Date(dataTimeStamp)
                    val planStart = basePlanConfig.clampToPeriodBoundary(currentTime, PeriodBoundary.StartBoundary)
                    val periodStartTimestamp = planStart.time
                    val timeProgress: Long = timestampForTimeProgressCalc - periodStartTimestamp
                    val periodDuration =
                        widgetSeries.basePlanConfig.planPeriodDuration
                    val calculatedDaysProgressValue =
                        if ((periodDuration == 0L)) if ((timeProgress == 0L)) 0 else 100 else Math.round(
                            ((timeProgress).toDouble() / periodDuration.toDouble()) * 100.0
                        )
                            .toInt()
                    if (usageProgress > calculatedDaysProgressValue) {
                        // Usage is ahead of time progress
                        // Enable warning progress bar
                        views.setViewVisibility(idProgressBarDays, View.GONE)
                        views.setViewVisibility(idProgressBarWarning, View.VISIBLE)
                        views.setViewVisibility(idProgressBarNormal, View.GONE)
                        views.setProgressBar(
                            idProgressBarWarning, 100,
                            usageProgress.toInt(), false
                        )
                    } else {
                        // Time progress is ahead
                        views.setViewVisibility(idProgressBarDays, View.VISIBLE)
                        views.setViewVisibility(idProgressBarWarning, View.GONE)
                        views.setViewVisibility(idProgressBarNormal, View.VISIBLE)
                        views.setProgressBar(
                            idProgressBarDays,
                            100,
                            calculatedDaysProgressValue,
                            false
                        )
                        // In the time-ahead case both the days bar and the normal bar get values;
                        // in the warning case only the warning bar does.
                        views.setProgressBar(
                            idProgressBarNormal,
                            100,
                            usageProgress.toInt(),
                            false
                        )
                    }
                }
            }
            // The usage text and the time text are set whether or not the bar container is shown.
            val usageTextInfo = buildUsageText(context, usage)
            val idUsageText = ResourceUtil.getResourceId(context, "text_usage", "id")
            views.setTextViewText(
                idUsageText, usageTextInfo
            )

            // If the plan is configured, show time remaining information
            val idDaysText = ResourceUtil.getResourceId(context, "text_progress", "id")
            if (basePlanConfig.isConfigured) {
                views.setTextViewText(
                    idDaysText, buildTimeRemainingText(context, isInPreplan, timeRemaining)
                )
                views.setViewVisibility(idDaysText, View.VISIBLE)
            } else {

                // Unconfigured, hide the time remaining text.
                views.setViewVisibility(idDaysText, View.INVISIBLE)
            }
            break
        }
    }

    /**
     * Formats the byte count through BinaryUnitType into the Summary_PlanUsedAmount template and
     * bolds the first formattedUsage.length characters. The template is lowercased before
     * formatting, so the inserted size keeps its own case. The bold falls on the size only when
     * the template begins with its placeholder; for example, with a template starting "%s", "1.5
     * GB" bolds the first 6 characters.
     */
    @JvmStatic
    fun buildUsageText(context: Context, usageValue: Long): SpannableStringBuilder {
        val formattedUsage = BinaryUnitType.byteCountToString(context, usageValue)
        val usageAsFormat = ResourceUtil.getStringByName(context, "Summary_PlanUsedAmount").lowercase(Locale.getDefault())
        val usageText = SpannableStringBuilder(String.format(usageAsFormat, formattedUsage))
        val boldSpanUsageData = StyleSpan(Typeface.BOLD)
        usageText.setSpan(boldSpanUsageData, 0, formattedUsage.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return usageText
    }

    /**
     * Chooses a unit by size: more than a day counts days, more than 90 minutes counts hours, and
     * anything else counts minutes. Each count is the whole units plus one, so a partial unit
     * rounds up; for example, 2.5 days gives 2 + 1 = 3 and 100 minutes gives 1 + 1 = 2 hours.
     * isBeforePlanStart selects the "till plan start" templates over the "left" ones.
     */
    @JvmStatic
    fun buildTimeRemainingText(
        context: Context,
        isBeforePlanStart: Boolean,
        timeRemaining: Long
    ): SpannableStringBuilder {
        var templateString: String
        var countValue: Long

        // Plan has expired
        if ((timeRemaining < 0
                    ) && !isBeforePlanStart
        ) {
            // The -1 is still passed to the format below, and String.format ignores it if the
            // expired template has no placeholder.
            templateString = ResourceUtil.getStringByName(context, "Summary_Plan_Expired")
            countValue = -1
        } else if (timeRemaining > TimeUnit.DAYS.toMillis(1)) {
            val timeRemainingInDays =
                (timeRemaining / TimeUnit.DAYS.toMillis(1)).toInt()
            countValue = timeRemainingInDays.toLong() + 1
            if (timeRemainingInDays == 0) {
                templateString = if (isBeforePlanStart) ResourceUtil.getStringByName(
                    context,
                    "Summary_Plan_OneDayTillPlanStart"
                ) else ResourceUtil.getStringByName(context, "Summary_Plan_1DayLeft")
            } else {
                templateString = if (isBeforePlanStart) ResourceUtil.getStringByName(
                    context,
                    "Summary_Plan_DaysTillPlanStart"
                ) else ResourceUtil.getStringByName(context, "Summary_Plan_NDaysLeft")
            }
        } else if (timeRemaining > 90 * TimeUnit.MINUTES.toMillis(1)) {
            val timeRemainingInHours =
                (timeRemaining / TimeUnit.HOURS.toMillis(1)).toInt()
            countValue = timeRemainingInHours.toLong() + 1
            if (timeRemainingInHours == 0) {
                templateString = if (isBeforePlanStart) ResourceUtil.getStringByName(
                    context,
                    "Summary_Plan_OneHourTillPlanStart"
                ) else ResourceUtil.getStringByName(context, "Summary_Plan_1HourLeft")
            } else {
                templateString = if (isBeforePlanStart) ResourceUtil.getStringByName(
                    context,
                    "Summary_Plan_HoursTillPlanStart"
                ) else ResourceUtil.getStringByName(context, "Summary_Plan_NHoursLeft")
            }
        } else {
            // Under a minute gives 0 whole minutes, so count 1 with the one-minute template; 45 s
            // reads as one minute and 5.5 minutes as 6. A remainder of exactly 0 is not negative,
            // so it lands here too rather than as expired.
            val timeRemainingInMinutes =
                (timeRemaining / TimeUnit.MINUTES.toMillis(1)).toInt()
            countValue = timeRemainingInMinutes.toLong() + 1
            if (timeRemainingInMinutes == 0) {
                templateString = if (isBeforePlanStart) ResourceUtil.getStringByName(
                    context,
                    "Summary_Plan_OneMinuteTillPlanStart"
                ) else ResourceUtil.getStringByName(context, "Summary_Plan_1MinuteLeft")
            } else {
                templateString = if (isBeforePlanStart) ResourceUtil.getStringByName(
                    context,
                    "Summary_Plan_MinutesTillPlanStart"
                ) else ResourceUtil.getStringByName(context, "Summary_Plan_NMinutesLeft")
            }
        }
        // Unlike buildUsageText, the lowercasing happens after formatting and applies to the whole
        // text, and no span is added.
        templateString = String.format(templateString, countValue).lowercase(Locale.getDefault())
        return SpannableStringBuilder(templateString)
    }

    /**
     * Creates the channel only when the notification service is available and no channel with
     * channelId exists yet. Repeat calls therefore keep the existing channel's name, description
     * and importance. Callers must be on API 26 or later, where NotificationChannel exists.
     */
    @JvmStatic
    fun createNotificationChannel(
        context: Context, channelId: String, channelNameId: Int,
        channelDescriptionId: Int, importance: Int
    ) {
        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager?
        if ((notificationManager != null && notificationManager.getNotificationChannel(channelId) == null)) {
            // Create the NotificationChannel
            val channelName = context.getString(channelNameId)
            val channelDescription = context.getString(channelDescriptionId)
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelDescription
            notificationManager.createNotificationChannel(channel)
        }
    }

}
