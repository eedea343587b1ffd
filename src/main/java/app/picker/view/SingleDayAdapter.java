/*
 * Month adapter whose factory b builds a plain DayLabelView for each month, passing the inherited
 * field m as the controller.
 */
package app.picker.view;

import android.content.Context;

import com.wdullaer.materialdatetimepicker.date.a_2;
import com.wdullaer.materialdatetimepicker.date.c_2;
import com.wdullaer.materialdatetimepicker.date.d;

public final class SingleDayAdapter extends c_2 {

    public SingleDayAdapter(Context context, a_2 calendarController) {
        super(context, calendarController);
    }

    @Override
    public final d b(Context context) {
        return new DayLabelView(context, m);
    }
}
