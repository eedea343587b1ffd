package com.velnovel.android.mdm.client.common.survey.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YearMonthPickerTest {

    /** Bounds five years back and one ahead: the year picker shows this year and offers those years. */
    @Test
    public void yearPickerOffersTheYearsBetweenTheBounds() {
        YearMonthPicker picker = new YearMonthPicker(RuntimeEnvironment.getApplication(), null);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar bound = Calendar.getInstance();
        bound.set(Calendar.YEAR, year - 5);
        picker.setMinDate(bound.getTimeInMillis());
        bound.set(Calendar.YEAR, year + 1);
        picker.setMaxDate(bound.getTimeInMillis());

        assertEquals(year, picker.yearPicker.getValue());
        assertEquals(year - 5, picker.yearPicker.getMinValue());
        assertEquals(year + 1, picker.yearPicker.getMaxValue());
    }
}
