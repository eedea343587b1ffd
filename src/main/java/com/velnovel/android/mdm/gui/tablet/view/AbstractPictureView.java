package com.velnovel.android.mdm.gui.tablet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * A view group that renders its content into a cached bitmap on a background thread
 * and draws that bitmap, transformed by a matrix, below its children.
 */
abstract class AbstractPictureView extends ViewGroup {
    private final DisplayMetrics displayMetrics;

    /** Bitmap caching the rendered contents of this view */
    private Bitmap cachedBitmap;
    /**
     * Starts true so the first dispatchDraw starts a render. True means a new render should start
     * on the next draw; it is cleared as soon as one starts or a bitmap is rendered.
     */
    private boolean bitmapReady = true;

    /** Callback invoked once contents have been rendered */
    private Runnable pendingCallback = null;

    public AbstractPictureView(final Context context) {
        super(context);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public AbstractPictureView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // While a render is pending, nothing is drawn on this pass, children included. The render
        // thread posts an invalidate when it finishes.
        if (cachedBitmap == null || bitmapReady) {
            final Runnable callback = pendingCallback;

            // Cleared here so later redraws, until the render finishes, draw the old bitmap
            // instead of each starting another thread.
            bitmapReady = false;
            pendingCallback = null;
            renderAsync(callback);
        } else {
            final Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                    | Paint.SUBPIXEL_TEXT_FLAG);

            canvas.drawBitmap(cachedBitmap, createMatrix(), paint);
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Creates a {@link Matrix} to use when drawing the bitmap cache to the view. Subclasses can override this in order to modify how the bitmap
     * gets drawn.
     * 
     * @return Matrix The bitmap matrix. This matrix is empty by default.
     */
    protected Matrix createMatrix() {
        return new Matrix();
    }

    /**
     * Converts a DP value to pixels.  Useful when you're doing layout math, and need to convert DP values
     * in your layout to absolute pixel values in your Canvas.
     *
     * @param dp Quantity in DP to convert to pixels
     */
    protected final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Children take the same visibility as this view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Subclasses can use this to draw to their canvas asynchronously.
     *
     * @param c Canvas to render to
     * @param paint Paint to use for rendering
     */
    protected abstract void drawContent(Canvas c, Paint paint);

    /**
     * Renders the contents of the custom drawn content asynchronously.
     */
    protected final void renderAsync(final Runnable callback) {
        // Every call starts a new thread, so drawContent runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                        | Paint.SUBPIXEL_TEXT_FLAG);

                final Rect drawingRect = new Rect();
                getDrawingRect(drawingRect);

                // The view has no size yet, so no bitmap can be made. The flag and callback are
                // put back so the next draw retries with the same callback.
                if (drawingRect.isEmpty()) {
                    bitmapReady = true;
                    pendingCallback = callback;
                    AbstractPictureView.this.postInvalidate();
                } else {
                    // ARGB_8888 uses 4 bytes per pixel; a 400x300 view takes 480,000 bytes.
                    final Bitmap bitmap = Bitmap.createBitmap(
                            drawingRect.width(), drawingRect.height(),
                            Bitmap.Config.ARGB_8888);
                    final Canvas c = new Canvas(bitmap);

                    drawContent(c, paint);

                    // Swapped under the view's monitor, the same lock the synchronized drawContent
                    // and setData in subclasses hold. The previous bitmap's memory is left to the
                    // garbage collector, as a draw may still use it. The new bitmap is drawn as it
                    // is on the next draw.
                    synchronized (AbstractPictureView.this) {
                        cachedBitmap = bitmap;
                        bitmapReady = false;
                    }

                    if (callback != null) {
                        // Posted so the callback runs on the UI thread, after the new bitmap is in
                        // place.
                        AbstractPictureView.this.post(callback);
                    }

                    AbstractPictureView.this.postInvalidate();
                }
            }
        }).start();
    }
}
