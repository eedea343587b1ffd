package app.support;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.cardview.widget.CardView;

import com.google.android.gms.internal.measurement.p8_2;
import com.google.android.gms.internal.measurement.q8_2;
import com.google.android.gms.measurement.internal.zzab;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import card.AppUsageCounter;
import card.CardDelegate;
import card.DatabaseHelper;
import color.ColorConverter;
import errors.ExceptionHelper;

/**
 * Holds static helpers plus a ChangeListener implementation for card views. The static methods
 * keep no state beyond the public fields, and the two card overrides read and write the card's
 * background drawable in place.
 */
public class AppUtils implements listener.ChangeListener {

    public static Pattern pattern;
    public static zzab measurementHelper;
    /**
     * Each int array lists attribute ids, and an attribute's position is the index callers read
     * from the TypedArray. Inserting, removing or reordering an entry shifts every index after it
     * in that array.
     */
    public static final int[] signInButtonAttrs = {
            com.appsflyer.R.attr.buttonSize, com.appsflyer.R.attr.colorScheme, com.appsflyer.R.attr.scopeUris
    };
    public static final int[] appBarLayoutAttrs = {
            android.R.attr.background, android.R.attr.touchscreenBlocksFocus,
            android.R.attr.keyboardNavigationCluster, com.appsflyer.R.attr.elevation,
            com.zendesk.sdk.R.attr.expanded, com.zendesk.sdk.R.attr.liftOnScroll,
            com.velnovel.android.mdm.R.attr.liftOnScrollColor, com.zendesk.sdk.R.attr.liftOnScrollTargetViewId,
            com.zendesk.sdk.R.attr.statusBarForeground
    };
    public static final int[] appBarLayoutLayoutAttrs = {
            com.velnovel.android.mdm.R.attr.layout_scrollEffect, com.zendesk.sdk.R.attr.layout_scrollFlags,
            com.zendesk.sdk.R.attr.layout_scrollInterpolator
    };
    public static final int[] badgeAttrs = {
            com.zendesk.sdk.R.attr.backgroundColor, com.zendesk.sdk.R.attr.badgeGravity, com.velnovel.android.mdm.R.attr.badgeHeight,
            com.velnovel.android.mdm.R.attr.badgeRadius, com.velnovel.android.mdm.R.attr.badgeShapeAppearance, com.velnovel.android.mdm.R.attr.badgeShapeAppearanceOverlay,
            com.velnovel.android.mdm.R.attr.badgeTextAppearance, com.zendesk.sdk.R.attr.badgeTextColor, com.velnovel.android.mdm.R.attr.badgeWidePadding,
            com.velnovel.android.mdm.R.attr.badgeWidth, com.velnovel.android.mdm.R.attr.badgeWithTextHeight, com.velnovel.android.mdm.R.attr.badgeWithTextRadius,
            com.velnovel.android.mdm.R.attr.badgeWithTextShapeAppearance, com.velnovel.android.mdm.R.attr.badgeWithTextShapeAppearanceOverlay, com.velnovel.android.mdm.R.attr.badgeWithTextWidth,
            com.zendesk.sdk.R.attr.horizontalOffset, com.velnovel.android.mdm.R.attr.horizontalOffsetWithText, com.zendesk.sdk.R.attr.maxCharacterCount,
            com.zendesk.sdk.R.attr.number, com.velnovel.android.mdm.R.attr.offsetAlignmentMode, com.zendesk.sdk.R.attr.verticalOffset,
            com.velnovel.android.mdm.R.attr.verticalOffsetWithText
    };
    public static final int[] progressIndicatorAttrs = {
            android.R.attr.indeterminate, com.zendesk.sdk.R.attr.hideAnimationBehavior, com.zendesk.sdk.R.attr.indicatorColor,
            com.zendesk.sdk.R.attr.minHideDelay, com.zendesk.sdk.R.attr.showAnimationBehavior, com.zendesk.sdk.R.attr.showDelay,
            com.zendesk.sdk.R.attr.trackColor, com.zendesk.sdk.R.attr.trackCornerRadius, com.zendesk.sdk.R.attr.trackThickness
    };
    public static final int[] bottomAppBarAttrs = {
            com.velnovel.android.mdm.R.attr.addElevationShadow, com.appsflyer.R.attr.backgroundTint,
            com.appsflyer.R.attr.elevation, com.zendesk.sdk.R.attr.fabAlignmentMode,
            com.velnovel.android.mdm.R.attr.fabAlignmentModeEndMargin, com.velnovel.android.mdm.R.attr.fabAnchorMode,
            com.zendesk.sdk.R.attr.fabAnimationMode, com.zendesk.sdk.R.attr.fabCradleMargin,
            com.zendesk.sdk.R.attr.fabCradleRoundedCornerRadius, com.zendesk.sdk.R.attr.fabCradleVerticalOffset,
            com.zendesk.sdk.R.attr.hideOnScroll, com.velnovel.android.mdm.R.attr.menuAlignmentMode,
            com.zendesk.sdk.R.attr.navigationIconTint, com.zendesk.sdk.R.attr.paddingBottomSystemWindowInsets,
            com.zendesk.sdk.R.attr.paddingLeftSystemWindowInsets, com.zendesk.sdk.R.attr.paddingRightSystemWindowInsets,
            com.velnovel.android.mdm.R.attr.removeEmbeddedFabElevation
    };
    public static final int[] shadowAttrs = {
            android.R.attr.minHeight, com.velnovel.android.mdm.R.attr.compatShadowEnabled,
            com.zendesk.sdk.R.attr.itemHorizontalTranslationEnabled
    };
    public static final int[] bottomSheetAttrs = {
            android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.elevation,
            com.appsflyer.R.attr.backgroundTint, com.zendesk.sdk.R.attr.behavior_draggable,
            com.zendesk.sdk.R.attr.behavior_expandedOffset, com.zendesk.sdk.R.attr.behavior_fitToContents,
            com.zendesk.sdk.R.attr.behavior_halfExpandedRatio, com.zendesk.sdk.R.attr.behavior_hideable,
            com.zendesk.sdk.R.attr.behavior_peekHeight, com.zendesk.sdk.R.attr.behavior_saveFlags,
            com.velnovel.android.mdm.R.attr.behavior_significantVelocityThreshold, com.zendesk.sdk.R.attr.behavior_skipCollapsed,
            com.zendesk.sdk.R.attr.gestureInsetBottomIgnored, com.velnovel.android.mdm.R.attr.marginLeftSystemWindowInsets,
            com.velnovel.android.mdm.R.attr.marginRightSystemWindowInsets, com.velnovel.android.mdm.R.attr.marginTopSystemWindowInsets,
            com.zendesk.sdk.R.attr.paddingBottomSystemWindowInsets, com.zendesk.sdk.R.attr.paddingLeftSystemWindowInsets,
            com.zendesk.sdk.R.attr.paddingRightSystemWindowInsets, com.zendesk.sdk.R.attr.paddingTopSystemWindowInsets,
            com.zendesk.sdk.R.attr.shapeAppearance, com.zendesk.sdk.R.attr.shapeAppearanceOverlay,
            com.velnovel.android.mdm.R.attr.shouldRemoveExpandedCorners
    };
    public static final int[] cardViewAttrs = {
            android.R.attr.minWidth, android.R.attr.minHeight, com.zendesk.sdk.R.attr.cardBackgroundColor,
            com.zendesk.sdk.R.attr.cardCornerRadius, com.zendesk.sdk.R.attr.cardElevation,
            com.zendesk.sdk.R.attr.cardMaxElevation, com.zendesk.sdk.R.attr.cardPreventCornerOverlap,
            com.zendesk.sdk.R.attr.cardUseCompatPadding, com.zendesk.sdk.R.attr.contentPadding,
            com.zendesk.sdk.R.attr.contentPaddingBottom, com.zendesk.sdk.R.attr.contentPaddingLeft,
            com.zendesk.sdk.R.attr.contentPaddingRight, com.zendesk.sdk.R.attr.contentPaddingTop
    };
    public static final int[] chipAttrs = {
            android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.ellipsize, android.R.attr.maxWidth, android.R.attr.text,
            android.R.attr.checkable, com.zendesk.sdk.R.attr.checkedIcon,
            com.zendesk.sdk.R.attr.checkedIconEnabled, com.zendesk.sdk.R.attr.checkedIconTint,
            com.zendesk.sdk.R.attr.checkedIconVisible, com.zendesk.sdk.R.attr.chipBackgroundColor,
            com.zendesk.sdk.R.attr.chipCornerRadius, com.zendesk.sdk.R.attr.chipEndPadding,
            com.zendesk.sdk.R.attr.chipIcon, com.zendesk.sdk.R.attr.chipIconEnabled,
            com.zendesk.sdk.R.attr.chipIconSize, com.zendesk.sdk.R.attr.chipIconTint,
            com.zendesk.sdk.R.attr.chipIconVisible, com.zendesk.sdk.R.attr.chipMinHeight,
            com.zendesk.sdk.R.attr.chipMinTouchTargetSize, com.zendesk.sdk.R.attr.chipStartPadding,
            com.zendesk.sdk.R.attr.chipStrokeColor, com.zendesk.sdk.R.attr.chipStrokeWidth,
            com.zendesk.sdk.R.attr.chipSurfaceColor, com.appsflyer.R.attr.closeIcon,
            com.zendesk.sdk.R.attr.closeIconEnabled, com.zendesk.sdk.R.attr.closeIconEndPadding,
            com.zendesk.sdk.R.attr.closeIconSize, com.zendesk.sdk.R.attr.closeIconStartPadding,
            com.zendesk.sdk.R.attr.closeIconTint, com.zendesk.sdk.R.attr.closeIconVisible,
            com.zendesk.sdk.R.attr.ensureMinTouchTargetSize, com.zendesk.sdk.R.attr.hideMotionSpec,
            com.zendesk.sdk.R.attr.iconEndPadding, com.zendesk.sdk.R.attr.iconStartPadding,
            com.zendesk.sdk.R.attr.rippleColor, com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.zendesk.sdk.R.attr.showMotionSpec,
            com.zendesk.sdk.R.attr.textEndPadding, com.zendesk.sdk.R.attr.textStartPadding
    };
    public static final int[] chipGroupAttrs = {
            com.zendesk.sdk.R.attr.checkedChip, com.zendesk.sdk.R.attr.chipSpacing,
            com.zendesk.sdk.R.attr.chipSpacingHorizontal, com.zendesk.sdk.R.attr.chipSpacingVertical,
            com.zendesk.sdk.R.attr.selectionRequired, com.zendesk.sdk.R.attr.singleLine,
            com.zendesk.sdk.R.attr.singleSelection
    };
    public static final int[] circularIndicatorAttrs = {
            com.zendesk.sdk.R.attr.indicatorDirectionCircular, com.zendesk.sdk.R.attr.indicatorInset, com.zendesk.sdk.R.attr.indicatorSize
    };
    public static final int[] clockFaceAttrs = {
            com.zendesk.sdk.R.attr.clockFaceBackgroundColor, com.zendesk.sdk.R.attr.clockNumberTextColor
    };
    public static final int[] clockAttrs = {
            com.zendesk.sdk.R.attr.clockHandColor, com.zendesk.sdk.R.attr.materialCircleRadius,
            com.zendesk.sdk.R.attr.selectorSize
    };
    public static final int[] collapsingToolbarAttrs = {
            com.zendesk.sdk.R.attr.collapsedTitleGravity, com.zendesk.sdk.R.attr.collapsedTitleTextAppearance,
            com.velnovel.android.mdm.R.attr.collapsedTitleTextColor, com.zendesk.sdk.R.attr.contentScrim,
            com.zendesk.sdk.R.attr.expandedTitleGravity, com.zendesk.sdk.R.attr.expandedTitleMargin,
            com.zendesk.sdk.R.attr.expandedTitleMarginBottom, com.zendesk.sdk.R.attr.expandedTitleMarginEnd,
            com.zendesk.sdk.R.attr.expandedTitleMarginStart, com.zendesk.sdk.R.attr.expandedTitleMarginTop,
            com.zendesk.sdk.R.attr.expandedTitleTextAppearance, com.velnovel.android.mdm.R.attr.expandedTitleTextColor,
            com.zendesk.sdk.R.attr.extraMultilineHeightEnabled, com.zendesk.sdk.R.attr.forceApplySystemWindowInsetTop,
            com.zendesk.sdk.R.attr.maxLines, com.zendesk.sdk.R.attr.scrimAnimationDuration,
            com.zendesk.sdk.R.attr.scrimVisibleHeightTrigger, com.zendesk.sdk.R.attr.statusBarScrim,
            com.appsflyer.R.attr.title, com.zendesk.sdk.R.attr.titleCollapseMode,
            com.zendesk.sdk.R.attr.titleEnabled, com.velnovel.android.mdm.R.attr.titlePositionInterpolator,
            com.velnovel.android.mdm.R.attr.titleTextEllipsize, com.zendesk.sdk.R.attr.toolbarId
    };
    public static final int[] collapsingToolbarLayoutAttrs = {
            com.zendesk.sdk.R.attr.layout_collapseMode, com.zendesk.sdk.R.attr.layout_collapseParallaxMultiplier
    };
    public static final int[] extendedFabAttrs = {
            com.zendesk.sdk.R.attr.collapsedSize, com.appsflyer.R.attr.elevation,
            com.zendesk.sdk.R.attr.extendMotionSpec, com.velnovel.android.mdm.R.attr.extendStrategy,
            com.zendesk.sdk.R.attr.hideMotionSpec, com.zendesk.sdk.R.attr.showMotionSpec,
            com.zendesk.sdk.R.attr.shrinkMotionSpec
    };
    public static final int[] fabBehaviorAttrs = {
            com.zendesk.sdk.R.attr.behavior_autoHide, com.zendesk.sdk.R.attr.behavior_autoShrink
    };
    public static final int[] floatingActionButtonAttrs = {
            android.R.attr.enabled, com.appsflyer.R.attr.backgroundTint, com.appsflyer.R.attr.backgroundTintMode,
            com.zendesk.sdk.R.attr.borderWidth, com.appsflyer.R.attr.elevation, com.zendesk.sdk.R.attr.ensureMinTouchTargetSize,
            com.zendesk.sdk.R.attr.fabCustomSize, com.zendesk.sdk.R.attr.fabSize,
            com.zendesk.sdk.R.attr.hideMotionSpec, com.zendesk.sdk.R.attr.hoveredFocusedTranslationZ,
            com.zendesk.sdk.R.attr.maxImageSize, com.zendesk.sdk.R.attr.pressedTranslationZ,
            com.zendesk.sdk.R.attr.rippleColor, com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.zendesk.sdk.R.attr.showMotionSpec,
            com.zendesk.sdk.R.attr.useCompatPadding
    };
    public static final int[] hideOnScrollAttrs = {
            com.zendesk.sdk.R.attr.behavior_autoHide
    };
    public static final int[] flowLayoutAttrs = {
            com.zendesk.sdk.R.attr.itemSpacing, com.zendesk.sdk.R.attr.lineSpacing
    };
    public static final int[] frameLayoutAttrs = {
            android.R.attr.foreground, android.R.attr.foregroundGravity,
            com.zendesk.sdk.R.attr.foregroundInsidePadding
    };
    public static final int[] insetsAttrs = {
            com.velnovel.android.mdm.R.attr.marginLeftSystemWindowInsets, com.velnovel.android.mdm.R.attr.marginRightSystemWindowInsets,
            com.velnovel.android.mdm.R.attr.marginTopSystemWindowInsets, com.zendesk.sdk.R.attr.paddingBottomSystemWindowInsets,
            com.zendesk.sdk.R.attr.paddingLeftSystemWindowInsets, com.zendesk.sdk.R.attr.paddingRightSystemWindowInsets,
            com.zendesk.sdk.R.attr.paddingTopSystemWindowInsets
    };
    public static final int[] linearProgressAttrs = {
            com.zendesk.sdk.R.attr.indeterminateAnimationType, com.zendesk.sdk.R.attr.indicatorDirectionLinear
    };
    public static final int[] insetDrawableAttrs = {
            com.zendesk.sdk.R.attr.backgroundInsetBottom, com.zendesk.sdk.R.attr.backgroundInsetEnd,
            com.zendesk.sdk.R.attr.backgroundInsetStart, com.zendesk.sdk.R.attr.backgroundInsetTop
    };
    public static final int[] autoCompleteAttrs = {
            android.R.attr.inputType, android.R.attr.popupElevation, com.velnovel.android.mdm.R.attr.simpleItemLayout,
            com.velnovel.android.mdm.R.attr.simpleItemSelectedColor, com.velnovel.android.mdm.R.attr.simpleItemSelectedRippleColor,
            com.velnovel.android.mdm.R.attr.simpleItems
    };
    public static final int[] materialButtonAttrs = {
            android.R.attr.background, android.R.attr.insetLeft, android.R.attr.insetRight,
            android.R.attr.insetTop, android.R.attr.insetBottom, android.R.attr.checkable,
            com.appsflyer.R.attr.backgroundTint, com.appsflyer.R.attr.backgroundTintMode,
            com.zendesk.sdk.R.attr.cornerRadius, com.appsflyer.R.attr.elevation,
            com.appsflyer.R.attr.icon, com.zendesk.sdk.R.attr.iconGravity,
            com.zendesk.sdk.R.attr.iconPadding, com.zendesk.sdk.R.attr.iconSize,
            com.appsflyer.R.attr.iconTint, com.appsflyer.R.attr.iconTintMode,
            com.zendesk.sdk.R.attr.rippleColor, com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.zendesk.sdk.R.attr.strokeColor,
            com.zendesk.sdk.R.attr.strokeWidth, com.velnovel.android.mdm.R.attr.toggleCheckedStateOnClick
    };
    public static final int[] materialButtonToggleGroupAttrs = {
            android.R.attr.enabled, com.zendesk.sdk.R.attr.checkedButton, com.zendesk.sdk.R.attr.selectionRequired,
            com.zendesk.sdk.R.attr.singleSelection
    };
    public static final int[] calendarAttrs = {
            android.R.attr.windowFullscreen, com.zendesk.sdk.R.attr.dayInvalidStyle, com.zendesk.sdk.R.attr.daySelectedStyle,
            com.zendesk.sdk.R.attr.dayStyle, com.zendesk.sdk.R.attr.dayTodayStyle, com.zendesk.sdk.R.attr.nestedScrollable,
            com.zendesk.sdk.R.attr.rangeFillColor, com.zendesk.sdk.R.attr.yearSelectedStyle,
            com.zendesk.sdk.R.attr.yearStyle, com.zendesk.sdk.R.attr.yearTodayStyle
    };
    public static final int[] navigationMenuItemAttrs = {
            android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop,
            android.R.attr.insetBottom, com.zendesk.sdk.R.attr.itemFillColor, com.zendesk.sdk.R.attr.itemShapeAppearance,
            com.zendesk.sdk.R.attr.itemShapeAppearanceOverlay, com.zendesk.sdk.R.attr.itemStrokeColor,
            com.zendesk.sdk.R.attr.itemStrokeWidth, com.zendesk.sdk.R.attr.itemTextColor
    };
    public static final int[] materialCardAttrs = {
            android.R.attr.checkable, com.zendesk.sdk.R.attr.cardForegroundColor, com.zendesk.sdk.R.attr.checkedIcon,
            com.velnovel.android.mdm.R.attr.checkedIconGravity, com.zendesk.sdk.R.attr.checkedIconMargin,
            com.zendesk.sdk.R.attr.checkedIconSize, com.zendesk.sdk.R.attr.checkedIconTint,
            com.zendesk.sdk.R.attr.rippleColor, com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.zendesk.sdk.R.attr.state_dragged,
            com.zendesk.sdk.R.attr.strokeColor, com.zendesk.sdk.R.attr.strokeWidth
    };
    public static final int[] materialCheckboxAttrs = {
            android.R.attr.button, com.zendesk.sdk.R.attr.buttonCompat, com.velnovel.android.mdm.R.attr.buttonIcon,
            com.velnovel.android.mdm.R.attr.buttonIconTint, com.velnovel.android.mdm.R.attr.buttonIconTintMode,
            com.appsflyer.R.attr.buttonTint, com.velnovel.android.mdm.R.attr.centerIfNoTextEnabled,
            com.velnovel.android.mdm.R.attr.checkedState, com.velnovel.android.mdm.R.attr.errorAccessibilityLabel,
            com.velnovel.android.mdm.R.attr.errorShown, com.zendesk.sdk.R.attr.useMaterialThemeColors
    };
    public static final int[] dividerAttrs = {
            com.velnovel.android.mdm.R.attr.dividerColor, com.velnovel.android.mdm.R.attr.dividerInsetEnd,
            com.velnovel.android.mdm.R.attr.dividerInsetStart, com.velnovel.android.mdm.R.attr.dividerThickness,
            com.velnovel.android.mdm.R.attr.lastItemDecorated
    };
    public static final int[] materialRadioButtonAttrs = {
            com.appsflyer.R.attr.buttonTint, com.zendesk.sdk.R.attr.useMaterialThemeColors
    };
    public static final int[] shapeableAttrs = {
            com.zendesk.sdk.R.attr.shapeAppearance, com.zendesk.sdk.R.attr.shapeAppearanceOverlay
    };
    public static final int[] materialSwitchAttrs = {
            com.velnovel.android.mdm.R.attr.thumbIcon, com.velnovel.android.mdm.R.attr.thumbIconTint,
            com.velnovel.android.mdm.R.attr.thumbIconTintMode, com.velnovel.android.mdm.R.attr.trackDecoration,
            com.velnovel.android.mdm.R.attr.trackDecorationTint, com.velnovel.android.mdm.R.attr.trackDecorationTintMode
    };
    public static final int[] lineHeightAttrs = {
            android.R.attr.letterSpacing, android.R.attr.lineHeight, com.appsflyer.R.attr.lineHeight
    };
    public static final int[] textLineHeightAttrs = {
            android.R.attr.textAppearance, android.R.attr.lineHeight, com.appsflyer.R.attr.lineHeight
    };
    public static final int[] toolbarLogoAttrs = {
            com.velnovel.android.mdm.R.attr.logoAdjustViewBounds, com.velnovel.android.mdm.R.attr.logoScaleType, com.zendesk.sdk.R.attr.navigationIconTint,
            com.zendesk.sdk.R.attr.subtitleCentered, com.zendesk.sdk.R.attr.titleCentered
    };
    public static final int[] navigationBarAttrs = {
            android.R.attr.height, android.R.attr.width, android.R.attr.color, com.velnovel.android.mdm.R.attr.marginHorizontal,
            com.zendesk.sdk.R.attr.shapeAppearance
    };
    public static final int[] navigationViewAttrs = {
            com.appsflyer.R.attr.backgroundTint, com.appsflyer.R.attr.elevation, com.velnovel.android.mdm.R.attr.itemActiveIndicatorStyle,
            com.zendesk.sdk.R.attr.itemBackground, com.zendesk.sdk.R.attr.itemIconSize, com.zendesk.sdk.R.attr.itemIconTint,
            com.velnovel.android.mdm.R.attr.itemPaddingBottom, com.velnovel.android.mdm.R.attr.itemPaddingTop, com.zendesk.sdk.R.attr.itemRippleColor,
            com.zendesk.sdk.R.attr.itemTextAppearanceActive, com.zendesk.sdk.R.attr.itemTextAppearanceInactive, com.zendesk.sdk.R.attr.itemTextColor,
            com.zendesk.sdk.R.attr.labelVisibilityMode, com.zendesk.sdk.R.attr.menu
    };
    public static final int[] navigationViewHeaderAttrs = {
            com.zendesk.sdk.R.attr.headerLayout, com.velnovel.android.mdm.R.attr.itemMinHeight, com.zendesk.sdk.R.attr.menuGravity,
            com.zendesk.sdk.R.attr.paddingBottomSystemWindowInsets, com.zendesk.sdk.R.attr.paddingTopSystemWindowInsets
    };
    public static final int[] navigationViewAttrsLayout = {
            android.R.attr.layout_gravity, android.R.attr.background, android.R.attr.fitsSystemWindows, android.R.attr.maxWidth,
            com.velnovel.android.mdm.R.attr.bottomInsetScrimEnabled, com.velnovel.android.mdm.R.attr.dividerInsetEnd, com.velnovel.android.mdm.R.attr.dividerInsetStart,
            com.velnovel.android.mdm.R.attr.drawerLayoutCornerSize, com.appsflyer.R.attr.elevation, com.zendesk.sdk.R.attr.headerLayout,
            com.zendesk.sdk.R.attr.itemBackground, com.zendesk.sdk.R.attr.itemHorizontalPadding, com.zendesk.sdk.R.attr.itemIconPadding,
            com.zendesk.sdk.R.attr.itemIconSize, com.zendesk.sdk.R.attr.itemIconTint, com.zendesk.sdk.R.attr.itemMaxLines,
            com.zendesk.sdk.R.attr.itemRippleColor, com.zendesk.sdk.R.attr.itemShapeAppearance, com.zendesk.sdk.R.attr.itemShapeAppearanceOverlay,
            com.zendesk.sdk.R.attr.itemShapeFillColor, com.zendesk.sdk.R.attr.itemShapeInsetBottom, com.zendesk.sdk.R.attr.itemShapeInsetEnd,
            com.zendesk.sdk.R.attr.itemShapeInsetStart, com.zendesk.sdk.R.attr.itemShapeInsetTop, com.zendesk.sdk.R.attr.itemTextAppearance,
            com.zendesk.sdk.R.attr.itemTextColor, com.velnovel.android.mdm.R.attr.itemVerticalPadding, com.zendesk.sdk.R.attr.menu,
            com.zendesk.sdk.R.attr.shapeAppearance, com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.velnovel.android.mdm.R.attr.subheaderColor,
            com.velnovel.android.mdm.R.attr.subheaderInsetEnd, com.velnovel.android.mdm.R.attr.subheaderInsetStart, com.velnovel.android.mdm.R.attr.subheaderTextAppearance,
            com.velnovel.android.mdm.R.attr.topInsetScrimEnabled
    };
    public static final int[] circleRadiusAttrs = {
            com.zendesk.sdk.R.attr.materialCircleRadius
    };
    public static final int[] rangeSliderAttrs = {
            com.zendesk.sdk.R.attr.minSeparation, com.zendesk.sdk.R.attr.values
    };
    public static final int[] scrimInsetsAttrs = {
            com.zendesk.sdk.R.attr.insetForeground
    };
    public static final int[] overlapTopAttrs = {com.zendesk.sdk.R.attr.behavior_overlapTop};
    public static final int[] toolbarAttrs = {
            android.R.attr.textAppearance, android.R.attr.text, android.R.attr.hint, com.velnovel.android.mdm.R.attr.defaultMarginsEnabled, com.velnovel.android.mdm.R.attr.defaultScrollFlagsEnabled,
            com.appsflyer.R.attr.elevation, com.velnovel.android.mdm.R.attr.forceDefaultNavigationOnClickListener, com.velnovel.android.mdm.R.attr.hideNavigationIcon,
            com.zendesk.sdk.R.attr.navigationIconTint, com.zendesk.sdk.R.attr.strokeColor, com.zendesk.sdk.R.attr.strokeWidth,
            com.velnovel.android.mdm.R.attr.tintNavigationIcon
    };
    public static final int[] searchViewAttrs = {
            android.R.attr.textAppearance, android.R.attr.focusable, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.hint, android.R.attr.inputType, android.R.attr.imeOptions,
            com.velnovel.android.mdm.R.attr.animateMenuItems, com.velnovel.android.mdm.R.attr.animateNavigationIcon, com.velnovel.android.mdm.R.attr.autoShowKeyboard, com.appsflyer.R.attr.closeIcon,
            com.appsflyer.R.attr.commitIcon, com.appsflyer.R.attr.defaultQueryHint, com.appsflyer.R.attr.goIcon, com.zendesk.sdk.R.attr.headerLayout,
            com.velnovel.android.mdm.R.attr.hideNavigationIcon, com.appsflyer.R.attr.iconifiedByDefault, com.appsflyer.R.attr.layout, com.appsflyer.R.attr.queryBackground,
            com.appsflyer.R.attr.queryHint, com.appsflyer.R.attr.searchHintIcon, com.appsflyer.R.attr.searchIcon, com.velnovel.android.mdm.R.attr.searchPrefixText, com.appsflyer.R.attr.submitBackground,
            com.appsflyer.R.attr.suggestionRowLayout, com.velnovel.android.mdm.R.attr.useDrawerArrowDrawable, com.appsflyer.R.attr.voiceIcon
    };
    public static final int[] shapeAppearanceAttrs = {
            com.zendesk.sdk.R.attr.cornerFamily, com.zendesk.sdk.R.attr.cornerFamilyBottomLeft, com.zendesk.sdk.R.attr.cornerFamilyBottomRight,
            com.zendesk.sdk.R.attr.cornerFamilyTopLeft,
            com.zendesk.sdk.R.attr.cornerFamilyTopRight, com.zendesk.sdk.R.attr.cornerSize, com.zendesk.sdk.R.attr.cornerSizeBottomLeft,
            com.zendesk.sdk.R.attr.cornerSizeBottomRight,
            com.zendesk.sdk.R.attr.cornerSizeTopLeft, com.zendesk.sdk.R.attr.cornerSizeTopRight
    };
    public static final int[] materialShapeAttrs = {
            com.zendesk.sdk.R.attr.contentPadding, com.zendesk.sdk.R.attr.contentPaddingBottom, com.zendesk.sdk.R.attr.contentPaddingEnd,
            com.zendesk.sdk.R.attr.contentPaddingLeft,
            com.zendesk.sdk.R.attr.contentPaddingRight, com.zendesk.sdk.R.attr.contentPaddingStart, com.zendesk.sdk.R.attr.contentPaddingTop,
            com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.zendesk.sdk.R.attr.strokeColor, com.zendesk.sdk.R.attr.strokeWidth
    };
    public static final int[] sideSheetAttrs = {
            android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.elevation,
            com.appsflyer.R.attr.backgroundTint, com.zendesk.sdk.R.attr.behavior_draggable,
            com.velnovel.android.mdm.R.attr.coplanarSiblingViewId, com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay
    };
    public static final int[] sliderAttrs = {
            android.R.attr.enabled, android.R.attr.value, android.R.attr.stepSize, android.R.attr.valueFrom, android.R.attr.valueTo, com.zendesk.sdk.R.attr.haloColor,
            com.zendesk.sdk.R.attr.haloRadius, com.zendesk.sdk.R.attr.labelBehavior, com.zendesk.sdk.R.attr.labelStyle, com.zendesk.sdk.R.attr.minTouchTargetSize,
            com.zendesk.sdk.R.attr.thumbColor, com.zendesk.sdk.R.attr.thumbElevation, com.zendesk.sdk.R.attr.thumbRadius, com.zendesk.sdk.R.attr.thumbStrokeColor,
            com.zendesk.sdk.R.attr.thumbStrokeWidth, com.zendesk.sdk.R.attr.tickColor,
            com.zendesk.sdk.R.attr.tickColorActive, com.zendesk.sdk.R.attr.tickColorInactive, com.velnovel.android.mdm.R.attr.tickRadiusActive, com.velnovel.android.mdm.R.attr.tickRadiusInactive,
            com.zendesk.sdk.R.attr.tickVisible, com.zendesk.sdk.R.attr.trackColor, com.zendesk.sdk.R.attr.trackColorActive, com.zendesk.sdk.R.attr.trackColorInactive,
            com.zendesk.sdk.R.attr.trackHeight
    };
    public static final int[] snackbarAttrs = {
            android.R.attr.maxWidth, com.zendesk.sdk.R.attr.actionTextColorAlpha, com.zendesk.sdk.R.attr.animationMode, com.zendesk.sdk.R.attr.backgroundOverlayColorAlpha,
            com.appsflyer.R.attr.backgroundTint, com.appsflyer.R.attr.backgroundTintMode, com.appsflyer.R.attr.elevation, com.zendesk.sdk.R.attr.maxActionInlineWidth,
            com.zendesk.sdk.R.attr.shapeAppearance, com.zendesk.sdk.R.attr.shapeAppearanceOverlay
    };
    public static final int[] switchMaterialAttrs = {
            com.zendesk.sdk.R.attr.useMaterialThemeColors
    };
    public static final int[] tabItemAttrs = {
            android.R.attr.icon, android.R.attr.layout, android.R.attr.text
    };
    public static final int[] tabLayoutAttrs = {
            com.zendesk.sdk.R.attr.tabBackground, com.zendesk.sdk.R.attr.tabContentStart, com.zendesk.sdk.R.attr.tabGravity,
            com.zendesk.sdk.R.attr.tabIconTint, com.zendesk.sdk.R.attr.tabIconTintMode, com.zendesk.sdk.R.attr.tabIndicator,
            com.zendesk.sdk.R.attr.tabIndicatorAnimationDuration, com.zendesk.sdk.R.attr.tabIndicatorAnimationMode, com.zendesk.sdk.R.attr.tabIndicatorColor,
            com.zendesk.sdk.R.attr.tabIndicatorFullWidth, com.zendesk.sdk.R.attr.tabIndicatorGravity, com.zendesk.sdk.R.attr.tabIndicatorHeight,
            com.zendesk.sdk.R.attr.tabInlineLabel, com.zendesk.sdk.R.attr.tabMaxWidth,
            com.zendesk.sdk.R.attr.tabMinWidth, com.zendesk.sdk.R.attr.tabMode,
            com.zendesk.sdk.R.attr.tabPadding, com.zendesk.sdk.R.attr.tabPaddingBottom,
            com.zendesk.sdk.R.attr.tabPaddingEnd, com.zendesk.sdk.R.attr.tabPaddingStart,
            com.zendesk.sdk.R.attr.tabPaddingTop, com.zendesk.sdk.R.attr.tabRippleColor, com.velnovel.android.mdm.R.attr.tabSelectedTextAppearance,
            com.zendesk.sdk.R.attr.tabSelectedTextColor,
            com.zendesk.sdk.R.attr.tabTextAppearance, com.zendesk.sdk.R.attr.tabTextColor, com.zendesk.sdk.R.attr.tabUnboundedRipple
    };
    public static final int[] textAppearanceAttrs = {
            android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint,
            android.R.attr.textColorLink, android.R.attr.shadowColor,
            android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily,
            android.R.attr.textFontWeight, com.appsflyer.R.attr.fontFamily, com.appsflyer.R.attr.fontVariationSettings, com.appsflyer.R.attr.textAllCaps,
            com.zendesk.sdk.R.attr.textLocale
    };
    public static final int[] textInputFocusAttrs = {com.zendesk.sdk.R.attr.textInputLayoutFocusedRectEnabled};
    public static final int[] textInputLayoutAttrs = {
            android.R.attr.enabled,
            android.R.attr.textColorHint, android.R.attr.maxWidth, android.R.attr.minWidth, android.R.attr.hint, android.R.attr.maxEms,
            android.R.attr.minEms, com.zendesk.sdk.R.attr.boxBackgroundColor, com.zendesk.sdk.R.attr.boxBackgroundMode, com.zendesk.sdk.R.attr.boxCollapsedPaddingTop,
            com.zendesk.sdk.R.attr.boxCornerRadiusBottomEnd, com.zendesk.sdk.R.attr.boxCornerRadiusBottomStart, com.zendesk.sdk.R.attr.boxCornerRadiusTopEnd, com.zendesk.sdk.R.attr.boxCornerRadiusTopStart,
            com.zendesk.sdk.R.attr.boxStrokeColor, com.zendesk.sdk.R.attr.boxStrokeErrorColor, com.zendesk.sdk.R.attr.boxStrokeWidth, com.zendesk.sdk.R.attr.boxStrokeWidthFocused,
            com.zendesk.sdk.R.attr.counterEnabled, com.zendesk.sdk.R.attr.counterMaxLength, com.zendesk.sdk.R.attr.counterOverflowTextAppearance, com.zendesk.sdk.R.attr.counterOverflowTextColor,
            com.zendesk.sdk.R.attr.counterTextAppearance, com.zendesk.sdk.R.attr.counterTextColor, com.zendesk.sdk.R.attr.endIconCheckable, com.zendesk.sdk.R.attr.endIconContentDescription,
            com.zendesk.sdk.R.attr.endIconDrawable, com.velnovel.android.mdm.R.attr.endIconMinSize, com.zendesk.sdk.R.attr.endIconMode, com.velnovel.android.mdm.R.attr.endIconScaleType,
            com.zendesk.sdk.R.attr.endIconTint, com.zendesk.sdk.R.attr.endIconTintMode, com.velnovel.android.mdm.R.attr.errorAccessibilityLiveRegion, com.zendesk.sdk.R.attr.errorContentDescription,
            com.zendesk.sdk.R.attr.errorEnabled, com.zendesk.sdk.R.attr.errorIconDrawable, com.zendesk.sdk.R.attr.errorIconTint, com.zendesk.sdk.R.attr.errorIconTintMode,
            com.zendesk.sdk.R.attr.errorTextAppearance, com.zendesk.sdk.R.attr.errorTextColor, com.zendesk.sdk.R.attr.expandedHintEnabled, com.zendesk.sdk.R.attr.helperText, com.zendesk.sdk.R.attr.helperTextEnabled,
            com.zendesk.sdk.R.attr.helperTextTextAppearance,
            com.zendesk.sdk.R.attr.helperTextTextColor, com.zendesk.sdk.R.attr.hintAnimationEnabled, com.zendesk.sdk.R.attr.hintEnabled, com.zendesk.sdk.R.attr.hintTextAppearance, com.zendesk.sdk.R.attr.hintTextColor,
            com.zendesk.sdk.R.attr.passwordToggleContentDescription,
            com.zendesk.sdk.R.attr.passwordToggleDrawable, com.zendesk.sdk.R.attr.passwordToggleEnabled, com.zendesk.sdk.R.attr.passwordToggleTint, com.zendesk.sdk.R.attr.passwordToggleTintMode,
            com.zendesk.sdk.R.attr.placeholderText, com.zendesk.sdk.R.attr.placeholderTextAppearance,
            com.zendesk.sdk.R.attr.placeholderTextColor,
            com.zendesk.sdk.R.attr.prefixText, com.zendesk.sdk.R.attr.prefixTextAppearance, com.zendesk.sdk.R.attr.prefixTextColor, com.zendesk.sdk.R.attr.shapeAppearance,
            com.zendesk.sdk.R.attr.shapeAppearanceOverlay, com.zendesk.sdk.R.attr.startIconCheckable, com.zendesk.sdk.R.attr.startIconContentDescription, com.zendesk.sdk.R.attr.startIconDrawable,
            com.velnovel.android.mdm.R.attr.startIconMinSize, com.velnovel.android.mdm.R.attr.startIconScaleType, com.zendesk.sdk.R.attr.startIconTint, com.zendesk.sdk.R.attr.startIconTintMode,
            com.zendesk.sdk.R.attr.suffixText,
            com.zendesk.sdk.R.attr.suffixTextAppearance, com.zendesk.sdk.R.attr.suffixTextColor
    };
    public static final int[] textAppearanceMaterialAttrs = {
            android.R.attr.textAppearance, com.zendesk.sdk.R.attr.enforceMaterialTheme, com.zendesk.sdk.R.attr.enforceTextAppearance
    };
    public static final int[] textViewAttrs = {
            android.R.attr.textAppearance, android.R.attr.textColor, android.R.attr.padding, android.R.attr.layout_margin, android.R.attr.minWidth, android.R.attr.minHeight,
            android.R.attr.text,
            com.appsflyer.R.attr.backgroundTint
    };

