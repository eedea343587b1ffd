/*
 * Static helpers for building text spans and setting up common view behaviour. The span helpers
 * lay a base colour and typeface over the whole string, then call addColorSpans and
 * addTypefaceSpans. Each of these two copies its input into a new builder and adds one span per
 * literal match, so callers chain their return values. The remaining helpers are independent of
 * one another: they read resources through the given context, attach listeners to views, or start
 * an activity.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomTypefaceSpan;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import app.hibernation.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViewUtils {
    /**
     * Returns a copy of ssb with a typeface span over every literal occurrence of text, and leaves
     * ssb itself unchanged. Pattern.quote makes regex characters in text match as plain text. With
     * SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of a match does not take the
     * span.
     */
    public static SpannableStringBuilder addTypefaceSpans(SpannableStringBuilder ssb, String text, Typeface typeface) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ssb);
        // find resumes after each match, so matches never overlap. For example, "aa" in "aaa" is
        // marked only over 0..2.
        Matcher matcher = Pattern.compile(Pattern.quote(text)).matcher(ssb);
        while (matcher.find()) {
            spannableStringBuilder.setSpan(new CustomTypefaceSpan(text, typeface), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    public static void hideKeyboard(Context context) {
        // The context must be an Activity, or this cast throws before any check runs.
        Activity activity = (Activity) context;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        // Every link of the focus chain is checked, so the call does nothing when there is no
        // window, no focused view or no window token.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getCurrentFocus() != null && activity.getWindow().getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static ArrayList getHourLabels() {
        // The cached format is cloned before its calendar is replaced, so the shared instance
        // keeps its own settings.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormatCache.getFormat("h", Locale.getDefault()).clone();
        // The calendar and the format share UTC, so setting HOUR_OF_DAY to i formats as hour i
        // with no zone shift. With pattern "h" the 24 labels read 12, 1, …, 11, 12, 1, …, 11.
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ArrayList arrayList = new ArrayList();
        simpleDateFormat.setCalendar(instance);
        for (int i = 0; i < 24; i++) {
            instance.set(Calendar.HOUR_OF_DAY, i);
            arrayList.add(simpleDateFormat.format(instance.getTime()));
        }
        return arrayList;
    }

    public static String getDayOrdinal(int dayOfMonth, Context context) {
        // Clamps to 1..31, then shifts to a zero-based index: 0 or less gives the first entry, and
        // 40 gives index 30.
        int max = Math.max(1, Math.min(31, dayOfMonth)) - 1;
        TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.day_of_month_ordinals);
        String string = obtainTypedArray.getString(max);
        // The string is read before recycling, because the TypedArray must not be used after
        // recycle.
        obtainTypedArray.recycle();
        return string;
    }

    /**
     * Mobile gives the shared icon when isShared is set and the mobile icon otherwise. Roaming gives the
     * roaming icon. Every other mode gives Wi-Fi.
     */
    public static String getPlanModeIcon(Context context, PlanModeTypeEnum planModeTypeEnum, boolean isShared) {
        int ordinal = planModeTypeEnum.ordinal();
        return context.getString(ordinal == PlanModeTypeEnum.Mobile.ordinal() ? isShared ? R.string.ic_shared : R.string.ic_mobile : ordinal == PlanModeTypeEnum.Roaming.ordinal() ? R.string.ic_roaming : R.string.ic_wifi);
    }

    /**
     * Mobile picks between two titles when hasVelraNex is set: the share-plan title if isShared is
     * set, else the individual header. Mobile without hasVelraNex gives the plain mobile title,
     * and Roaming gives its own title. Every other mode keeps the Wi-Fi default chosen first.
     */
    public static String getPlanModeTitle(Context context, PlanModeTypeEnum planModeTypeEnum, boolean hasVelraNex, boolean isShared) {
        int ordinal = planModeTypeEnum.ordinal();
        int titleId = R.string.Title_WiFi_Camel;
        if (ordinal == PlanModeTypeEnum.Mobile.ordinal()) {
            if (hasVelraNex) {
                if (isShared) {
                    titleId = R.string.Title_SharePlanConfig;
                } else {
                    titleId = R.string.Summary_Plan_IndividualHeader;
                }
            } else {
                titleId = R.string.Title_Mobile_Camel;
            }
        }
        else if (ordinal == PlanModeTypeEnum.Roaming.ordinal()) {
            titleId = R.string.Title_Roaming_Camel;
        }
        return context.getString(titleId);
    }

    /**
     * Sets colour textColor and typeface over the whole string, then colour highlightColor and
     * highlightTypeface over every occurrence of each non-null string in highlights. Each pass
     * works on a new copy.
     */
    public static Spannable highlightText(String text, int textColor, int highlightColor, Typeface typeface, Typeface highlightTypeface, String... highlights) {
        SpannableString spannableString = new SpannableString(text);
        // The base colour is exclusive at both ends, so text inserted at either end of the whole
        // string does not take it.
        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text appended at the end keeps the base
        // typeface.
        spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Spannable spannable = spannableString;
        // Highlights are applied in argument order, and each pass starts from the previous result,
        // so spans from earlier highlights are kept.
        for (String highlight : highlights) {
            if (highlight != null) {
                // Colour goes on first, and the typeface pass then matches on that result. Both
                // search the same characters, so their ranges line up.
                spannable = addTypefaceSpans(addColorSpans(spannable, highlight, highlightColor), highlight, highlightTypeface);
            }
        }
        return spannable;
    }

    /**
     * format is a format string that takes highlight once. Every occurrence of highlight in the
     * result is highlighted, including any that come from the template itself.
     */
    public static SpannableStringBuilder formatHighlighted(String format, String highlight, int textColor, int highlightColor, Typeface typeface, Typeface highlightTypeface) {
        // For example, format "Code: %s" with highlight "AB" gives "Code: AB", and both highlight
        // spans cover 6..8.
        SpannableString spannableString = new SpannableString(String.format(format, highlight));
        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder addColorSpans = addColorSpans(spannableString, highlight, highlightColor);
        // Here the base typeface is added after the colour pass, unlike in highlightText. Either
        // way it spans the whole text and is exclusive at the start and inclusive at the end.
        addColorSpans.setSpan(new CustomTypefaceSpan("", typeface), 0, addColorSpans.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return addTypefaceSpans(addColorSpans, highlight, highlightTypeface);
    }

    public static Toolbar setupToolbar(AppCompatActivity appCompatActivity) {
        // The activity's layout must contain toolbar_container. The toolbar layout is inflated
        // without a parent and then added to it, so the lookups below search inside the container.
        ViewGroup viewGroup = (ViewGroup) appCompatActivity.findViewById(R.id.toolbar_container);
        viewGroup.addView(appCompatActivity.getLayoutInflater().inflate(R.layout.toolbar, null));
        Toolbar toolbar = (Toolbar) viewGroup.findViewById(R.id.toolbar);
        View drawerIconContainer = (ViewGroup) viewGroup.findViewById(R.id.drawer_icon_container);
        drawerIconContainer.setClickable(true);
        // The drawer icon slot becomes a back button: clicks go to onBackPressed, and its label
        // becomes the back-arrow string.
        drawerIconContainer.setOnClickListener(new BackClickListener(appCompatActivity));
        ((TextView) viewGroup.findViewById(R.id.drawer_icon)).setText(appCompatActivity.getString(R.string.ic_android_arrow_back));
        // Registers the inflated toolbar as the activity's action bar.
        appCompatActivity.setSupportActionBar(toolbar);
        Logger listener = new Logger();
        // A new Logger receives the toolbar's window insets.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, listener);
        return toolbar;
    }

    /**
     * Works like addTypefaceSpans: the copy keeps the existing spans and gains one colour span per
     * non-overlapping literal match of text, while the input stays unchanged.
     */
    public static SpannableStringBuilder addColorSpans(Spannable spannable, String text, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannable);
        Matcher matcher = Pattern.compile(Pattern.quote(text)).matcher(spannable);
        while (matcher.find()) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    public static void shareGroupPin(Context context, String pin) {
        // The PIN is upper-cased with Locale.ROOT in both places, so the result does not depend on
        // the device locale's case rules.
        String link = String.format("https://pin.example/sharepin?group_pin=%s", pin.toUpperCase(Locale.ROOT));
        // The message resource takes the link as its first argument and the PIN as its second.
        String message = String.format(context.getResources().getString(R.string.SharePlan_SharePin_Message), new Object[]{link, pin.toUpperCase(Locale.ROOT)});
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.SharePlan_SharePin_Subject));
        intent.putExtra("android.intent.extra.TEXT", message);
        // The send intent is started directly, without a chooser.
        context.startActivity(intent);
    }

    /**
     * On the done action, the listener hides the keyboard, clears focus and returns true to
     * consume the action. Any other action returns false, so default handling still runs.
     */
    public static void setEnterKeyDismiss(final EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 6 is the "done" IME action
                if (actionId != 6) {
                    return false;
                }
                ViewUtils.hideKeyboard(editText.getContext());
                editText.clearFocus();
                return true;
            }
        });
    }

    /**
     * Dims the view while it is pressed, so a tap shows; the touch still reaches its click listener.
     */
    public static void applyTouchFeedback(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                int action = event.getActionMasked();
                if (action == android.view.MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }
}
