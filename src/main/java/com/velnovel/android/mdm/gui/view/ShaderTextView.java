package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;

/**
 * A layout of two labels with an optional gradient covering them.
 */
public class ShaderTextView extends LinearLayout {
    /**
     * gradientSide is read only while gradientEnabled is true. enableGradient sets both.
     */
    private boolean gradientEnabled = false;
    private Side gradientSide;
    private TextView primaryLabel;
    private TextView secondaryLabel;

    /**
     * Side of gradient enabled.
     */
    public enum Side { LEFT, RIGHT }
    
    public ShaderTextView(Context context) {
		super(context);
	}
    
    public ShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShaderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds the views
     */
    public final void bindViews() {
        // Must run before the text setters, or before any draw with the gradient enabled, since
        // both use the labels.
        primaryLabel = (TextView) findViewById(AppResources.ViewIds.primaryLabel);
        secondaryLabel = (TextView) findViewById(AppResources.ViewIds.secondaryLabel);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    /**
     * Draws the views and applies the gradient.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {        
        // Get the bounds of the this view
        Rect rect = new Rect();
        // The offscreen bitmap matches the view size. Children are drawn into it so the gradient
        // blend touches only their pixels, not what lies behind the view.
        getDrawingRect(rect);
        
        // Create a bitmap to handle the views and the gradient
        final Bitmap processedBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(processedBitmap);
        workingCanvas.drawARGB(0, 0, 0, 0);
        
        // Allow the views to be drawn
        super.dispatchDraw(workingCanvas);

        // Draw the gradient if it has been enabled
        if (gradientEnabled) {
            // Set gradient start/end x values, depending on the side and the text width
        	final float gradientStartX;
        	final float gradientEndX;
            if (gradientSide == Side.LEFT) {
                // Example: width 300 and widest label 100. A LEFT gradient runs from x=150
                // (transparent) to x=200 (light gray). CLAMP leaves text left of 150 invisible and
                // text right of 200 gray.
                gradientStartX = (rect.width() / 2f);
                gradientEndX = (rect.width() / 2f) + (measureLabelWidth() / 2f);
            } else {
                gradientStartX = (rect.width() / 2) - (measureLabelWidth() / 2);
                gradientEndX = (rect.width() / 2f);
            }
            
            // Set the gradient left/right colours, depending on the side
            final int colour1, colour2;
            if (gradientSide == Side.LEFT) {
                colour1 = Color.TRANSPARENT;
                colour2 = Color.LTGRAY;
            } else {
                colour1 = Color.LTGRAY;
                colour2 = Color.TRANSPARENT;
            }
            
            Shader shader = new LinearGradient(
                    gradientStartX, 0, gradientEndX, 0, colour1, colour2, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            
            // Blend the gradient
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // With SRC_IN, drawn pixels take the gradient color scaled by their own alpha, so text
            // color is replaced and empty areas stay transparent.
            workingCanvas.drawRect(rect, paint);
        }

        // Draw the processed bitmap
        canvas.drawBitmap(processedBitmap, 0, 0, null);
    }
    
    /**
     * Sets the primary label text
     * 
     * @param text The text
     */
    public final void setPrimaryText(String text) {
        primaryLabel.setText(text);
    }
    
    /**
     * Sets the secondary label text
     * 
     * @param text The text
     */
    public final void setSecondaryText(String text) {
        secondaryLabel.setText(text);
    }
    
    /**
     * @return the width of the longest line of text
     */
    private float measureLabelWidth() {
        final float primaryLabelTextWidth, secondaryLabelTextWidth;
        
        // Each label is measured with its own paint, so different text sizes are accounted for.
        primaryLabelTextWidth = primaryLabel.getPaint().measureText(primaryLabel.getText().toString());
        secondaryLabelTextWidth = secondaryLabel.getPaint().measureText(secondaryLabel.getText().toString());

        return primaryLabelTextWidth > secondaryLabelTextWidth ? primaryLabelTextWidth : secondaryLabelTextWidth;
    }
    
    /**
     * Sets the gradient to enabled as of the next rendering.
     * 
     * @param gradientSideToSet The side the gradient should start fading in from
     */
    public final void enableGradient(Side gradientSideToSet) {
        gradientEnabled = true;
        gradientSide = gradientSideToSet;
        // postInvalidate lets these be called off the UI thread. The change shows on the next
        // draw.
        postInvalidate();
    }
    
    /**
     * Sets the gradient to disabled as of the next rendering.
     */
    public final void disableGradient() {
        gradientEnabled = false;
        postInvalidate();
    }
}