    public static final p8_2 measurementFactory = new p8_2();
    public static final q8_2 eventFactory =  new q8_2();

    /**
     * Multiplying by this matrix and then by lmsToRgbMatrix should give the identity. For example,
     * row one of lmsToRgbMatrix times column one of this one is 1.8620678*0.401288 +
     * 1.0112547*0.250268 - 0.14918678*0.002079, which is about 1.0. Changing either matrix means
     * recomputing the other.
     */
    public static final float[][] rgbToLmsMatrix = {
        {0.401288f, 0.650173f, -0.051461f},
        {-0.250268f, 1.204414f, 0.045854f},
        {-0.002079f, 0.048952f, 0.953127f}
    };

    public static final float[][] lmsToRgbMatrix = {
        {1.8620678f, -1.0112547f, 0.14918678f},
        {0.38752654f, 0.62144744f, -0.00897398f},
        {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    /**
     * This is the D65 reference white scaled so that Y is 100. Each entry equals a row sum of
     * rgbToXyzMatrix times 100, so input (1, 1, 1) maps exactly onto this white.
     */
    public static final float[] whitePoint = {95.047f, 100f, 108.883f};

    /**
     * The middle row holds the sRGB luminance weights, which sum to 1.0 (0.2126 + 0.7152 +
     * 0.0722). The first row sums to 0.95047 and the third to 1.08883, matching whitePoint divided
     * by 100.
     */
    public static final float[][] rgbToXyzMatrix = {
        {0.41233894f, 0.35762063f, 0.18051042f},
        {0.2126f, 0.7152f, 0.0722f},
        {0.01932141f, 0.11916382f, 0.9503448f},
    };

    /**
     * Adds one "table.column as table_column" entry per alias, in alias order. For example, ("t",
     * {"a", "b"}) adds "t.a as t_a" and "t.b as t_b". An empty alias array adds nothing, and
     * duplicate aliases add duplicate entries.
     */
    public static void addAliases(ArrayList list, String s, String[] aliases) {
        for(String string : aliases) {
            list.add(s + "." + string + " as " + s + "_" + string);
        }
    }

    /**
     * Appends a short class name, an opening brace and the identity hash in hex, such as
     * "Foo{1b6d3586". A null object appends the literal "null" with no brace. The brace is left
     * open here.
     */
    public static void appendIdentity(StringBuilder s, Object obj) {
        if (obj == null) {
            s.append("null");
        } else {
            String name = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is used with its
            // package removed. For example, "a.b.Outer$1" becomes "Outer$1".
            if (name.length() <= 0) {
                name = obj.getClass().getName();
                int index = name.lastIndexOf('.');
                if (index > 0) {
                    name = name.substring(index + 1);
                }
            }

            // identityHashCode is used so that an overridden hashCode cannot change the output or
            // throw.
            s.append(name).append('{').append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    // Closes the resource; a failure while closing is attached to the given cause as suppressed.
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no earlier failure, an exception from close() is not caught here and
                // reaches the caller through the outer catch.
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        // With an earlier failure, a close() exception is kept as suppressed on
                        // that cause and never thrown. The caller is left to throw the cause.
                        ExceptionHelper.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable th) {
            // rethrow always throws, and its return type only lets this line be written as a throw
            // statement so the compiler sees the method end.
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static final <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // After erasure, the cast checks nothing, so the original exception, checked or not,
        // leaves unchanged.
        throw (T) th;
    }

    /**
     * Returns the Application itself, or the first Application found by unwrapping ContextWrapper
     * base contexts.
     */
    public static Application findApplication(Context context) {
        Application app = null;

        if (context instanceof Application) {
            app = (Application) context;
        } else {
            Context current = context;
            // The walk stops at the first context that is not a ContextWrapper. An Application
            // further down a chain that goes through some other kind of wrapper is not found.
            while ((current instanceof ContextWrapper) && (app == null)) {
                current = ((ContextWrapper) current).getBaseContext();
                if (current instanceof Application) {
                    app = (Application) current;
                }
            }

            // This also covers a null context, which fails both instanceof tests and produces a
            // message ending in "null".
            if (app == null) {
                throw new IllegalStateException("Could not find an Application in the given context: " + context);
            }
        }

        return app;
    }

    // Returns the last value of the progression from start towards end with the given step.
    public static final int alignEndToStep(int start, int end, int step) {
        // Shrinks end onto the grid start + k*step, using remainders normalised into 0..step-1 so
        // that negative values work. For example, (0, 10, 3) gives 9 for the progression 0, 3, 6,
        // 9. When start >= end, end is returned unchanged.
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }

                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }

                // diff is how far end overshoots the last grid point. With start -1, end 5 and
                // step 3, the remainders are 2 and 2, so diff is 0 and 5 stays.
                int diff = (endMod - startMod) % step;
                if (diff < 0) {
                    diff += step;
                }

                end -= diff;
            }
        } else if (step < 0) {
            // This mirrors the positive case, moving end up toward start. For example, (10, 0, -3)
            // has start remainder 1 and end remainder 0, so diff is 1 and the result is 1 (10, 7,
            // 4, 1).
            if (start > end) {
                int negStep = -step;
                int startMod = start % negStep;
                if (startMod < 0) {
                    startMod += negStep;
                }

                int endMod = end % negStep;
                if (endMod < 0) {
                    endMod += negStep;
                }

                int diff = (startMod - endMod) % negStep;
                if (diff < 0) {
                    diff += negStep;
                }

                end += diff;
            }
        } else {
            // A zero step has no progression, so it is rejected rather than returned.
            throw new IllegalArgumentException("Step is zero.");
        }

