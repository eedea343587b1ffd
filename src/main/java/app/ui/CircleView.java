/*
 * Draws a circle in innerColor with an 8-pixel dot in outerColor at its centre, drawing nothing
 * until the view has a width and ready is true. Because laidOut is never cleared in this class,
 * the first measured size fixes the circle for the view's lifetime.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class CircleView extends View {
    public final Paint paint;
    public float fillRatio;
    public float offsetRatio;
    public int innerColor;
    public int outerColor;
    public boolean ready;
    public boolean collapsed;
    public boolean laidOut;
    public int centerX;
    public int centerY;
    public int radius;

    public CircleView(Context context) {
        super(context);
        this.paint = new Paint();
        this.ready = false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Zero width means no layout yet; ready starts false in the constructor, so nothing is
        // drawn until it is set.
        if (this.getWidth() == 0 || !this.ready) {
            return;
        }
        // The geometry is computed once, on the first draw.
        if (!this.laidOut) {
            this.centerX = this.getWidth() / 2;
            this.centerY = this.getHeight() / 2;
            // Example: a 200x300 view gives centres 100 and 150; with fillRatio 0.8 the radius is
            // 80.
            this.radius = (int) (Math.min(this.centerX, this.centerY) * this.fillRatio);
            if (!this.collapsed) {
                int offset = (int) (this.radius * this.offsetRatio);
                // When not collapsed, an offsetRatio of 0.5 gives an offset of 40, which lifts the
                // centre by 30, from 150 to 120.
                this.centerY -= offset * 0.75;
            }
            this.laidOut = true;
        }
        Paint p = this.paint;
        p.setColor(this.innerColor);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, p);
        p.setColor(this.outerColor);
        canvas.drawCircle(this.centerX, this.centerY, 8.0f, p);
    }

}
