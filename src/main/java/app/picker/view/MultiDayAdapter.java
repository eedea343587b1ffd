/*
 * Month adapter whose factory b builds a MultiDayPickerView for each month, passing the inherited
 * field m as the controller; SingleDayAdapter does the same with DayLabelView.
 */
package app.picker.view;

import android.content.Context;

import com.wdullaer.materialdatetimepicker.date.a_2;
import com.wdullaer.materialdatetimepicker.date.c_2;
import com.wdullaer.materialdatetimepicker.date.d;

public final class MultiDayAdapter extends c_2 {

    public MultiDayAdapter(Context context, a_2 calendarController) {
        super(context, calendarController);
    }

    @Override
    public final d b(Context context) {
        return new MultiDayPickerView(context, m);
    }
}
