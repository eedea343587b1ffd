package drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public final class ColorStripShape extends Shape {
    public final int[] mColors;
    public final float mStrokeWidth;

    public ColorStripShape(float f, int[] iArr) {
        this.mStrokeWidth = f;
        this.mColors = iArr;
    }

    /**
     * Draws one equal segment per colour along the vertical middle. For example, 4 colours across
     * 200 px give segments 0–50, 50–100, 100–150 and 150–200. An empty array draws nothing.
     */
    public final void draw(Canvas canvas, Paint paint) {
        int[] iArr = this.mColors;
        float length = 1.0f / ((float) iArr.length);
        paint.setStrokeWidth(this.mStrokeWidth);
        int i = 0;
        for (int i2 : iArr) {
            paint.setColor(i2);
            float width = ((float) i) * length;
            float f = width * ((float) getWidth());
            float height = ((float) getHeight()) / 2.0f;
            i++;
            canvas.drawLine(f, height, (length * ((float) i)) * ((float) getWidth()), ((float) getHeight()) / 2.0f, paint);
        }
    }
}
