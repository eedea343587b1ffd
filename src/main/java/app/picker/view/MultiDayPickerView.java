/*
 * DayLabelView variant laid out for five rows: the constructor sets R to 0 and derives u from the
 * dimension resources, f fixes E at 5 before relayout, and onDraw only calls b. For example, a 300
 * px animator height with a 50 px header gives u = (300 - 50) / 5 = 50, with integer division
 * truncating.
 */
package app.picker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import com.wdullaer.materialdatetimepicker.date.a_2;

public final class MultiDayPickerView extends DayLabelView {


    public MultiDayPickerView(Context context, a_2 controller) {
        super(context, controller);

        final Resources res = context.getResources();

        R = 0;

        // Five rows share the animator height below the month header
        u = (res.getDimensionPixelOffset(com.velnovel.android.mdm.R.dimen.mdtp_day_picker_view_animator_height) - getMonthHeaderSize()) / 5;
    }

    @Override
    public final void f() {
        E = 5;
        requestLayout();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        b(canvas);
    }
}
