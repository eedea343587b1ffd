/*
 * Draws one day cell of the library's month view. When the day equals w it first draws a circle,
 * then draws the day number with paint m, whose typeface and colour are set for each day just
 * before drawing.
 */
package app.picker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.a_2;
import com.wdullaer.materialdatetimepicker.date.d;

public class DayLabelView extends d {

    public DayLabelView(Context context, a_2 controller) {
        super(context, controller);
    }

    @Override
    public final void a(Canvas canvas, int year, int month, int day, int x, int y) {
        if (w == day) {
            canvas.drawCircle(x, y - (O / 3), S , o);
        }

        if (d(year, month, day)) {
            m.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else {
            m.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        // Colour branches are tried in order and the first match wins, so a day for which C
        // returns true gets M even when it equals w or x; the w branch also forces bold whatever d
        // returned.
        if (((DatePickerDialog)l).C(year,month, day)) {
            m.setColor(M);
        } else if (w == day) {
            m.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            m.setColor(I);
        } else if (v && this.x == day) {
            m.setColor(K);
        } else {
            m.setColor(d(year,month, day) ? L : H);
        }

        canvas.drawText(String.format("%d", day), x, y, m);
    }
}
