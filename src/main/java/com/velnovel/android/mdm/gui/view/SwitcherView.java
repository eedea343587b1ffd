package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-sided toggle: a left and a right label, each drawn with its own on/off image. Tapping a side
 * selects it and tells the listener of the change; a position set from code (setPosition) is not reported.
 */
public class SwitcherView extends LinearLayout {

    public enum SwitchPosition {
        LEFT, RIGHT
    }

    public interface PositionListener {
        void onPositionChanged(SwitchPosition position);
    }

    private final TextView left;
    private final TextView right;
    private int leftOn, leftOff, rightOn, rightOff;
    private SwitchPosition position = SwitchPosition.LEFT;
    private PositionListener listener;

    public SwitcherView(Context context) {
        this(context, null);
    }

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        left = side(context, SwitchPosition.LEFT);
        right = side(context, SwitchPosition.RIGHT);
    }

    private TextView side(Context context, final SwitchPosition side) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (side != position) {
                    setPosition(side);
                    if (listener != null) {
                        listener.onPositionChanged(side);
                    }
                }
            }
        });
        addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    public void setLabels(String leftLabel, String rightLabel) {
        left.setText(leftLabel);
        right.setText(rightLabel);
    }

    /** Images of the left side selected and not, then of the right side selected and not. */
    public void setImages(int leftSelected, int leftUnselected, int rightSelected, int rightUnselected) {
        leftOn = leftSelected;
        leftOff = leftUnselected;
        rightOn = rightSelected;
        rightOff = rightUnselected;
        refresh();
    }

    /** Images of the left side, left selected, right side and right selected. */
    public void setDrawables(int leftImage, int leftSelected, int rightImage, int rightSelected) {
        setImages(leftSelected, leftImage, rightSelected, rightImage);
    }

    /** Backgrounds of the left side on and off, then of the right side on and off. */
    public void setBackgrounds(int leftOn, int leftOff, int rightOn, int rightOff) {
        setImages(leftOn, leftOff, rightOn, rightOff);
    }

    public void setPosition(SwitchPosition newPosition) {
        position = newPosition;
        refresh();
    }

    public SwitchPosition getPosition() {
        return position;
    }

    public void setPositionListener(PositionListener positionListener) {
        listener = positionListener;
    }

    private void refresh() {
        boolean isLeft = position == SwitchPosition.LEFT;
        int leftImage = isLeft ? leftOn : leftOff;
        int rightImage = isLeft ? rightOff : rightOn;
        if (leftImage != 0) {
            left.setBackgroundResource(leftImage);
        }
        if (rightImage != 0) {
            right.setBackgroundResource(rightImage);
        }
        left.setSelected(isLeft);
        right.setSelected(!isLeft);
    }
}