        return end;
    }

    /**
     * Alternates characters, starting with left. For example, ("ace", "bd") gives "abcde" and ("",
     * "") gives "". left must be the same length as right or exactly one longer.
     */
    public static String interleave(String left, String right) {
        int diff = left.length() - right.length();

        if (diff >= 0 && diff <= 1) {
            StringBuilder s = new StringBuilder(left.length() + right.length());

            for(int counter = 0; counter < left.length(); ++counter) {
                s.append(left.charAt(counter));
                // This guard is only false on the last round when left is one character longer.
                if (right.length() > counter) {
                    s.append(right.charAt(counter));
                }
            }

            return s.toString();
        } else {
            throw new IllegalArgumentException("Invalid input received");
        }
    }

    /**
     * Renames rows stored under the old key. A second run matches no rows and changes nothing.
     */
    public static void updatePersistentContextKey(SQLiteDatabase database) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("UPDATE persistent_context SET key = 'next_hourly_collapse_start_time' WHERE key = 'next_trim_start_time';");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * Plain CREATE TABLE and CREATE INDEX fail if the objects already exist, so this must run only
     * once per database. The index puts plan_config_id first, which suits lookups that filter on
     * it.
     */
    public static void createUsageStatTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("CREATE TABLE `usage_stat` (`app_version_id` INTEGER, `end_time` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `interval_type` INTEGER, `last_time_used` BIGINT, `plan_config_id` INTEGER, `start_time` BIGINT, `time_in_foreground` BIGINT, `last_event` INTEGER, `launch_count` INTEGER);");
        arrayList.add("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * The order is fixed. The copy must come before the drop, and the rename comes last. Usage
     * columns not listed in the INSERT are lost. id is copied explicitly, so existing ids are
     * kept. Nothing here opens a transaction, so if one statement throws, the ones before it
     * remain applied unless the caller rolls back.
     */
    public static void rebuildUsageTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("DROP TABLE IF EXISTS `telephony_log`");
        arrayList.add("DROP TABLE IF EXISTS `phone_number`");
        arrayList.add("CREATE TABLE `usage_backup` (`plan_config_id` INTEGER , `location_id` INTEGER , `app_version_id` INTEGER , `mobile_network_id` INTEGER , `timestamp` BIGINT , `time_zone_offset` INTEGER , `usage_category` INTEGER , `ingress_usage` BIGINT , `egress_usage` BIGINT , `radio_access_technology` INTEGER , `wifi_network_id` INTEGER ,  `flags` TINYINT , `backfill_period` INTEGER , `id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        // This SELECT throws if the usage table lacks any of the named columns. At that point
        // telephony_log, phone_number and usage_backup have already been changed.
        arrayList.add("INSERT INTO `usage_backup` (`id`, `plan_config_id`, `location_id`, `app_version_id`, `mobile_network_id`, `timestamp`,`time_zone_offset`, `usage_category`, `ingress_usage`, `egress_usage`, `radio_access_technology`, `wifi_network_id`, `flags`, `backfill_period`) SELECT id, plan_config_id, location_id, app_version_id, mobile_network_id, timestamp, time_zone_offset, usage_category, ingress_usage, egress_usage, radio_access_technology, wifi_network_id, flags, backfill_period FROM usage");
        arrayList.add("DROP TABLE `usage`");
        arrayList.add("ALTER TABLE `usage_backup` RENAME TO `usage`");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * IF EXISTS lets this run on a database where any of these tables were never created, without
     * throwing.
     */
    public static void dropPlanTables(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("DROP TABLE IF EXISTS `available_plan`");
        arrayList.add("DROP TABLE IF EXISTS `available_region`");
        arrayList.add("DROP TABLE IF EXISTS `plan_cost_calculation`");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * This only sets the flag on configs with positive usage and never clears it elsewhere.
     * Repeated runs give the same result.
     */
    public static void markSharedPlansConfigured(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("UPDATE shared_plan_plan_config SET is_configured = 1 WHERE shared_plan_plan_config.id IN (SELECT shared_plan_plan_config_id FROM shared_plan_usage WHERE shared_plan_usage.usage > 0)");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * Dropping first makes the create always succeed, but it discards any existing rows. The
     * UNIQUE constraint makes a second row with the same store_item_id fail on insert. limit is
     * back-quoted because it is an SQL keyword.
     */
    public static void createStoreItemTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("DROP TABLE IF EXISTS `store_item`;");
        arrayList.add("CREATE TABLE `store_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `limit` INTEGER , `price` INTEGER , `store_item_id` INTEGER NOT NULL , `title` VARCHAR NOT NULL , `type` VARCHAR ,  UNIQUE (`store_item_id`));");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());

    }

    /**
     * There is no IF NOT EXISTS, so a second run throws. Every column except id is NOT NULL.
     */
    public static void createZeroRatedTimeSlotTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("CREATE TABLE `zero_rated_time_slot` (`start_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `days` INTEGER NOT NULL, `plan_config_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT );");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * Returns arg + 1 for arg 0, 1 or 2, and 1 for anything else. For example, 2 gives 3, while -1
     * and 5 both give 1.
     */
    public static int lookupValue(int arg){
        int[] ints = {1, 2, 3};
        for(int i = 0; i < 3; ++i){
            int value = ints[i];
            int ordinal = value - 1;
            if (value == 0) {
                throw null;
            }
            if(ordinal == arg)
                return value;
        }
        return 1;
    }

    /**
     * The drawable is only changed and redrawn when padding, compat padding or corner-overlap
     * prevention actually differ. The card's padding is refreshed on every call.
     */
    @Override
    public void setCardRadius(CardDelegate cardDelegate, float padding) {
        CardView.a delegate = (CardView.a)cardDelegate;
        DatabaseHelper databaseHelper = (DatabaseHelper)delegate.a;
        boolean useCompatPadding = delegate.this$0.getUseCompatPadding();
        boolean preventCornerOverlap = delegate.this$0.getPreventCornerOverlap();
        // padding is compared with != on floats, so any change at all, however small, counts as a
        // difference.
        if (padding != databaseHelper.padding || databaseHelper.useCompatPadding != useCompatPadding || databaseHelper.preventCornerOverlap != preventCornerOverlap) {
            databaseHelper.padding = padding;
            databaseHelper.useCompatPadding = useCompatPadding;
            databaseHelper.preventCornerOverlap = preventCornerOverlap;
            // The fields are assigned before updateBounds so that the bounds are computed from the
            // new values. invalidateSelf then schedules the redraw.
            databaseHelper.updateBounds(null);
            databaseHelper.invalidateSelf();
        }
        // This runs even when nothing changed, so the card padding is recomputed from the current
        // drawable fields.
        updateCardPadding(delegate);
    }

    /**
     * Without compat padding, the card gets zero padding on every side. Otherwise, the same
     * horizontal value is passed first and third, and the vertical value second and fourth.
     */
    @Override
    public void updateCardPadding(CardDelegate cardDelegate) {
        CardView.a delegate = (CardView.a)cardDelegate;
        if (!delegate.this$0.getUseCompatPadding()) {
            delegate.a(0, 0, 0, 0);
            return;
        }
        Drawable background = delegate.a;
        float f1 = ((DatabaseHelper)background).padding;
        float f2 = ((DatabaseHelper)background).radius;
        CardView cardView = delegate.this$0;
        float horizontal;
        if (cardView.getPreventCornerOverlap()) {
            // When preventing corner overlap, part of the radius is added to the padding.
            horizontal = (float) ((1.0 - AppUsageCounter.cornerRatio) * f2 + f1);
        } else {
            int flag = AppUsageCounter.paddingFlag;
            horizontal = f1;
        }
        // Rounding up keeps the content from falling inside the fractional edge. For example,
        // padding 3.2 with no overlap prevention gives 4.
        int j = (int)Math.ceil(horizontal);
        int i = (int)Math.ceil(AppUsageCounter.verticalPadding(f1, f2, cardView.getPreventCornerOverlap()));
        delegate.a(j, i, j, i);
    }

    /**
     * Zero passes, and so does NaN, because NaN < 0 is false. The message is formatted with the
     * default locale, so the decimal separator can vary.
     */
    public static void checkNonNegative(float arg, String message){
        if(arg < 0) {
            String b = String.format("%s %f must be positive", message, arg);
            throw new IllegalArgumentException(b);
        }
    }

    /**
     * Fixing Locale.US keeps number formatting the same on every device. For example, ("%.1f",
     * 1.5) always gives "1.5", never "1,5".
     */
    public static String formatLocale(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }

    // Maps a log priority to its single-letter tag.
    public static char priorityToChar(int arg){
        char a;
        // The cases follow android.util.Log priorities: 2 VERBOSE, 3 DEBUG, 5 WARN, 6 ERROR and 7
        // ASSERT. INFO (4) and any unknown value fall to 'I'.
        switch (arg) {
            default:
                a = 'I'; break;
            case 2:
                a = 'V'; break;
            case 3:
                a = 'D'; break;
            case 5:
                a = 'W'; break;
            case 6:
                a = 'E'; break;
            case 7:
                a = 'A'; break;
        }
        return a;
    }

    /**
     * Converts an 8-bit sRGB channel to linear light on a 0..100 scale. 0 gives 0, 255 gives 100,
     * and 128 gives about 21.59. Values outside 0..255 are not clamped.
     */
    public static float channelToLuminance(int channel) {
        float a = (float)channel / 255.0F;
        // The sRGB transfer curve is linear below 0.04045 and a 2.4 power above it. Using only the
        // power branch would misplace the darkest values.
        float b = a <= 0.04045F ? a / 12.92F : (float)Math.pow((a + 0.055F) / 1.055F, 2.4000000953674316D);
        return b * 100.0F;
    }

    // Converts an L* lightness value to an opaque grey ARGB color via XYZ.
    public static int lstarToArgb(float lstar) {
        // -16777216 is 0xFF000000, opaque black. Values below 1 short-cut to it.
        if(lstar < 1.0F){
            return -16777216;
        }
        // -1 is 0xFFFFFFFF, opaque white, used for anything above 99.
        if(lstar > 99.0F){
            return -1;
        }
        float a = ((lstar + 16.0F) / 116.0F);
        // This is the inverse of CIE L*, using kappa 903.2963 for the linear segment. For example,
        // L* 50 gives a = 66/116, and a cubed is about 0.1842.
        float b = lstar > 8.0F ? a * a * a : lstar / 903.2963F;
        float cube = a * a * a;
        // 0.008856452 is the CIE epsilon. Above L* 8, a cubed exceeds it, so X, Y and Z all use
        // the cube and stay proportional to the white point.
        boolean aboveEpsilon = cube > 0.008856452F;
        float c = aboveEpsilon ? cube : ((a * 116.0F) - 16.0F) / 903.2963F;
        float d = !aboveEpsilon ? ((a * 116.0F) - 16.0F) / 903.2963F : cube;
        float[] white = whitePoint;
        // Scaling each ratio by the matching whitePoint entry puts XYZ on the same 0..100 scale as
        // whitePoint.
        return ColorConverter.argbFromXyz(c * white[0], b * white[1], d * white[2]);
    }

    /**
     * This is the luminance Y for L* 50: (66/116)^3 * 100, about 18.42.
     */
    public static float getMidLuminance() {
        return (float)Math.pow((50.0F + 16.0) / 116.0, 3.0D) * 100.0F;
    }

    /**
     * True only for a non-null string with at least one character. A string of spaces counts as
     * not empty.
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * A null list gives null, and an empty list gives "". Elements are joined using their
     * toString().
     */
    public static String joinOrNull(List list, String str) {
        if (list == null) {
            return null;
        }
        return TextUtils.join(str, list);
    }
}
