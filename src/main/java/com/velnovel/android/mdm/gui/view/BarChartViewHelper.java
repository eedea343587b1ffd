package com.velnovel.android.mdm.gui.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Drawing helper for BarChartView. An OperatorBarChartViewHelper subclass in
 * this package is used instead when present.
 */
public class BarChartViewHelper 
{
    protected DisplayMetrics displayMetrics;
    /**
     * Static, and replaced by every constructor: dashes of 1 px on and 1 px off.
     */
    protected static DashPathEffect dashEffect;
    
    public BarChartViewHelper() 
    {
        dashEffect = new DashPathEffect(new float[] { 1f, 1f }, 1f);
    }
    
    public final void setDisplayMetrics(DisplayMetrics dm) 
    {
        displayMetrics = dm;
    }
    
    /**
     * Static methods are not overridden. A subclass method with this name only hides this one for
     * calls made through the BarChartViewHelper type.
     */
    public static void prepare() {
        // called before chart data is calculated or drawn
    } 
    
    protected static void drawLabel(Canvas canvas, Paint paint, String text, float y, float width)
    {   
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        
        float textWidth = bounds.width();
        float textHeight = bounds.height();
                
        float txtLeft = BarChartView.ChartLayout.chartLeftPadding;            
        // Right edge of the box: padding, text width, padding.
        float txtRight = BarChartView.ChartLayout.chartLeftPadding + BarChartView.ChartLayout.labelPadding + textWidth + BarChartView.ChartLayout.labelPadding;
        
        float txtTop = y - textHeight / 2.0f - BarChartView.ChartLayout.labelPadding;
        float txtBottom = y + textHeight / 2.0f + BarChartView.ChartLayout.labelPadding;
                
        paint.setStrokeWidth(BarChartView.ChartLayout.labelStrokeWidth);
        paint.setColor(BarChartView.ChartLayout.labelBorderColor);
        paint.setStyle(Paint.Style.FILL);    
        
        //draw dashed lines from the start of the chart till the text left, and from the text right to width.
        paint.setPathEffect(dashEffect);
        // Dashed lines run from the box to x = 0 and from the box to the chart width.
        canvas.drawLine(txtLeft, y, 0, y, paint);
        canvas.drawLine(txtRight, y, width, y, paint);
        paint.setPathEffect(null);

        
        paint.setColor(BarChartView.ChartLayout.labelBorderColor);        
        paint.setStyle(Paint.Style.STROKE);
        
        //draw border
        canvas.drawRect(txtLeft, txtTop, txtRight, txtBottom, paint);
        // The fill goes over the same rectangle as the stroke, so it covers the inner half of the
        // border line.
        paint.setColor(BarChartView.ChartLayout.labelBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        //paint inside region
        canvas.drawRect(txtLeft, txtTop, txtRight, txtBottom, paint);
        
        //draw text
        paint.setAlpha(255);
        paint.setStrokeWidth(1);
        
        paint.setColor(BarChartView.ChartLayout.labelTextColor);
        // Places the baseline half a text height below y, roughly centering the text on the line.
        canvas.drawText(text, BarChartView.ChartLayout.chartLeftPadding+BarChartView.ChartLayout.labelPadding, textHeight/2+y, paint);
    }//protected static void drawLabel(canvas, paint, text, y, width)
}
