/*
 * Measures constraint-layout widgets through a caller-supplied listener and writes the sizes back.
 * measure fills the single shared MeasureResult from a widget, hands it to the listener, then
 * copies the measured size and baseline onto the widget. collectMatchConstraintWidgets refills the
 * widgets list, and performLayout sizes a layout and calls U.
 */
package constraint.measure;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import t.e_2;
import t.f_2;

public final class WidgetMeasurer {
    public final f_2 layout;
    public final ArrayList<e_2> widgets = new ArrayList<>();
    /**
     * Reused by every measure call, so its contents hold only until the next call.
     */
    public final MeasureResult result = new MeasureResult();

    public WidgetMeasurer(f_2 layout) {
        this.layout = layout;
    }

    public static final class MeasureResult {

        public e_2.a_2 horizontalBehavior;
        public e_2.a_2 verticalBehavior;
        public int width;
        public int height;
        public int measuredWidth;
        public int measuredHeight;
        public boolean measuredHasBaseline;
        public int measuredBaseline;
        public boolean measuredNeedsRedo;
        public int layoutPass;
    }

    public interface MeasureListener {

    }

    /**
     * Returns measuredNeedsRedo as the listener left it; it is cleared first, so a listener that
     * never sets it yields false. measureListener must be a ConstraintLayout.a_2, or the cast
     * throws.
     */
    public boolean measure(int level, e_2 widget,
            MeasureListener measureListener) {
        result.horizontalBehavior = widget.V[0];
        result.verticalBehavior = widget.V[1];
        result.width = widget.u();
        result.height = widget.o();
        result.measuredNeedsRedo = false;
        result.layoutPass = level;


        boolean horizontalMatchConstraints =
                (result.horizontalBehavior == e_2.a_2.MATCH_CONSTRAINT);
        boolean verticalMatchConstraints =
                (result.verticalBehavior == e_2.a_2.MATCH_CONSTRAINT);
        boolean horizontalUseRatio = horizontalMatchConstraints && widget.Z > 0;
        boolean verticalUseRatio =
                verticalMatchConstraints && widget.Z > 0;
        // A match-constraints axis with Z above 0 and a u_3 code of 4 is reported as FIXED; for
        // example, Z = 1.5 with u_3[0] = 4 turns the horizontal behaviour into FIXED.
        if (horizontalUseRatio && widget.u_3[0] == 4) {
            result.horizontalBehavior = e_2.a_2.FIXED;
        }
        if (verticalUseRatio && widget.u_3[1] == 4) {
            result.verticalBehavior = e_2.a_2.FIXED;
        }


        ((ConstraintLayout.a_2) measureListener).b(widget, result);

        widget.R(result.measuredWidth);
        widget.O(result.measuredHeight);
        widget.F = result.measuredHasBaseline;
        widget.F = (widget.d0 = result.measuredBaseline) > 0 ;
        result.layoutPass = 0;
        return result.measuredNeedsRedo;
    }


    public void performLayout(f_2 layout,
            int minWidth, int widthSize, int heightSize) {

        // The given layout's e0 and f0 are zeroed around its R and O calls, then restored, with
        // negative saved values restored as 0; z0 and U act on the stored layout instead.
        int savedMinWidth = layout.e0;
        int savedMinHeight = layout.f0;

        layout.e0 = 0;
        layout.f0 = 0;
        layout.R(widthSize);
        layout.O(heightSize);
        if (savedMinWidth < 0) {
            layout.e0 = 0;

        } else {
            layout.e0 = savedMinWidth;
        }
        if (savedMinHeight < 0) {
            layout.f0 = 0;

        } else {
            layout.f0 = savedMinHeight;
        }
        this.layout.z0 = minWidth;
        this.layout.U();
    }

    public void collectMatchConstraintWidgets(f_2 layout) {
        // Only children that match constraints on at least one axis are kept.
        widgets.clear();
        int count = layout.w0.size();
        for (int i = 0; i < count; i++) {
            e_2 widget = layout.w0.get(i);
            if (widget.V[0] == e_2.a_2.MATCH_CONSTRAINT
                    || widget.V[1] == t.e_2.a_2.MATCH_CONSTRAINT) {
                widgets.add(widget);
            }
        }
        layout.y0.b = true;
    }
}
