/*
 * Collects static helpers that the rest of the app calls directly: Material and framework
 * attribute index arrays, color constants with sRGB and L* conversions, SQLite schema steps that
 * each run a fixed list of statements in order, and small string and formatting utilities. An
 * instance also acts as a change listener whose two card methods work as a pair. setCardRadius
 * writes padding and flags into the card's RoundRectDrawable and then always calls
 * updateCardPadding, which reads those same drawable fields back to size the shadow padding. The
 * fields pattern and measurementHelper are public, static and mutable, shared by every caller, and
 * nothing in this class assigns them. All other static state is final and set at class load.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.p8_2;
import com.google.android.gms.internal.measurement.q8_2;
import com.google.android.gms.measurement.internal.zzab;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import card.CardDelegate;
import card.RoundRectDrawable;
import card.RoundRectShadow;
import color.ColorConverter;

public class AppUtils implements listener.ChangeListener {

    /**
     * Public, static and not final; no code in this class writes or reads it, so its value depends
     * entirely on callers.
     */
    public static Pattern pattern;
    public static zzab measurementHelper;
    /**
     * Hand-built attribute arrays: the position of each id is the index used to read that
     * attribute from a TypedArray obtained with the array, so inserting or reordering entries
     * shifts every index read against it.
     */
    public static final int[] signInButtonAttrs = {
            com.velnovel.android.mdm.R.attr.buttonSize, com.velnovel.android.mdm.R.attr.colorScheme, com.velnovel.android.mdm.R.attr.scopeUris
    };
    /**
     * Assigns the library's own styleable array by reference rather than copying it; final fixes
     * only the reference, so writing an element here would change the array the library uses too.
     */
    public static final int[] appBarLayoutAttrs = com.google.android.material.R.styleable.AppBarLayout;
    public static final int[] appBarLayoutLayoutAttrs = com.google.android.material.R.styleable.AppBarLayout_Layout;
    public static final int[] badgeAttrs = com.google.android.material.R.styleable.Badge;
    /**
     * Mixes framework android.R.attr ids with app and Material attr ids in one array; the index of
     * each entry is fixed by its position in this literal.
     */
    public static final int[] progressIndicatorAttrs = {
            android.R.attr.indeterminate, com.velnovel.android.mdm.R.attr.hideAnimationBehavior, com.velnovel.android.mdm.R.attr.indicatorColor,
            com.velnovel.android.mdm.R.attr.minHideDelay, com.velnovel.android.mdm.R.attr.showAnimationBehavior, com.velnovel.android.mdm.R.attr.showDelay,
            com.google.android.material.R.attr.trackColor, com.velnovel.android.mdm.R.attr.trackCornerRadius, com.velnovel.android.mdm.R.attr.trackThickness
    };
    public static final int[] bottomAppBarAttrs = com.google.android.material.R.styleable.BottomAppBar;
    public static final int[] shadowAttrs = com.google.android.material.R.styleable.BottomNavigationView;
    public static final int[] bottomSheetAttrs = com.google.android.material.R.styleable.BottomSheetBehavior_Layout;
    public static final int[] cardViewAttrs = com.google.android.material.R.styleable.CardView;
    public static final int[] chipAttrs = com.google.android.material.R.styleable.Chip;
    public static final int[] chipGroupAttrs = com.google.android.material.R.styleable.ChipGroup;
    public static final int[] circularIndicatorAttrs = {
            com.velnovel.android.mdm.R.attr.indicatorDirectionCircular, com.velnovel.android.mdm.R.attr.indicatorInset, com.velnovel.android.mdm.R.attr.indicatorSize
    };
    public static final int[] clockFaceAttrs = {
            com.velnovel.android.mdm.R.attr.clockFaceBackgroundColor, com.velnovel.android.mdm.R.attr.clockNumberTextColor
    };
    public static final int[] clockAttrs = {
            com.velnovel.android.mdm.R.attr.clockHandColor, com.velnovel.android.mdm.R.attr.materialCircleRadius,
            com.velnovel.android.mdm.R.attr.selectorSize
    };
    public static final int[] collapsingToolbarAttrs = com.google.android.material.R.styleable.CollapsingToolbarLayout;
    public static final int[] collapsingToolbarLayoutAttrs = com.google.android.material.R.styleable.CollapsingToolbarLayout_Layout;
    public static final int[] extendedFabAttrs = com.google.android.material.R.styleable.ExtendedFloatingActionButton;
    public static final int[] fabBehaviorAttrs = com.google.android.material.R.styleable.ExtendedFloatingActionButton_Behavior_Layout;
    public static final int[] floatingActionButtonAttrs = com.google.android.material.R.styleable.FloatingActionButton;
    public static final int[] hideOnScrollAttrs = com.google.android.material.R.styleable.FloatingActionButton_Behavior_Layout;
    public static final int[] flowLayoutAttrs = com.google.android.material.R.styleable.FlowLayout;
    public static final int[] frameLayoutAttrs = com.google.android.material.R.styleable.ForegroundLinearLayout;
    public static final int[] insetsAttrs = com.google.android.material.R.styleable.Insets;
    public static final int[] linearProgressAttrs = {
            com.velnovel.android.mdm.R.attr.indeterminateAnimationType, com.velnovel.android.mdm.R.attr.indicatorDirectionLinear
    };
    public static final int[] insetDrawableAttrs = com.google.android.material.R.styleable.MaterialAlertDialog;
    public static final int[] autoCompleteAttrs = com.google.android.material.R.styleable.MaterialAutoCompleteTextView;
    public static final int[] materialButtonAttrs = com.google.android.material.R.styleable.MaterialButton;
    public static final int[] materialButtonToggleGroupAttrs = com.google.android.material.R.styleable.MaterialButtonToggleGroup;
    public static final int[] calendarAttrs = com.google.android.material.R.styleable.MaterialCalendar;
    public static final int[] navigationMenuItemAttrs = com.google.android.material.R.styleable.MaterialCalendarItem;
    public static final int[] materialCardAttrs = com.google.android.material.R.styleable.MaterialCardView;
    public static final int[] materialCheckboxAttrs = com.google.android.material.R.styleable.MaterialCheckBox;
    public static final int[] dividerAttrs = {
            com.velnovel.android.mdm.R.attr.dividerColor, com.velnovel.android.mdm.R.attr.dividerInsetEnd,
            com.velnovel.android.mdm.R.attr.dividerInsetStart, com.velnovel.android.mdm.R.attr.dividerThickness,
            com.velnovel.android.mdm.R.attr.lastItemDecorated
    };
    public static final int[] materialRadioButtonAttrs = com.google.android.material.R.styleable.MaterialRadioButton;
    public static final int[] shapeableAttrs = com.google.android.material.R.styleable.MaterialShape;
    public static final int[] materialSwitchAttrs = {
            com.velnovel.android.mdm.R.attr.thumbIcon, com.velnovel.android.mdm.R.attr.thumbIconTint,
            com.velnovel.android.mdm.R.attr.thumbIconTintMode, com.velnovel.android.mdm.R.attr.trackDecoration,
            com.velnovel.android.mdm.R.attr.trackDecorationTint, com.velnovel.android.mdm.R.attr.trackDecorationTintMode
    };
    public static final int[] lineHeightAttrs = com.google.android.material.R.styleable.MaterialTextAppearance;
    public static final int[] textLineHeightAttrs = com.google.android.material.R.styleable.MaterialTextView;
    public static final int[] toolbarLogoAttrs = {
            com.velnovel.android.mdm.R.attr.logoAdjustViewBounds, com.velnovel.android.mdm.R.attr.logoScaleType, com.velnovel.android.mdm.R.attr.navigationIconTint,
            com.velnovel.android.mdm.R.attr.subtitleCentered, com.velnovel.android.mdm.R.attr.titleCentered
    };
    public static final int[] navigationBarAttrs = {
            android.R.attr.height, android.R.attr.width, android.R.attr.color, com.velnovel.android.mdm.R.attr.marginHorizontal,
            com.google.android.material.R.attr.shapeAppearance
    };
    public static final int[] navigationViewAttrs = {
            com.google.android.material.R.attr.backgroundTint, com.google.android.material.R.attr.elevation, com.velnovel.android.mdm.R.attr.itemActiveIndicatorStyle,
            com.google.android.material.R.attr.itemBackground, com.google.android.material.R.attr.itemIconSize, com.google.android.material.R.attr.itemIconTint,
            com.velnovel.android.mdm.R.attr.itemPaddingBottom, com.velnovel.android.mdm.R.attr.itemPaddingTop, com.google.android.material.R.attr.itemRippleColor,
            com.google.android.material.R.attr.itemTextAppearanceActive, com.google.android.material.R.attr.itemTextAppearanceInactive, com.google.android.material.R.attr.itemTextColor,
            com.google.android.material.R.attr.labelVisibilityMode, com.google.android.material.R.attr.menu
    };
    public static final int[] navigationViewHeaderAttrs = {
            com.google.android.material.R.attr.headerLayout, com.velnovel.android.mdm.R.attr.itemMinHeight, com.velnovel.android.mdm.R.attr.menuGravity,
            com.google.android.material.R.attr.paddingBottomSystemWindowInsets, com.velnovel.android.mdm.R.attr.paddingTopSystemWindowInsets
    };
    public static final int[] navigationViewAttrsLayout = com.google.android.material.R.styleable.NavigationView;
    public static final int[] circleRadiusAttrs = {
            com.velnovel.android.mdm.R.attr.materialCircleRadius
    };
    public static final int[] rangeSliderAttrs = com.google.android.material.R.styleable.RangeSlider;
    public static final int[] scrimInsetsAttrs = com.google.android.material.R.styleable.ScrimInsetsFrameLayout;
    public static final int[] overlapTopAttrs = com.google.android.material.R.styleable.ScrollingViewBehavior_Layout;
    public static final int[] toolbarAttrs = {
            android.R.attr.textAppearance, android.R.attr.text, android.R.attr.hint, com.velnovel.android.mdm.R.attr.defaultMarginsEnabled, com.velnovel.android.mdm.R.attr.defaultScrollFlagsEnabled,
            com.google.android.material.R.attr.elevation, com.velnovel.android.mdm.R.attr.forceDefaultNavigationOnClickListener, com.velnovel.android.mdm.R.attr.hideNavigationIcon,
            com.velnovel.android.mdm.R.attr.navigationIconTint, com.google.android.material.R.attr.strokeColor, com.google.android.material.R.attr.strokeWidth,
            com.velnovel.android.mdm.R.attr.tintNavigationIcon
    };
    public static final int[] searchViewAttrs = {
            android.R.attr.textAppearance, android.R.attr.focusable, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.hint, android.R.attr.inputType, android.R.attr.imeOptions,
            com.velnovel.android.mdm.R.attr.animateMenuItems, com.velnovel.android.mdm.R.attr.animateNavigationIcon, com.velnovel.android.mdm.R.attr.autoShowKeyboard, com.google.android.material.R.attr.closeIcon,
            com.google.android.material.R.attr.commitIcon, com.google.android.material.R.attr.defaultQueryHint, com.google.android.material.R.attr.goIcon, com.google.android.material.R.attr.headerLayout,
            com.velnovel.android.mdm.R.attr.hideNavigationIcon, com.google.android.material.R.attr.iconifiedByDefault, com.google.android.material.R.attr.layout, com.google.android.material.R.attr.queryBackground,
            com.google.android.material.R.attr.queryHint, com.google.android.material.R.attr.searchHintIcon, com.google.android.material.R.attr.searchIcon, com.velnovel.android.mdm.R.attr.searchPrefixText, com.google.android.material.R.attr.submitBackground,
            com.google.android.material.R.attr.suggestionRowLayout, com.velnovel.android.mdm.R.attr.useDrawerArrowDrawable, com.google.android.material.R.attr.voiceIcon
    };
    public static final int[] shapeAppearanceAttrs = com.google.android.material.R.styleable.ShapeAppearance;
    public static final int[] materialShapeAttrs = com.google.android.material.R.styleable.ShapeableImageView;
    public static final int[] sideSheetAttrs = {
            android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.elevation,
            com.google.android.material.R.attr.backgroundTint, com.google.android.material.R.attr.behavior_draggable,
            com.velnovel.android.mdm.R.attr.coplanarSiblingViewId, com.google.android.material.R.attr.shapeAppearance,
            com.google.android.material.R.attr.shapeAppearanceOverlay
    };
    public static final int[] sliderAttrs = com.google.android.material.R.styleable.Slider;
    public static final int[] snackbarAttrs = com.google.android.material.R.styleable.SnackbarLayout;
    public static final int[] switchMaterialAttrs = com.google.android.material.R.styleable.SwitchMaterial;
    public static final int[] tabItemAttrs = com.google.android.material.R.styleable.TabItem;
    public static final int[] tabLayoutAttrs = com.google.android.material.R.styleable.TabLayout;
    public static final int[] textAppearanceAttrs = com.google.android.material.R.styleable.TextAppearance;
    public static final int[] textInputFocusAttrs = com.google.android.material.R.styleable.TextInputEditText;
    public static final int[] textInputLayoutAttrs = com.google.android.material.R.styleable.TextInputLayout;
    public static final int[] textAppearanceMaterialAttrs = com.google.android.material.R.styleable.ThemeEnforcement;
    public static final int[] textViewAttrs = com.google.android.material.R.styleable.Tooltip;

    /**
     * Created once at class load and shared by every caller through this static reference.
     */
    public static final p8_2 measurementFactory = new p8_2();
    public static final q8_2 eventFactory =  new q8_2();

    /**
     * Each row yields one output component as the dot product with an input triple; lmsToRgbMatrix
     * is its inverse, e.g. its first row times this matrix's first column gives about 0.7472 +
     * 0.2531 - 0.0003 = 1.0000.
     */
    public static final float[][] rgbToLmsMatrix = {
        {0.401288f, 0.650173f, -0.051461f},
        {-0.250268f, 1.204414f, 0.045854f},
        {-0.002079f, 0.048952f, 0.953127f}
    };

    /**
     * Undoes rgbToLmsMatrix, so applying one and then the other returns the input up to float
     * rounding.
     */
    public static final float[][] lmsToRgbMatrix = {
        {1.8620678f, -1.0112547f, 0.14918678f},
        {0.38752654f, 0.62144744f, -0.00897398f},
        {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    /**
     * The D65 white point in XYZ scaled so that Y is 100; lstarToArgb multiplies its normalized x,
     * y and z by these three values in this order.
     */
    public static final float[] whitePoint = {95.047f, 100f, 108.883f};

    /**
     * The middle row holds the sRGB luminance weights, which sum to 1.0, so white (1, 1, 1) maps
     * to Y = 1; the first and third rows sum to 0.95047 and 1.08883, which is whitePoint divided
     * by 100.
     */
    public static final float[][] rgbToXyzMatrix = {
        {0.41233894f, 0.35762063f, 0.18051042f},
        {0.2126f, 0.7152f, 0.0722f},
        {0.01932141f, 0.11916382f, 0.9503448f},
    };

    /**
     * Builds select-list entries of the form table.alias as table_alias and appends them in array
     * order; for example, table usage with alias id adds "usage.id as usage_id". An empty array
     * adds nothing.
     */
    public static void addAliases(ArrayList list, String table, String[] aliases) {
        for(String alias : aliases) {
            list.add(table + "." + alias + " as " + table + "_" + alias);
        }
    }

    /**
     * Writes the simple class name, an opening brace and the hex identity hash, e.g. Foo{1b6d3586,
     * and leaves the brace open so the caller can append more and close it; null writes just
     * "null".
     */
    public static void appendIdentity(StringBuilder s, Object obj) {
        if (obj == null) {
            s.append("null");
        } else {
            String name = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the full binary name is trimmed
            // after its last dot, e.g. com.x.Outer$1 becomes Outer$1; a name with no dot is kept
            // whole.
            if (name.length() <= 0) {
                name = obj.getClass().getName();
                int index = name.lastIndexOf('.');
                if (index > 0) {
                    name = name.substring(index + 1);
                }
            }

            s.append(name).append('{').append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    // Closes the resource; a failure while closing is attached to the given cause as suppressed.
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no pending cause, a close failure propagates as the primary exception; with
                // a cause, the close failure is only attached to it, so the original exception
                // stays the one the caller sees.
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        kotlin.ExceptionsKt.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable th) {
            // rethrow never returns; the throw keyword here only tells the compiler that this path
            // ends, and the caught throwable leaves unchanged even if it is a checked type.
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static final <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased and performs no check at run time; T is inferred as
        // RuntimeException at the call site, so callers need no throws clause for checked
        // exceptions.
        throw (T) th;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Application. The
     * walk stops at the first context that is not a wrapper. A null context is neither type, so it
     * skips the loop and throws IllegalStateException with "null" in the message.
     */
    public static Application findApplication(Context context) {
        Application app = null;

        if (context instanceof Application) {
            app = (Application) context;
        } else {
            Context current = context;
            while ((current instanceof ContextWrapper) && (app == null)) {
                current = ((ContextWrapper) current).getBaseContext();
                if (current instanceof Application) {
                    app = (Application) current;
                }
            }

            if (app == null) {
                throw new IllegalStateException("Could not find an Application in the given context: " + context);
            }
        }

        return app;
    }

    // Returns the last value of the progression from start towards end with the given step.
    public static final int alignEndToStep(int start, int end, int step) {
        // Works on residues rather than end - start, so no intermediate value leaves the range [0,
        // step) and a wide range cannot overflow. Java's % keeps the dividend's sign, so negative
        // residues are shifted up by step; for example -7 % 3 is -1, which becomes 2.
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

                int diff = (endMod - startMod) % step;
                if (diff < 0) {
                    diff += step;
                }

                // Example: start 0, end 10, step 3 gives endMod 1, startMod 0, diff 1, so end
                // becomes 9, the last of 0, 3, 6, 9. When start is not below end the range is
                // empty and end is returned unchanged.
                end -= diff;
            }
        } else if (step < 0) {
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

                // Example: start 10, end 0, step -3 gives negStep 3, startMod 1, endMod 0, diff 1,
                // so end becomes 1, the last of 10, 7, 4, 1.
                end += diff;
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }

        return end;
    }

    /**
     * Alternates characters, starting with left; left must be as long as right or exactly one
     * character longer, so "ace" with "bd" gives "abcde". Any other length difference, including a
     * longer right, throws IllegalArgumentException.
     */
    public static String interleave(String left, String right) {
        int diff = left.length() - right.length();

        if (diff >= 0 && diff <= 1) {
            StringBuilder s = new StringBuilder(left.length() + right.length());

            for(int counter = 0; counter < left.length(); ++counter) {
                s.append(left.charAt(counter));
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
     * Renames a stored key in persistent_context; rows with other keys are untouched, and running
     * it again finds no old key and changes nothing.
     */
    public static void updatePersistentContextKey(SQLiteDatabase database) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("UPDATE persistent_context SET key = 'next_hourly_collapse_start_time' WHERE key = 'next_trim_start_time';");
        Iterator iterator;
        // Each schema helper runs its statements one by one with execSQL and opens no transaction
        // itself, so a failure part way leaves the earlier statements applied unless the caller
        // wraps the call in one.
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * CREATE TABLE without IF NOT EXISTS fails if usage_stat already exists. The index is created
     * second because it needs the table, and it covers plan_config_id then app_version_id in that
     * order.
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
     * Rebuilds usage by copy and rename: create usage_backup, copy the listed columns, drop usage,
     * then rename the backup. The copy must run before the drop or the rows are lost, and any
     * column of usage not listed here is discarded.
     */
    public static void rebuildUsageTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        arrayList.add("DROP TABLE IF EXISTS `telephony_log`");
        arrayList.add("DROP TABLE IF EXISTS `phone_number`");
        // Column order here differs from the INSERT below; the INSERT names each column
        // explicitly, so only names must match, not positions.
        arrayList.add("CREATE TABLE `usage_backup` (`plan_config_id` INTEGER , `location_id` INTEGER , `app_version_id` INTEGER , `mobile_network_id` INTEGER , `timestamp` BIGINT , `time_zone_offset` INTEGER , `usage_category` INTEGER , `ingress_usage` BIGINT , `egress_usage` BIGINT , `radio_access_technology` INTEGER , `wifi_network_id` INTEGER ,  `flags` TINYINT , `backfill_period` INTEGER , `id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        // Copies id explicitly so every row keeps its identifier; AUTOINCREMENT then continues
        // above the largest copied id.
        arrayList.add("INSERT INTO `usage_backup` (`id`, `plan_config_id`, `location_id`, `app_version_id`, `mobile_network_id`, `timestamp`,`time_zone_offset`, `usage_category`, `ingress_usage`, `egress_usage`, `radio_access_technology`, `wifi_network_id`, `flags`, `backfill_period`) SELECT id, plan_config_id, location_id, app_version_id, mobile_network_id, timestamp, time_zone_offset, usage_category, ingress_usage, egress_usage, radio_access_technology, wifi_network_id, flags, backfill_period FROM usage");
        arrayList.add("DROP TABLE `usage`");
        arrayList.add("ALTER TABLE `usage_backup` RENAME TO `usage`");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * IF EXISTS lets this run on databases that never had these tables, and running it twice does
     * not fail.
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

    public static void markSharedPlansConfigured(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        // Sets is_configured to 1 for each plan config that has at least one usage row above zero;
        // configs without such rows keep their current value, since nothing here sets it back to
        // 0.
        arrayList.add("UPDATE shared_plan_plan_config SET is_configured = 1 WHERE shared_plan_plan_config.id IN (SELECT shared_plan_plan_config_id FROM shared_plan_usage WHERE shared_plan_usage.usage > 0)");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    public static void createStoreItemTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        // Dropping first means each run recreates store_item empty, so any rows it held are lost.
        arrayList.add("DROP TABLE IF EXISTS `store_item`;");
        // limit is quoted because it is an SQL keyword; the UNIQUE constraint makes a second
        // insert with the same store_item_id fail.
        arrayList.add("CREATE TABLE `store_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `limit` INTEGER , `price` INTEGER , `store_item_id` INTEGER NOT NULL , `title` VARCHAR NOT NULL , `type` VARCHAR ,  UNIQUE (`store_item_id`));");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());

    }

    public static void createZeroRatedTimeSlotTable(SQLiteDatabase database){
        ArrayList arrayList = new ArrayList();
        // Every column except the autoincrement id is NOT NULL, so inserts must supply start_time,
        // duration, days and plan_config_id.
        arrayList.add("CREATE TABLE `zero_rated_time_slot` (`start_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `days` INTEGER NOT NULL, `plan_config_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT );");
        Iterator iterator;
        for (iterator = arrayList.iterator(); iterator.hasNext();)
            database.execSQL((String)iterator.next());
    }

    /**
     * Returns arg + 1 for arg 0, 1 or 2 by scanning the values 1, 2 and 3 and matching value - 1
     * against arg; for example arg 1 matches value 2. Any other arg, including negatives, falls
     * through to 1.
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
     * Requires the card background to be a RoundRectDrawable, or the cast throws
     * ClassCastException. The drawable is updated, its bounds recomputed and the drawable
     * invalidated only when padding or either flag differs from what it holds, which avoids a
     * redraw when nothing changed. Shadow padding is recomputed on every call.
     */
    @Override
    public void setCardRadius(CardDelegate cardDelegate, float padding) {
        RoundRectDrawable background = (RoundRectDrawable)cardDelegate.getCardBackground();
        boolean useCompatPadding = cardDelegate.getUseCompatPadding();
        boolean preventCornerOverlap = cardDelegate.getPreventCornerOverlap();
        if (padding != background.padding || background.useCompatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
            background.padding = padding;
            background.useCompatPadding = useCompatPadding;
            background.preventCornerOverlap = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        updateCardPadding(cardDelegate);
    }

    @Override
    public void updateCardPadding(CardDelegate cardDelegate) {
        // Without compat padding the card reserves no shadow space, so all four sides are set to 0
        // and the drawable is not read.
        if (!cardDelegate.getUseCompatPadding()) {
            cardDelegate.setShadowPadding(0, 0, 0, 0);
            return;
        }
        Drawable background = cardDelegate.getCardBackground();
        float padding = ((RoundRectDrawable)background).padding;
        float radius = ((RoundRectDrawable)background).radius;
        float horizontal;
        if (cardDelegate.getPreventCornerOverlap()) {
            // With corner-overlap prevention the part of the radius given by 1 - cornerRatio is
            // added to the padding so content clears the rounded corner; without it, only the
            // drawable padding counts.
            horizontal = (float) ((1.0 - RoundRectShadow.cornerRatio) * radius + padding);
        } else {
            horizontal = padding;
        }
        // ceil rounds any fraction up so content never overlaps the shadow; for example padding
        // 2.3 with no overlap prevention gives 3 pixels on the left and right.
        int horizontalPadding = (int)Math.ceil(horizontal);
        int verticalPadding = (int)Math.ceil(RoundRectShadow.verticalPadding(padding, radius, cardDelegate.getPreventCornerOverlap()));
        // Left and right share the horizontal value and top and bottom share the vertical value,
        // so the padding is always symmetric.
        cardDelegate.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Only values below zero throw, so 0 passes, and NaN passes too because NaN < 0 is false. The
     * %f in the message uses the default locale, so its decimal separator can vary by device.
     */
    public static void checkNonNegative(float arg, String message){
        if(arg < 0) {
            throw new IllegalArgumentException(String.format("%s %f must be positive", message, arg));
        }
    }

    /**
     * Fixing Locale.US keeps digits and separators independent of the device setting; "%.1f" with
     * 1.5 gives "1.5" even where the default locale would write "1,5".
     */
    public static String formatLocale(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }

    // Maps a log priority to its single-letter tag.
    public static char priorityToChar(int priority){
        char tag;
        // Cases 2, 3, 5, 6 and 7 match the android.util.Log priorities VERBOSE, DEBUG, WARN, ERROR
        // and ASSERT; INFO (4) and any unknown value take the default 'I'.
        switch (priority) {
            default:
                tag = 'I'; break;
            case 2:
                tag = 'V'; break;
            case 3:
                tag = 'D'; break;
            case 5:
                tag = 'W'; break;
            case 6:
                tag = 'E'; break;
            case 7:
                tag = 'A'; break;
        }
        return tag;
    }

    /**
     * Decodes one 0 to 255 sRGB channel to linear light scaled to 0 to 100, using the linear
     * segment at or below 0.04045 and the 2.4 power curve above it. Channel 255 gives 100, and
     * channel 10 gives 10 / 255 = 0.0392, divided by 12.92 is 0.003035, times 100 is about 0.3035.
     * Inputs outside 0 to 255 are not clamped.
     */
    public static float channelToLuminance(int channel) {
        float normalized = (float)channel / 255.0F;
        float linear = normalized <= 0.04045F ? normalized / 12.92F : (float)Math.pow((normalized + 0.055F) / 1.055F, 2.4000000953674316D);
        return linear * 100.0F;
    }

    // Converts an L* lightness value to an opaque grey ARGB color via XYZ.
    public static int lstarToArgb(float lstar) {
        // Lightness below 1 returns opaque black (-16777216 is 0xFF000000) and above 99 returns
        // opaque white (-1 is 0xFFFFFFFF), so only the range 1 to 99 is converted.
        if(lstar < 1.0F){
            return -16777216;
        }
        if(lstar > 99.0F){
            return -1;
        }
        float fy = ((lstar + 16.0F) / 116.0F);
        // This is the inverse of CIE L*, using kappa 903.2963 for the linear segment. For example,
        // L* 50 gives fy = 66/116, and fy cubed is about 0.1842.
        float y = lstar > 8.0F ? fy * fy * fy : lstar / 903.2963F;
        float cube = fy * fy * fy;
        // 0.008856452 is the CIE epsilon. Above L* 8, fy cubed exceeds it, so X, Y and Z all use
        // the cube and stay proportional to the white point.
        boolean aboveEpsilon = cube > 0.008856452F;
        // On the linear branch fy * 116 - 16 is just lstar again, so x, y and z all equal lstar /
        // 903.2963, e.g. about 0.005535 for L* 5; scaling by the white point then keeps the color
        // neutral grey on either branch.
        float x = aboveEpsilon ? cube : ((fy * 116.0F) - 16.0F) / 903.2963F;
        float z = !aboveEpsilon ? ((fy * 116.0F) - 16.0F) / 903.2963F : cube;
        float[] white = whitePoint;
        return ColorConverter.argbFromXyz(x * white[0], y * white[1], z * white[2]);
    }

    public static float getMidLuminance() {
        // Returns the relative luminance Y for L* 50: (66 / 116) cubed is about 0.18419, so the
        // result is about 18.42. Adding 16.0 promotes the arithmetic to double before the final
        // cast to float.
        return (float)Math.pow((50.0F + 16.0) / 116.0, 3.0D) * 100.0F;
    }

    /**
     * TextUtils.isEmpty treats null and "" as empty, so both give false, while a string of only
     * spaces gives true.
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * A null list returns null instead of an empty string, and an empty list returns ""; each
     * element is joined through its toString with the delimiter between them.
     */
    public static String joinOrNull(List list, String delimiter) {
        if (list == null) {
            return null;
        }
        return TextUtils.join(delimiter, list);
    }
}
