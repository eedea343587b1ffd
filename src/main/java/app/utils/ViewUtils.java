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
     * Returns a copy of ssb with a typeface span over every literal occurrence of str, and leaves
     * ssb itself unchanged. Pattern.quote makes regex characters in str match as plain text. Flag
     * 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of a match does not take the
     * span.
     */
    public static SpannableStringBuilder addTypefaceSpans(SpannableStringBuilder ssb, String str, Typeface typeface) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ssb);
        Matcher matcher = Pattern.compile(Pattern.quote(str)).matcher(ssb);
        while (matcher.find()) {
            spannableStringBuilder.setSpan(new CustomTypefaceSpan(str, typeface), matcher.start(), matcher.end(), 33);
        }
        return spannableStringBuilder;
    }

    /**
     * The context must be an Activity or the cast throws. Nothing happens when no view has focus
     * or the focused view has no window token.
     */
    public static void hideKeyboard(Context context) {
        Activity activity = (Activity) context;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (activity != null && activity.getWindow() != null && activity.getWindow().getCurrentFocus() != null && activity.getWindow().getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns 24 labels for hours 0 to 23 in the 12-hour "h" pattern, so hour 0 gives "12" and
     * hour 13 gives "1". The cached format is cloned so that setCalendar does not change the
     * shared instance. UTC has no daylight-saving gap, so no hour is skipped.
     */
    public static ArrayList getHourLabels() {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormatCache.getFormat("h", Locale.getDefault()).clone();
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ArrayList arrayList = new ArrayList();
        simpleDateFormat.setCalendar(instance);
        for (int i = 0; i < 24; i++) {
            instance.set(Calendar.HOUR_OF_DAY, i);
            arrayList.add(simpleDateFormat.format(instance.getTime()));
        }
        return arrayList;
    }

    public static String getDayOrdinal(int i, Context context) {
        // Clamps to 1..31 and makes the value zero-based: 0 reads index 0 and 45 reads index 30.
        int max = Math.max(1, Math.min(31, i)) - 1;
        TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.day_of_month_ordinals);
        String string = obtainTypedArray.getString(max);
        // The TypedArray must be recycled after use, and only after the string has been read.
        obtainTypedArray.recycle();
        return string;
    }

    /**
     * Mobile gives the shared icon when z is set and the mobile icon otherwise. Roaming gives the
     * roaming icon. Every other mode gives Wi-Fi.
     */
    public static String getPlanModeIcon(Context context, PlanModeTypeEnum planModeTypeEnum, boolean z) {
        int ordinal = planModeTypeEnum.ordinal();
        return context.getString(ordinal == PlanModeTypeEnum.Mobile.ordinal() ? z ? R.string.ic_shared : R.string.ic_mobile : ordinal == PlanModeTypeEnum.Roaming.ordinal() ? R.string.ic_roaming : R.string.ic_wifi);
    }

    public static String getPlanModeTitle(Context context, PlanModeTypeEnum planModeTypeEnum, boolean z, boolean z2) {
        int ordinal = planModeTypeEnum.ordinal();
        // Wi-Fi is the fallback for any mode that is neither Mobile nor Roaming.
        int i = R.string.Title_WiFi_Camel;
        if (ordinal == PlanModeTypeEnum.Mobile.ordinal()) {
            if (z) {
                if (z2) {
                    i = R.string.Title_SharePlanConfig;
                } else {
                    i = R.string.Summary_Plan_IndividualHeader;
                }
            } else {
                i = R.string.Title_Mobile_Camel;
            }
        }
        else if (ordinal == PlanModeTypeEnum.Roaming.ordinal()) {
            i = R.string.Title_Roaming_Camel;
        }
        return context.getString(i);
    }

    /**
     * Sets colour i and typeface over the whole string, then colour i2 and typeface2 over every
     * occurrence of each non-null string in strArr. Each pass works on a new copy.
     */
    public static Spannable highlightText(String str, int i, int i2, Typeface typeface, Typeface typeface2, String... strArr) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(i), 0, spannableString.length(), 33);
        // Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE, so text appended at the end keeps the base
        // typeface.
        spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), 34);
        Spannable spannable = spannableString;
        for (String str2 : strArr) {
            if (str2 != null) {
                spannable = addTypefaceSpans(addColorSpans(spannable, str2, i2), str2, typeface2);
            }
        }
        return spannable;
    }

    /**
     * str is a format string that takes str2 once. Every occurrence of str2 in the result is
     * highlighted, including any that come from the template itself.
     */
    public static SpannableStringBuilder formatHighlighted(String str, String str2, int i, int i2, Typeface typeface, Typeface typeface2) {
        SpannableString spannableString = new SpannableString(String.format(str, str2));
        spannableString.setSpan(new ForegroundColorSpan(i), 0, spannableString.length(), 33);
        SpannableStringBuilder addColorSpans = addColorSpans(spannableString, str2, i2);
        addColorSpans.setSpan(new CustomTypefaceSpan("", typeface), 0, addColorSpans.length(), 34);
        return addTypefaceSpans(addColorSpans, str2, typeface2);
    }

    /**
     * The activity's layout must contain toolbar_container. The drawer icon is turned into a back
     * arrow that acts as the back button.
     */
    public static Toolbar setupToolbar(AppCompatActivity appCompatActivity) {
        ViewGroup viewGroup = (ViewGroup) appCompatActivity.findViewById(R.id.toolbar_container);
        // With a null parent, the inflated root's layout_ attributes are ignored, and addView
        // gives it default layout params.
        viewGroup.addView(appCompatActivity.getLayoutInflater().inflate(R.layout.toolbar, (ViewGroup) null));
        Toolbar toolbar = (Toolbar) viewGroup.findViewById(R.id.toolbar);
        View drawerIconContainer = (ViewGroup) viewGroup.findViewById(R.id.drawer_icon_container);
        drawerIconContainer.setClickable(true);
        drawerIconContainer.setOnClickListener(new BackClickListener(appCompatActivity));
        ((TextView) viewGroup.findViewById(R.id.drawer_icon)).setText(appCompatActivity.getString(R.string.ic_android_arrow_back));
        appCompatActivity.setSupportActionBar(toolbar);
        Logger listener = new Logger();
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, listener);
        return toolbar;
    }

    /**
     * Same as addTypefaceSpans, but it adds a foreground colour span to each literal match.
     */
    public static SpannableStringBuilder addColorSpans(Spannable spannable, String str, int i) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannable);
        Matcher matcher = Pattern.compile(Pattern.quote(str)).matcher(spannable);
        while (matcher.find()) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(i), matcher.start(), matcher.end(), 33);
        }
        return spannableStringBuilder;
    }

    public static void shareGroupPin(Context context, String str) {
        String format = String.format("https://pin.example/sharepin?group_pin=%s", str.toUpperCase(Locale.ROOT));
        // The message resource takes the link first and then the pin. Both use the pin in upper
        // case.
        String format2 = String.format(context.getResources().getString(R.string.SharePlan_SharePin_Message), new Object[]{format, str.toUpperCase(Locale.ROOT)});
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.SharePlan_SharePin_Subject));
        intent.putExtra("android.intent.extra.TEXT", format2);
        // When no app handles ACTION_SEND, this throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    /**
     * Only the done action is consumed. Any other action returns false, so default handling still
     * runs.
     */
    public static void setEnterKeyDismiss(final EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 6 is the "done" IME action
                if (i != 6) {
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
