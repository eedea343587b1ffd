package app.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/*
*
*Custom Drawable which draws a circular progress with a wide stroked arc and two thin stroked circle edges.
*
 */
public final class ProgressArcDrawable extends Drawable
{

	/*
	 * Width of arc
	 */
    public float strokeWidth;

    /*
     * How far around the full circle progress has come
     */
    public double progress;

    /*
     * Initial angle at which progress to start
     */
    public float startAngle;

    /*
	 * Color of ring which shows progress till X%
	 */
    public int progressColor;

    /*
     * Default color of arc covering 100%
     */
    public int trackColor;

    /*
     * Color of the edges of circular progress ring
     */
    public int edgeColor;

    /*
     * Paint object to draw ring and edges
     */
    public Paint paint;

    /**
     * A startAngle of 0 starts the progress arc at the 3 o'clock position, since Canvas angles are
     * in degrees measured clockwise from there.
     */
    public ProgressArcDrawable()
    {
        super();
        startAngle = 0;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // First draw the progress ring
    	Rect copyBounds = copyBounds();
        float width = copyBounds.width();
        float height = copyBounds.height();
        // The smaller side minus one stroke width leaves half a stroke of room on each side, so
        // the stroke stays inside the bounds. For example, bounds of 200x100 with stroke 10 give
        // size 90, dx 55 and dy 5.
        float size = Math.min(height - strokeWidth, width - strokeWidth);
        float dx = (width - size) / 2;
        float dy = (height - size) / 2;
        RectF ringRect = new RectF(dx, dy, dx + size, dy + size);

        // The paint is created on the first draw and reused after that. The STROKE style makes
        // arcs and circles draw as outlines, not filled shapes.
        if (paint == null) 
        {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }
        // The stroke width is set again on every draw because the edge step below leaves it at 4.
        paint.setStrokeWidth(strokeWidth);

        // Always draw the full 360 color first
        paint.setColor(trackColor);
        // The full track ring is drawn first so that the progress arc paints over it.
        canvas.drawArc(ringRect, 0, 360, false, paint);

        // Draw ring upto angle denoted by variable "progress"
        paint.setColor(progressColor);

        // The round cap stays set on the shared paint for all later draws. Circles have no ends,
        // so the cap does not change them.
        paint.setStrokeCap(Paint.Cap.ROUND);
        // progress is a fraction of the full circle, where 1.0 is 360 degrees. The cast truncates
        // to whole degrees, so 0.257 becomes 92.
        canvas.drawArc(ringRect, startAngle, (int) (progress * 360), false, paint);

        // Now draw the two edge circles
        float width1 = copyBounds().width();
        float height1 = copyBounds().height();

        float size1 = Math.min(height1 - strokeWidth, width1 - strokeWidth);
        float dx1 = (width1 - size1) / 2;
        float dy1 = (height1 - size1) / 2;

        RectF rect = new RectF(dx1, dy1, dx1 + size1, dy1 + size1);
        float x = (float) rect.centerX();
        float y = (float) rect.centerY();
        float radius = (float) (rect.width() * .5f);
        
        /*
         * Draw the two edge circles one outside the ring and the other inside
         */
        float outerEdgeRadius = radius + 0.5f * strokeWidth;
        // The outer edge sits at radius plus half a stroke and the inner edge at radius minus half
        // a stroke, which are the two boundaries of the ring. For example, radius 45 with stroke
        // 10 gives 50 and 40.
        float innerEdgeRadius = outerEdgeRadius - strokeWidth;

        if (paint == null) 
        {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        // Edge circles use a fixed 4 px stroke, no matter what strokeWidth is.
        paint.setStrokeWidth(4);
        paint.setColor(edgeColor);

        canvas.drawCircle(x, y, outerEdgeRadius, paint);
        canvas.drawCircle(x, y, innerEdgeRadius, paint);
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {

    }

    @Override
    public int getOpacity()
    {
        return 0;
    }
}
