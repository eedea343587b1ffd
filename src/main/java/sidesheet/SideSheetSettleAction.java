/*
 * Moves a side sheet to a requested state when performed as a ViewAction. States 1 and 2 are
 * refused with an IllegalArgumentException. Otherwise the settle runs at once, is posted to the
 * view's queue, or, when the behavior holds no live view, goes to the behavior with only the
 * state.
 */
package sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import viewcompat.ViewAnimatorCompat;
import viewcompat.ViewCompatInfo;

import accessibility.ViewAction;

public final class SideSheetSettleAction implements ViewAction {
    public final SideSheetBehavior sheetBehavior;
    public final int targetState;

    public SideSheetSettleAction(SideSheetBehavior sideSheetBehavior, int targetState) {
        this.sheetBehavior = sideSheetBehavior;
        this.targetState = targetState;
    }

    @Override
    public final boolean perform(View view) {
        SideSheetBehavior sideSheetBehavior = sheetBehavior;
        boolean isLayout = false;
        sideSheetBehavior.getClass();
        int targetState = this.targetState;
        // Rejected before any view work, so SideSheetSettleRunnable never receives these states.
        if (targetState == 1 || targetState == 2) {
            throw new IllegalArgumentException(com.caverock.androidsvg.f_2.f(new StringBuilder("STATE_"), targetState == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.o;
        if (reference != null && reference.get() != null) {
            View view2 = (View) sideSheetBehavior.o.get();
            SideSheetSettleRunnable runnable = new SideSheetSettleRunnable(sideSheetBehavior, targetState);
            ViewParent viewParent = view2.getParent();
            // Defer the settle while a pending layout pass is still outstanding
            if (viewParent != null && viewParent.isLayoutRequested()) {
                WeakHashMap<View, ViewCompatInfo> viewInfoMap = ViewAnimatorCompat.viewInfoMap;
                // isLayout becomes true only when the parent has a layout request pending and the
                // view is already laid out. Then the runnable is posted. Otherwise it runs right
                // away on the calling thread.
                if (ViewAnimatorCompat.LayoutHelper.isLaidOut(view2)) {
                    isLayout = true;
                }
            }
            if (isLayout) {
                view2.post(runnable);
            } else {
                runnable.run();
            }
        } else {
            sideSheetBehavior.b(targetState);
        }
        // Every path that does not throw reports success.
        return true;
    }
}
