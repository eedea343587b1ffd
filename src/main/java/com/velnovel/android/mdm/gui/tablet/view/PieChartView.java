/*
 * Draws a donut-style pie chart into a bitmap on a background thread through AbstractPictureView,
 * then shows that bitmap turned by the current rotation, so dragging or animating the pie only
 * redraws and does not re-render. A bold label sized to the hole in the middle shows the formatted
 * total, and a CycledGallary laid out under the pie shows one label per slice. The pie and the
 * gallery are kept in step both ways: a gallery selection change animates that slice's middle to
 * the 90 degree mark, and drags and renders move the gallery selection to the slice spanning that
 * mark. Data arrives through setData, and the label formatter must already be set for the total
 * and slice labels to be filled in. The rotation, the slice angle list and the data are shared
 * between the UI thread, render threads and animator threads, and the synchronized methods share
 * the view's monitor.
 */
package com.velnovel.android.mdm.gui.tablet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.chart.PieChartData;
import com.velnovel.android.mdm.gui.chart.PieChartData.PieSlice;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.view.CycledGallary;
import com.velnovel.android.mdm.gui.view.CycledGallary.OnSelectionChangedListener;
import com.velnovel.android.mdm.gui.view.ShaderTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a rotatable pie chart with a center label and a gallery of slice labels.
 */
public class PieChartView extends AbstractPictureView {
    /**
     * Supplies the text for both labels: formatTotal gets the sum of every slice value, and
     * formatSlice gets the text shown under each slice's key in the gallery.
     */
    public static interface LabelFormatter {
        String formatTotal(long total);

        String formatSlice(PieSlice slice);
    }

    /**
     * Kept so drawContent can look up each slice's color by its index through DataFormatter.
     */
    private Context context;

    private CycledGallary gallery;
    private TextView centerLabel;
    /**
     * The five dimensions below stay -1 when the attribute is absent, and computeGeometry treats
     * -1 as "use the built-in dp default".
     */
    private float outerOffset;
    private float innerOffset;
    private float labelOffset;
    private float topInset;
    private float bottomInset;
    private LabelFormatter labelFormatter;
    LayoutInflater inflater;
    private Drawable backgroundDrawable;
    private Drawable centerDrawable;

    /**
     * Pixel measurements derived from the drawing rect by computeGeometry; each drawing, touch,
     * measure and layout pass builds a fresh one rather than caching it.
     */
    private static final class Geometry {
        public float width;
        public float height;
        public float centerX;
        public float centerY;
        public float radius;
        public float outerRadius;
        public float innerRadius;
        public float midRadius;
        public float topOffset;
        public float bottomOffset;
        public float labelRadius;
    }

    /**
     * One slice's angles in degrees, measured in the unrotated bitmap where the first slice starts
     * at 0; endAngle is always startAngle plus sweepAngle.
     */
    static final class SliceInfo {
        float startAngle;
        float endAngle;
        float sweepAngle;
    }

    /**
     * The data being displayed.
     */
    private PieChartData data = null;
    /**
     * Angle of the previous move event as returned by angleOf, so each move adds only the change
     * since the last one.
     */
    private float lastTouchAngle = 0;
    /**
     * Clockwise turn in degrees applied to the cached bitmap by createMatrix; changing it needs
     * only a redraw, not a new render.
     */
    private float rotation = 0;
    /**
     * Slice that was selected in the previous data set, kept so setData can reselect the slice
     * with the same key.
     */
    private PieSlice selectedSlice;
    /**
     * While true, the next buildSlices sets rotation so the first slice's middle sits at 90
     * degrees.
     */
    private boolean needsInit = true;

    private boolean touchingPie;

    /**
     * 1 while a drag that began on the ring is in progress, 0 otherwise.
     */
    private int touchState;

    /**
     * Set by RotationAnimator for the length of an animation; onTouchEvent ignores input while it
     * is true.
     */
    private boolean animating;
    /**
     * Parallel to data.slices: entry i holds the angles of slice i, rebuilt by buildSlices before
     * each render and each jump.
     */
    private List<SliceInfo> slices = new ArrayList<SliceInfo>();

