/*
 * Applies a stored target state to a side sheet when run. It reads the view from the behavior's
 * reference at that moment and does nothing if the view has been cleared since the runnable was
 * created.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSettleRunnable implements Runnable {
    public final SideSheetBehavior sheetBehavior;
    public final int targetState;

    public SideSheetSettleRunnable(SideSheetBehavior sideSheetBehavior, int targetState) {
        this.sheetBehavior = sideSheetBehavior;
        this.targetState = targetState;
    }

    @Override
    public final void run() {
        SideSheetBehavior sideSheetBehavior = sheetBehavior;
        View view = (View) sideSheetBehavior.o.get();
        if (view != null) {
            sideSheetBehavior.c(view, targetState, false);
        }
    }
}
