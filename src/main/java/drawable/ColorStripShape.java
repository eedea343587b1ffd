/*
 * A shape that draws a horizontal line through its vertical centre, split into equal segments with
 * one colour per segment in array order.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public final class ColorStripShape extends Shape {
    public final int[] mColors;
    public final float mStrokeWidth;

    public ColorStripShape(float strokeWidth, int[] colors) {
        this.mStrokeWidth = strokeWidth;
        this.mColors = colors;
    }

    public final void draw(Canvas canvas, Paint paint) {
        int[] colors = this.mColors;
        // With three colours each segment covers a third of the width: 0..w/3, w/3..2w/3 and
        // 2w/3..w. An empty array leaves the loop unentered, so nothing is drawn.
        float length = 1.0f / colors.length;
        paint.setStrokeWidth(this.mStrokeWidth);
        int i = 0;
        for (int color : colors) {
            paint.setColor(color);
            float startFraction = i * length;
            float startX = startFraction * getWidth();
            float height = getHeight() / 2.0f;
            // i is advanced before the end point is computed, so segment k ends exactly where
            // segment k+1 begins.
            i++;
            canvas.drawLine(startX, height, (length * i) * getWidth(), getHeight() / 2.0f, paint);
        }
    }
}