    public PieChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                AppResources.StyleableIds.pieChartView);

        // Both children are created before the attributes are read, since the attribute block sets
        // their backgrounds.
        centerLabel = new TextView(context);
        gallery = new CycledGallary(context);

        if (attributes != null) {
            outerOffset = attributes.getDimension(6, -1);
            innerOffset = attributes.getDimension(8, -1);
            labelOffset = attributes.getDimension(4, -1);
            topInset = attributes.getDimension(1, -1);
            bottomInset = attributes.getDimension(2, -1);

            // Drawables
            backgroundDrawable = context.getResources().getDrawable(
                    attributes.getResourceId(5,
                            android.R.color.darker_gray));
            centerDrawable = context.getResources().getDrawable(
                    attributes.getResourceId(7,
                            android.R.color.darker_gray));

            centerLabel.setBackgroundResource(attributes.getResourceId(
                    3, android.R.color.transparent));
            gallery.setBackgroundResource(attributes.getResourceId(
                    0, android.R.color.transparent));
            attributes.recycle();
        }

        centerLabel.setTypeface(Typeface.DEFAULT_BOLD);
        centerLabel.setGravity(Gravity.CENTER);
        centerLabel.setText(AppResources.StringIds.noData);

        // Starts with an empty adapter and selection -1 so the gallery shows nothing until setData
        // supplies slices.
        gallery.setAdapter(new SliceAdapter(null), -1);
        gallery.setOnSelectionChangedListener(new OnSelectionChangedListener() {
            @Override
            public final void onSelectionChanged(final int newIndex,
                    final int oldIndex) {
                // Keeps the pie in step with the gallery: whichever slice the gallery selects is
                // rotated to the 90 degree mark.
                animateToSlice(newIndex);
            }
        });

        // Both subcomponents are independent
        super.addViewInLayout(centerLabel, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addViewInLayout(gallery, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Selects the given pie slice
     */
    public final synchronized void selectItem(final int position) {
        // Positions past the end are clamped to the last slice; negative positions are ignored by
        // animateToSlice. Nothing happens until data is set.
        if (data == null) {
            return;
        }
        int index = position;

        // Example: with 4 slices, position 7 becomes 3, so the last slice is chosen.
        if (index >= data.slices.size()) {
            index = data.slices.size() - 1;
        }

        int oldSelection = gallery.getSelectedPosition();
        int count = data.slices.size();

        // The rotation starts before the gallery moves, so animating is soon set and touches on
        // the pie are ignored while it turns.
        animateToSlice(index);

        gallery.setSelection(index);
    }

    /**
     * Starts an animated turn that puts the middle of the given slice at 90 degrees, which in
     * Canvas angles points straight down from the center toward the gallery.
     */
    private void animateToSlice(int position) {
        if (slices.size() > position && position >= 0) {
            SliceInfo slice = slices.get(position);

            float midSweepDeg = slice.sweepAngle * 0.5f;
            // Example: a slice starting at 90 with a 60 degree sweep has its middle at 120, so the
            // target is 90 - 120 = -30, normalized to 330.
            float targetAngle = normalizeAngle(90 - (slice.startAngle + midSweepDeg));

            float currentAngle = normalizeAngle(rotation);

            // Get the smaller angle possible
            if (currentAngle > targetAngle && (currentAngle - targetAngle) > 180) {
                // Continuing that example from a rotation of 20: 330 - 20 is over 180, so the
                // target becomes -30 and the pie turns 50 degrees back instead of 310 forward.
                targetAngle += 360;
            } else if (targetAngle > currentAngle
                    && (targetAngle - currentAngle) > 180) {
                targetAngle -= 360;
            }

            // Runs on its own thread because RotationAnimator sleeps between steps until the turn
            // is done.
            new Thread(new RotationAnimator(currentAngle, targetAngle)).start();
        }
    }

    /**
     * Rotates the pie without animation so that the given slice is centered at 90 degrees. Holds
     * the view's lock, as drawContent does, since both rebuild the slices from different threads.
     */
    private synchronized void jumpToSlice(int position) {
        // Rebuilt here because setData's callback can call this before any render has filled the
        // list for the new data.
        buildSlices();
        if (slices.size() > position && position >= 0) {
            SliceInfo slice = slices.get(position);

            float midSweepDeg = slice.sweepAngle * 0.5f;
            float targetAngle = normalizeAngle(90 - (slice.startAngle + midSweepDeg));

            float currentAngle = normalizeAngle(rotation);

            // Get the smaller angle possible
            if (currentAngle > targetAngle && (currentAngle - targetAngle) > 180) {
                targetAngle += 360;
            } else if (targetAngle > currentAngle
                    && (targetAngle - currentAngle) > 180) {
                targetAngle -= 360;
            }

            // The sum reduces to targetAngle, which may lie outside 0 to 360 after the
            // shortest-turn adjustment; the matrix rotation treats it the same either way.
            rotation = targetAngle - currentAngle + currentAngle;
        }
    }

    public final synchronized void setData(final PieChartData newData) {
        // The gallery still reflects the old data here, so its selection picks the slice to carry
        // over by key.
        int oldSelection = gallery.getSelectedPosition();
        if (data == null || oldSelection < 0
                || oldSelection >= data.slices.size()) {
            selectedSlice = null;
        } else {
            selectedSlice = data.slices.get(oldSelection);
        }
        data = newData;

        // The callback is posted to the UI thread once the bitmap for the new data is rendered; if
        // the view has no size yet, it waits for the render that the next draw starts.
        renderAsync(new Runnable() {
            @Override
            public void run() {
                int curIndex = -1;
                long total = 0;
                int position = 0;
                boolean foundSelection = false;

                if (data != null && labelFormatter != null) {
                    for (PieSlice slice : data.slices) {
                        total += slice.value;

                        // Example: keys A, B, C with B selected before: A does not match, so
                        // position becomes 1; B matches and curIndex becomes 1, after which only
                        // the total keeps growing.
                        if (selectedSlice != null && !foundSelection) {
                            if (slice.key.equals(selectedSlice.key)) {
                                foundSelection = selectedSlice != null;

                                if (foundSelection) {
                                    curIndex = position;
                                }
                            } else {
                                position++;
                            }
                        }
                    }

                    // Without a label formatter the center shows the no-data text even when data
                    // is present, and the jump to the old selection is skipped.
                    centerLabel.setText(labelFormatter.formatTotal(total));

                    if (foundSelection) {
                        jumpToSlice(position);
                    }
                } else {
                    centerLabel.setText(AppResources.StringIds.noData);
                }

                // Uses curIndex as the new selection, -1 when the old key was not found or nothing
                // was selected.
                gallery.setAdapter(new SliceAdapter(newData), curIndex);
            }
        });
    }

    /**
     * Runs on the render thread started by renderAsync and holds the view's monitor so setData and
     * jumpToSlice cannot change data or slices mid-render.
     */
    @Override
    protected final synchronized void drawContent(final Canvas canvas,
            final Paint paint) {
        if (data != null) {
            Geometry g = getGeometry();
            if (g != null) {
                buildSlices();

                List<PieSlice> slices = data.slices;

                float curAngle = 0;
                float sliceDeg;
                // Slices are drawn at their unrotated angles; rotation is applied later by
                // createMatrix when the bitmap is shown.
                RectF curOval = new RectF(g.centerX - g.outerRadius, g.centerY
                        - g.outerRadius, g.centerX + g.outerRadius, g.centerY
                        + g.outerRadius);

                // Background behind the pie
                backgroundDrawable
                        .setBounds(new Rect(
                                (int) (g.centerX - g.radius),
                                (int) (g.centerY - g.radius),
                                (int) (g.centerX + g.radius),
                                (int) (g.centerY
                                        + g.radius)));
                backgroundDrawable.draw(canvas);

                for (int i = 0; i < slices.size(); i++) {
                    // Example: a slice at 25 percent sweeps 90 degrees.
                    sliceDeg = 360.0f * (slices.get(i).percentage / 100.0f);

                    // Draw full color pie slice
                    final int sliceColor = DataFormatter
                            .getColor(this.context, i);
                    paint.setColor(sliceColor);
                    canvas.drawArc(curOval, curAngle, sliceDeg, true, paint);

                    // Increment to next slice angle
                    curAngle += sliceDeg;
                }

                // 40% white foreground
                paint.setColor(0x66FFFFFF);
                // Alpha 0x66 over the slice colors lightens the band from midRadius in, leaving
                // full color only between midRadius and outerRadius.
                canvas.drawCircle(g.centerX, g.centerY, g.midRadius, paint);

                // Cut out center circle
                centerDrawable
                        .setBounds(new Rect(
                                (int) (g.centerX - g.innerRadius),
                                (int) (g.centerY - g.innerRadius),
                                (int) (g.centerX + g.innerRadius),
                                (int) (g.centerY
                                        + g.innerRadius)));
                centerDrawable.draw(canvas);

                // Moves the gallery, if needed, to the slice now spanning 90 degrees so the labels
                // match the freshly rendered pie.
                advanceSelection(true);

            }
        }
    }

    /**
     * Initialize the slice data
     */
    private void buildSlices() {
        // Requires data to be non-null; every caller reaches this only after data has been checked
        // or found.
        slices.clear();
        float startAngle = 0;
        float sliceDeg;
        for (int i = 0; i < data.slices.size(); i++) {
            sliceDeg = 360.0f * (data.slices.get(i).percentage / 100.0f);
            if (needsInit) {
                float midSweepDeg = sliceDeg * 0.5f;
                // Example: a first slice of 60 degrees gives rotation 60, so on screen it spans 60
                // to 120 with its middle at 90.
                rotation = 90 - midSweepDeg;
                needsInit = false;
            }

            SliceInfo sliceInfo = new SliceInfo();
            slices.add(sliceInfo);

            sliceInfo.startAngle = startAngle;
            sliceInfo.sweepAngle = sliceDeg;
            sliceInfo.endAngle = startAngle + sliceDeg;

            startAngle += sliceDeg;
        }
    }

    private Geometry getGeometry() {
        Rect drawingRect = new Rect();
        this.getDrawingRect(drawingRect);
        return computeGeometry(drawingRect);
    }

    private Geometry computeGeometry(final Rect drawingRect) {
        Geometry g = new Geometry();

        // When a bottom inset is given, bottomOffset includes the top offset, so the band left for
        // the gallery is always bottomOffset minus topOffset.
        g.topOffset = (topInset == -1) ? dpToPx(5) : topInset;
        g.bottomOffset = (bottomInset == -1) ? dpToPx(65)
                : bottomInset + g.topOffset;

        g.width = drawingRect.width();
        g.height = drawingRect.height();

        // Example at density 1 with defaults, a 400 by 500 rect: offsets 5 and 65, 500 - 60 = 440,
        // min with 400 gives radius 200, then innerRadius min(46, 100) = 46, outerRadius 195,
        // midRadius 46 + 154 / 3, about 97.3, and labelRadius 41.
        g.radius = Math.min(g.width, g.height - (g.bottomOffset - g.topOffset)) / 2.0f;
        g.innerRadius = (innerOffset == -1) ? Math.min(dpToPx(46), g.radius
                - g.radius * 0.5f) : (g.radius - innerOffset);
        g.outerRadius = g.radius
                - ((outerOffset == -1) ? dpToPx(5) : outerOffset);
        g.midRadius = g.innerRadius + ((g.radius - g.innerRadius) / 3);
        g.labelRadius = g.innerRadius
                - ((labelOffset == -1) ? dpToPx(5) : labelOffset);

        g.centerX = g.width * 0.5f;
        // The pie sits at the top of the view, with the gallery band below it.
        g.centerY = g.radius;

        return g;
    }

    @Override
    public synchronized boolean onTouchEvent(final MotionEvent event) {
        // Stays true while an animation runs, so every touch is consumed and ignored until it
        // ends.
        boolean handled = true;

        if (!animating) {
            int action = event.getAction();
            Geometry g = getGeometry();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 1. Determine if touch was on the pie
                    float radius = g.outerRadius * g.outerRadius;
                    float innerRadius = g.innerRadius * g.innerRadius;
                    float centerDist = 0.0f;

                    touchingPie = false;
                    if (radius != 0) {
                        centerDist = (event.getX() - g.centerX)
                                * (event.getX() - g.centerX)
                                + (event.getY() - g.centerY)
                                * (event.getY() - g.centerY);
                        // Touches in the hole or outside the outer radius fall through to the
                        // default view handling.
                        touchingPie = (centerDist <= radius && centerDist > innerRadius);
                    }

                    if (touchingPie) {
                        touchState = 1;
                        lastTouchAngle = angleOf(event, g);
                        return handled;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (touchingPie) {
                        // Snap the pie to the slice currently selected in the gallery
                        if (touchState == 1) {
                            float touchAngle = angleOf(event, g);

                            final int selected = gallery.getSelectedPosition();
                            // Posted so the pie animates to center the slice the gallery ended on
                            // during the drag, after the current touch handling returns.
                            gallery.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectItem(selected);
                                }
                            });
                        }

                        touchState = 0;
                        touchingPie = false;
                        return handled;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchingPie) {
                        float thisTouchAngle = angleOf(event, g);
                        float delta = thisTouchAngle - lastTouchAngle;

                        // Steps the gallery in the drag direction until its selection is the slice
                        // now spanning 90 degrees.
                        advanceSelection(delta > 0);

                        // Always spin in the direction of the drag.
                        rotation = normalizeAngle(rotation + delta);
                        lastTouchAngle = thisTouchAngle;

                        // Redraws the cached bitmap with the new rotation; no new render starts
                        // because the cache is already marked ready.
                        invalidate();
                        return handled;
                    }
                    break;

                default:
                    break;
            }

            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * The index can be stepped below zero or past the end by advanceSelection, so it goes through
     * CycledGallary.wrapIndex with the slice count before the list lookup.
     */
    private boolean isSliceAtTop(int index) {
        SliceInfo slice = slices.get(CycledGallary.wrapIndex(index,
                slices.size()));
        float start = normalizeAngle(slice.startAngle + rotation);
        float end = normalizeAngle(slice.endAngle + rotation);

        // A slice crossing 0 after rotation, such as 330 to 30, has start moved to -30 so the 90
        // degree test compares a continuous range.
        if (start > end) {
            start -= 360;
        }

        // The slice spans the 90 degree mark if it starts before it and ends
        // after it.
        return start < 90 && end > 90;
    }

    /**
     * Called from drawContent on the render thread and from touch moves, so the gallery change is
     * posted to the UI thread.
     */
    private void advanceSelection(final boolean next) {
        if (slices.isEmpty()) {
            return;
        }
        int selected = this.gallery.getSelectedPosition();

        if (!isSliceAtTop(selected)) {
            // Step through the slices until one spans the 90 degree mark,
            // giving up after a full round
            int count = 0;
            while (true) {
                if (next) {
                    selected++;
                } else {
                    selected--;
                }

                if (isSliceAtTop(selected)) {
                    final int target = selected;
                    this.gallery.post(new Runnable() {
                        @Override
                        public void run() {
                            gallery.setSelection(target);
                        }
                    });
                    return;
                }

                // Gives up after the slice count plus one steps when no slice is found at the
                // mark.
                if (count >= this.slices.size()) {
                    return;
                }
                count++;
            }
        }
    }

    /**
     * Moves the angle by at most one 360: -30 becomes 330 and 400 becomes 40, so inputs from -360
     * up to 720 land in 0 to 360.
     */
    private static float normalizeAngle(float angle) {
        if (angle >= 360) {
            angle -= 360;
        } else if (angle < 0) {
            angle += 360;
        }

        return angle;
    }

    private static float angleOf(final MotionEvent event, final Geometry g) {
        // Measured from straight up and clockwise, matching the matrix rotation's direction: a
        // touch to the right of the center gives 90, one above gives 0, and results lie from -180
        // to 180.
        return (float) Math.toDegrees(Math.atan2(event.getX() - g.centerX, g.centerY - event.getY()));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Geometry g = getGeometry();

        // The label is a square of side twice labelRadius so it fits inside the hole; the gallery
        // spans the full width and the band between the offsets.
        this.centerLabel.measure(
                MeasureSpec.makeMeasureSpec((int) (g.labelRadius * 2),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (g.labelRadius * 2),
                        MeasureSpec.EXACTLY));

        this.gallery.measure(
                MeasureSpec.makeMeasureSpec((int) (g.width),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        (int) (g.bottomOffset - g.topOffset),
                        MeasureSpec.EXACTLY));
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(final boolean changed, final int left,
            final int top, final int right, final int bottom) {
        Rect r = new Rect(left, top, right, bottom);
        Geometry g = computeGeometry(r);

        this.centerLabel.layout(
                (int) (g.centerX - g.labelRadius),
                (int) (g.centerY - g.labelRadius),
                (int) (g.centerX + g.labelRadius),
                (int) (g.centerY + g.labelRadius));

        // Continuing the geometry example, the gallery spans from 400 - 5 = 395 to 400 + 65 - 5 =
        // 460, a 60 pixel band matching the measured height.
        this.gallery.layout(
                0,
                (int) (g.radius * 2 - g.topOffset),
                right - left,
                (int) (g.radius * 2 + g.bottomOffset - g.topOffset));
    }

    /**
     * Rotates the cached pie image around its center.
     */
    @Override
    protected final Matrix createMatrix() {
        Geometry g = getGeometry();
        Matrix matrix = new Matrix();
        // Turns around the pie center, so a slice's on-screen angle is its bitmap angle plus
        // rotation, which is what isSliceAtTop checks.
        matrix.postRotate(this.rotation, g.centerX, g.centerY);
        return matrix;
    }

    public final void setLabelFormatter(final LabelFormatter formatter) {
        labelFormatter = formatter;
    }

    /**
     * Takes effect at the next buildSlices, which re-centers the first slice at 90 degrees.
     */
    public final void requestReinit() {
        needsInit = true;
    }

    final class RotationAnimator implements Runnable {
        private final double startAngle;

        private final double endAngle;

        /**
         * Fixed at 500 ms; the loop ends once the interpolated value reaches 1.
         */
        private final double durationMs;

        private final Interpolator interpolator;

        public RotationAnimator(final float startAngle, final float endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.durationMs = 500;
            this.interpolator = new AccelerateInterpolator();
        }

        @Override
        public final void run() {
            // Turns gallery touch off and sets animating so neither the gallery nor the pie
            // accepts input while the rotation moves.
            gallery.setTouchEnabled(false);
            animating = true;

            long start = System.currentTimeMillis();
            double currentValue = 0;

            while (currentValue < 1.0f) {
                float fpart = (float) (((System.currentTimeMillis() - start)) / this.durationMs);
                // AccelerateInterpolator with its default factor squares the elapsed fraction: at
                // 250 ms, 0.5 gives 0.25, so the pie has turned a quarter of the way.
                currentValue = this.interpolator.getInterpolation(fpart);
                rotation = (float) (this.startAngle + (this.endAngle - this.startAngle)
                        * currentValue);

                postInvalidate();

                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop with rotation left at its last value rather than
                    // at the target.
                    currentValue = 1.0f;
                    continue;
                }
            }

            // Brings a target that was shifted by 360 for the shortest turn back into 0 to 360.
            rotation = normalizeAngle(rotation);
            animating = false;
            gallery.setTouchEnabled(true);
        }
    }

    private final class SliceAdapter extends BaseAdapter {
        final PieChartData data;

        public SliceAdapter(PieChartData data) {
            this.data = data;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final Object getItem(final int position) {
            return getSlice(position);
        }

        @Override
        public final View getView(final int position, final View convertView,
                final ViewGroup parent) {
            // A recycled label is reused as is; bindViews runs only on labels newly inflated here.
            ShaderTextView v = (ShaderTextView) convertView;

            if (v == null) {
                v = (ShaderTextView) inflater.inflate(
                        AppResources.LayoutIds.pieSliceLabel, parent, false);
                v.bindViews();
            }

            // With no formatter the label text is left unset.
            if (labelFormatter != null) {
                PieSlice thisSlice = getSlice(position);
                v.setPrimaryText(thisSlice.key);
                v.setSecondaryText(labelFormatter.formatSlice(thisSlice));
            }

            // Figure out which direction the
            // text should fade, if at all
            int direction = -1;
            int selected = gallery.getSelectedPosition();
            int count = getCount();
            // Neighbors across the wrap are handled first: with 5 slices and 0 selected, slice 4
            // fades on the left; with 4 selected, slice 0 fades on the right; otherwise with 2
            // selected, slice 1 fades left and 3 fades right.
            if (selected == position) {
                direction = 0;
            } else if (selected == 0 && position == count - 1) {
                direction = -1;
            } else if (selected == count - 1 && position == 0) {
                direction = 1;
            } else if (selected > position) {
                direction = -1;
            } else {
                direction = 1;
            }

            if (direction == 0) {
                v.disableGradient();
            } else {
                v.enableGradient((direction == -1) ? ShaderTextView.Side.LEFT : ShaderTextView.Side.RIGHT);
            }

            return v;
        }

        /**
         * Requires data to be non-null; with null data getCount is 0, so no positions are
         * requested.
         */
        private PieSlice getSlice(final int position) {
            return data.slices.get(position);
        }

        @Override
        public final int getCount() {
            return (data != null) ? data.slices.size() : 0;
        }
    }
}
