/*
 * Draws a stacked bar chart of data use: one column per billing period, with one segment per
 * network type stacked upward from a baseline. drawContent builds a fresh ChartLayout from the
 * canvas clip bounds and the ChartConfig sizes, and picks a rounded scale unit from the largest
 * byte count. It then draws the bars, a 6-pixel grid (only when drawables are used), the baseline
 * with its tick marks and period labels, and two scale labels. Colours, bar drawables, label
 * formats, the Resources and the drawing helper are static fields set in the constructor and init,
 * so all instances share them and the most recently constructed view's values are the ones used.
 * Nothing is drawn until setChartData supplies data.
 */
package com.velnovel.android.mdm.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.gui.chart.ChartData;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;

import java.util.Locale;

/**
 * Draws a bar chart representing data use for the configured network types
 */
public class BarChartView extends ViewAbstractPicture
{
    /**
     * Holds the geometry for one drawContent pass. Its instance fields are recomputed on every
     * draw. Its static fields hold colours, paddings and drawables shared by every chart and by
     * the helper's drawLabel.
     */
    protected static final class ChartLayout
    {
        /**
         * Left edge of the scale labels
         * @see BarChartViewHelper#drawLabel
         */
        public static float chartLeftPadding = 5.0f;
        
        /**
         * Number of data groups the configured network types fall into 
         */
        public static int groupCount = 2;
        
        /**
         * Label and axis colours, loaded from resources in init. drawAxes and the tick/label
         * methods read them.
         */
        public static int labelColor;
        public static int labelTextColor;
        public static int labelBackgroundColor;
        public static int labelBorderColor;
        public static int axisColor;
        
        /**
         * @see BarChartViewHelper#drawLabel
         */
        public static float labelPadding = 10.0f;
        
        public static float smallPadding = 2.0f;
        
        /**
         * Offset of the date labels below the baseline
         */
        public static float labelOffset = 3.0f;
        
        /**
         * Width to draw the label border and connection lines
         * @see BarChartViewHelper#drawLabel
         */
        public static float labelStrokeWidth = 2.0f;
        /**
         * Per-network-type gradient colours, indexed in the same order as
         * NetworkTypes.NetworkType.values(), for the gradient drawing path used when
         * Startup.useDrawables is false.
         */
        public static int[] gradientStartColors;
        public static int[] gradientEndColors;
        /**
         * Per-network-type bar images for the drawable path, set in the constructor from styled
         * attributes 4 to 7, each falling back to a default colour resource.
         */
        private static Drawable[] barDrawables;
        
        /**
         * X offsets of each group
         */
        public float[] xOffsets = new float[NetworkTypes.networkTypeCount];
        
        /**
         * Width of each column of data bars 
         */
        public float columnWidth;
        /**
         * Per-network-type group spacing; with xOffsets, drawContent fills these from chartWidth
         * and groupCount.
         */
        public float spacings[] = new float[NetworkTypes.networkTypeCount];
        /**
         * Starting y position of the baseline - all the bars start at this height and draw up
         */
        public float baselineY;
        
        /**
         * Length in pixels of minor tick marks
         */
        public float minorTickLength;               
        
        /**
         * Length in pixels of major tick marks
         */
        public float majorTickLength;
        
        /**
         * Height in pixels of an area below the bars that displays the date labels
         */
        public float labelAreaHeight;
        
        /**
         * Top of the area all of the chart data is drawn into. Bars draw upwards from the baseline
         */
        public float chartTop;
        
        /**
         * The height of the area all of the chart data is drawn into. Bars draw upwards from the baseline
         */
        public float chartHeight;
        
        /**
         * The width of the area all of the chart data is drawn into.
         */
        public float chartWidth;
        
        /**
         * Left edge of the area all of the chart data is drawn into
         */
        public float chartLeft;
        
        /**
         * Total width of the bars 
         */
        public float contentWidth;
        
        /**
         * Vertical scale: adjustedChartHeight divided by scaleUnit, so a value of scaleUnit bytes
         * reaches the top of the bar area.
         */
        public float pixelsPerByte;
        /**
         * Pixel height of one full scale unit; since it is scaleUnit times pixelsPerByte, it
         * equals the adjusted chart height.
         */
        public float labelStep;
        public float labelTextSize;
        /**
         * Byte value of the top scale label; it stays 0 when the data's maximum is 0, and
         * drawScaleLabels then draws nothing.
         */
        public long scaleUnit = 0;
    }
    
    /**
     * Configuration values for the chart. Dimensions are in dp and are converted to px
     * for use in drawing.
     */
    public static final class ChartConfig 
    {
        /**
         * Length in dp of minor tick marks
         */
        public int minorTickDp;
        
        /**
         * Length in dp of major tick marks
         */
        public int majorTickDp;
        
        /**
         * Label text size, converted with dpToPx or spToPx depending on Startup.useDrawables.
         */
        public int textSizeDp;
        public Bitmap background;
        /**
         * With 0.90, a column worth exactly scaleUnit bytes leaves the top tenth of the chart area
         * empty.
         */
        public float heightRatio = 0.90f;                  // ratio of the chart height used for the bars
    
        /**
         * Height in dp of an area below the bars that displays the date labels
         */
        public int labelAreaDp;
    }
    private ChartConfig config;
    private ChartData chartData = null;
    private Context context;
    /**
     * Static, because the static drawing methods such as drawTriweekLabels need it to format
     * labels; each new instance replaces it in init.
     */
    private static Resources resources;
    /**
     * Format strings for the scale labels, one per unit, chosen by drawScaleLabels from the size
     * of scaleUnit.
     */
    private static String bytesFormat;
    private static String kbFormat;
    private static String mbFormat;
    private static String gbFormat;
    private static String labelFormat = "%s %s";
    
    /**
     * Shared by all instances; init replaces it on each construction.
     */
    private static BarChartViewHelper helper = null;
    
    public BarChartView(Context context)
    {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attribute indexes 4 to 7 of the chart styleable supply one bar drawable per network
        // type, in NetworkType order.
        final TypedArray a = context
                .obtainStyledAttributes(attrs, AppResources.StyleableIds.chart);
        Resources r = context.getResources();
        ChartLayout.barDrawables = new Drawable[] { 
            r.getDrawable(a.getResourceId(4, AppResources.ColorIds.chartNoncellular)),
            r.getDrawable(a.getResourceId(5, AppResources.ColorIds.chartCellularCountry)),
            r.getDrawable(a.getResourceId(6, AppResources.ColorIds.chartCellularOther)),
            r.getDrawable(a.getResourceId(7, android.R.color.darker_gray))
        };
        // The TypedArray must be recycled once the resource ids have been read.
        a.recycle();
        
        // init runs after the drawables are set and loads the remaining static colours, formats
        // and the default ChartConfig.
        init(context);
        
    }
        
    private void init(Context context)
    {   
        this.context = context;      
        
        // an operator specific helper replaces the default one when present
        try 
        {
            String packagePathName = BarChartViewHelper.class.getPackage().getName();
            // Reflection looks up an OperatorBarChartViewHelper class in the helper's package; if
            // it is absent or cannot be created, the exception is swallowed and the default helper
            // below is used.
            helper = (BarChartViewHelper) Class.forName(packagePathName+".OperatorBarChartViewHelper").newInstance();
        }
        catch (Exception e) {}
        if (helper == null) {
            helper = new BarChartViewHelper();
        }
        // The helper gets the display metrics inherited from ViewAbstractPicture.
        helper.setDisplayMetrics(displayMetrics);
        
        resources = context.getResources();
        
        ChartLayout.labelColor = resources.getColor(AppResources.ColorIds.chartLabel);
        ChartLayout.labelTextColor = resources.getColor(AppResources.ColorIds.chartLabelText);
        ChartLayout.labelBackgroundColor = resources.getColor(AppResources.ColorIds.chartLabelBackground);
        ChartLayout.labelBorderColor = resources.getColor(AppResources.ColorIds.chartLabelBorder);  
        ChartLayout.axisColor = resources.getColor(AppResources.ColorIds.chartAxis);
        
        gbFormat = resources.getString(AppResources.StringIds.chartGbFormat);
        mbFormat = resources.getString(AppResources.StringIds.chartMbFormat);
        kbFormat = resources.getString(AppResources.StringIds.chartKbFormat);
        bytesFormat = resources.getString(AppResources.StringIds.chartBytesFormat);
        
        // Default sizes in dp: minor ticks 5, major ticks 10, label strip 27, text 12. No
        // background bitmap is set here.
        config = new ChartConfig();
        config.minorTickDp = 5;
        config.majorTickDp = 10;
        config.labelAreaDp = 27;
        config.textSizeDp = 12;
        
        ChartLayout.gradientStartColors = new int[] {
            resources.getColor(AppResources.ColorIds.chartNoncellularStart),
            resources.getColor(AppResources.ColorIds.chartCellularCountryStart),
            resources.getColor(AppResources.ColorIds.chartCellularOtherStart)
        };        
        
        ChartLayout.gradientEndColors = new int[] {
            resources.getColor(AppResources.ColorIds.chartNoncellularEnd),
            resources.getColor(AppResources.ColorIds.chartCellularCountryEnd),
            resources.getColor(AppResources.ColorIds.chartCellularOtherEnd)
        };
    }
    
    /**
     * Replaces the data, marks the picture for redraw and invalidates the view, so the next draw
     * rebuilds the layout from scratch.
     */
    public final void setChartData(ChartData chartData)
    {
        this.chartData = chartData; 
        needsRedraw = true;
        invalidate();
    }
    
    @Override
    protected final void drawContent(Canvas canvas, Paint paint)
    {        
        if (chartData != null)
        {   
            helper.prepare();
            
            // The clip bounds define the drawing area, so both the chart width and the chart
            // height follow the area being drawn rather than any fixed size.
            Rect viewBounds = canvas.getClipBounds(); 
            
            ChartLayout layout = new ChartLayout();
            layout.minorTickLength = dpToPx(config.minorTickDp);
            layout.majorTickLength = dpToPx(config.majorTickDp);
            layout.labelAreaHeight = dpToPx(config.labelAreaDp);            
                        
            // The label strip is taken off the bottom; if nothing is left, or if there are no
            // items, layout becomes null and the whole draw is skipped.
            layout.chartHeight = viewBounds.height() - layout.labelAreaHeight;
        
            if (layout.chartHeight <= 0){
                layout = null;
            }else{
            
                //the bottom strip is for displaying the labels below the bars
            
                layout.chartTop = 0;            
                layout.baselineY = layout.chartTop + layout.chartHeight;
                layout.chartWidth = viewBounds.width();
                
                int itemCount = chartData.getCount();
                 
                if (itemCount <= 0){
                    layout = null;
                }else{
                    
                    // Two pixels are reserved and the content is centred. Example: width 302 with
                    // 30 items gives columnWidth 10, contentWidth 301 and chartLeft 0.5.
                    layout.columnWidth = (layout.chartWidth - 2) / itemCount;
                    layout.contentWidth = 1 + itemCount * layout.columnWidth;
                    layout.chartLeft = (layout.chartWidth - layout.contentWidth)/2;            
                    
                    //only part of the chart height is used for the bars
                    final float adjustedChartHeight = layout.chartHeight * config.heightRatio;
                    
                    // The scale unit is found in three steps: a power of 1024 that brings the
                    // count to 800 or less, then a power of 10 that brings the count to 10 or
                    // less, then rounding up to 2, 4, 6, 8 or 10.
                    final double maxBytes = chartData.getMaxBytes();
                    if (maxBytes == 0f){
                        layout.scaleUnit = 0;
                    }else{            
                        
                        long unitInBytes = 1;
                        double count;
                        
                        //find the power of 1024 for which the count is at most 800
                        do {
                            count = maxBytes / unitInBytes;
                            // unitInBytes is multiplied once more after the last count, so the
                            // division below steps back to the unit that produced it. Example:
                            // 3,000,000 bytes stops at unit 1048576 with count about 2.86.
                            unitInBytes *= 1024;
                        } while (count > 800);
                        
                        unitInBytes /= 1024;
                        
                        //divide the count by powers of 10 until it is at most 10
                        long unitOfByteOb = 1;
                        double countob;
                        do {
                            // The same overshoot happens here: unitOfByteOb ends ten times too
                            // large, which is why it is divided by 10 when scaleUnit is computed.
                            countob = count / unitOfByteOb;
                            unitOfByteOb *= 10;
                        } while (countob > 10);
                        
                        //round up to the nearest even #
                        final long roundedCount;
                        if (countob <= 2){
                            roundedCount = 2;
                        }else if (countob <= 4){
                            roundedCount = 4;
                        }else if (countob <= 6){
                            roundedCount = 6;
                        }else if (countob <= 8){
                            roundedCount = 8;
                        }else{
                            roundedCount = 10;
                        }
                        
                        // Example: 3,000,000 bytes gives countob 2.86, rounded up to 4, so
                        // scaleUnit is 4 × 1048576 × 1, which is 4 MB. For 500,000 bytes, count is
                        // 488.28 at unit 1024, countob is 4.88 with unitOfByteOb 1000, and it
                        // rounds to 6, so scaleUnit is 6 × 1024 × 100, which is 614,400.
                        layout.scaleUnit = roundedCount * unitInBytes * (unitOfByteOb / 10);
                    }//elseif
                    
                    layout.pixelsPerByte = adjustedChartHeight / layout.scaleUnit;
                    layout.labelStep = layout.scaleUnit * layout.pixelsPerByte;   
                    
                    layout.labelTextSize = Startup.useDrawables? 
                        dpToPx(config.textSizeDp) :
                            spToPx(config.textSizeDp);
                    
                    final int numberTransportGroups = NetworkTypes.networkTypeCount;            
                    
                    for (int i = 0; i < numberTransportGroups; i++)
                    {
                        // Each network type gets an equal share of the width (chartWidth /
                        // groupCount) and is offset by its index modulo groupCount, so the types
                        // alternate between the groups.
                        layout.spacings[i] = layout.chartWidth / ChartLayout.groupCount;
                        layout.xOffsets[i] = (i % ChartLayout.groupCount) * layout.spacings[i]; 
                    }//for
                }//elseif
            }//elseif
            
            if (layout != null){                
                
                ChartData data = chartData;
                Bitmap background = config.background;
                
                paint.setStyle(Paint.Style.FILL);
                
                float x;
                
                // For each item, the byte counts of all network types are read in enum order and
                // stacked. Columns whose total is zero are skipped.
                for (int day = 0; day < data.getCount(); day++){
                    
                    x = layout.chartLeft + day * layout.columnWidth; 
                    
                    //store the stacked total
                    long total = 0;
                    
                    long[] cellular = new long[NetworkTypes.networkTypeCount];
                    for(int n=0; n<cellular.length; n++) {
                        cellular[n] = data.getBytes(NetworkTypes.NetworkType.values()[n], day);
                        total += cellular[n];                        
                    }
                    
                    if (total <= 0 || layout.pixelsPerByte <= 0){
                        continue;
                    }
                    
                    // we want to draw up from the baseline
                    float bottom = layout.chartTop + layout.chartHeight;
                    float top;
                    float height;
                                        
                    for(int n=0; n<cellular.length; n++)
                    {
                        height = cellular[n] * layout.pixelsPerByte;
                        
                        // Bar images are built from 6-pixel rows, so each segment height is
                        // snapped to a multiple of 6. Examples: 3 becomes 6, because any nonzero
                        // height under 6 rounds up; 14.7 has remainder 2.7 and becomes 18; 12.3
                        // has remainder 0.3 and becomes 12; 0 stays 0.
                        if(Startup.useDrawables) 
                        {
                            // snap the bar height to a multiple of 6 pixels
                            // so that the stacked images line up
                            float diff = height % 6;
                            height = (height > 0 && height < 6) || (diff > 0.5) ? 
                                    height + (6 - diff) : 
                                    height - diff;
                        }
                        
                        //find the top of the bar
                        top = bottom - height;
                        if (Startup.useDrawables) {
                            ChartLayout.barDrawables[n].setBounds((int)x, (int)top, (int)(x+layout.columnWidth)-1, (int)bottom);
                            ChartLayout.barDrawables[n].draw(canvas);
                        }else {                        
                            paint.setShader(new LinearGradient(x, top, x,bottom, 
                                    ChartLayout.gradientStartColors[n], 
                                    ChartLayout.gradientEndColors[n], 
                                            Shader.TileMode.MIRROR));
                            
                            // The right edge stops one pixel short of the next column, which
                            // leaves a one-pixel gap between adjacent bars.
                            canvas.drawRect(x, top, x+layout.columnWidth-1, bottom, paint);
                        }
                        //draw from the top of this rectangle
                        bottom = top;
                    }//for
                    // The shader is cleared after each column; otherwise the last gradient would
                    // override the colours of the axis, tick and label drawing that follows.
                    paint.setShader(null);
                }//for
                
                // The grid is drawn only for the image-based bars, since its 6-pixel rows match
                // their snapped heights. Axes and scale labels come last so that they draw over
                // the bars.
                if(Startup.useDrawables) 
                    drawGrid(canvas, paint, layout, chartData);
    
                drawAxes (canvas, paint, layout, chartData);
                
                drawScaleLabels(canvas, paint, layout);
                
            }//if(layout != null)
        }//if(chartData != null)
    }
    
    /**
     * Draws horizontal lines every 6 pixels from the baseline up to chartTop, then vertical lines
     * on all count + 1 column edges, up to the highest horizontal line.
     */
    private static void drawGrid(Canvas canvas, Paint paint, ChartLayout layout, ChartData data)
    {
        paint.setColor(0xff000000);
        paint.setStrokeWidth(0.5f);
        
        float top = layout.baselineY;
        do {

            canvas.drawLine(layout.chartLeft, top, layout.chartLeft+layout.contentWidth, top, paint);
            top -= 6;

        } while (top >= layout.chartTop);

        // The loop leaves top one step above chartTop, so adding 6 brings it back to the last line
        // that was drawn.
        top += 6;
        
        float left = layout.chartLeft;
        for (int x = 0; x <= data.getCount(); x++) {
            canvas.drawLine(left, layout.baselineY, left, top, paint);
            left += layout.columnWidth;
        }
    }

    /**
     * Draws two scale labels, at the full scale unit and at half of it, measured up from the
     * baseline by labelStep. Example: a scaleUnit of 4 MB uses mbFormat with divisor 1048576 and
     * gives labels 4 and 2.
     */
    private static void drawScaleLabels(Canvas canvas, Paint paint, ChartLayout layout){
        
        //draw the scaling information: "8 GB", etc        
        
        if (layout.scaleUnit <= 0){
            return;
        }
        
        paint.setColor(0xff000000);
        paint.setTextSize(layout.labelTextSize);
        float labelCenter = layout.chartTop + layout.chartHeight;
        float label = 1.0f;
        float labelDiv = 0.5f;
        
        String formatString;
        double divBy;
        
        // The thresholds are 1024 to the power of 1, 2, 3 and 4. A unit of 1024 to the fourth
        // power or more is logged and no labels are drawn.
        if (layout.scaleUnit < 1024)//unit is Bytes
        {
            formatString = bytesFormat;
            divBy = 1;
        }
        else if (layout.scaleUnit < 1048576)//unit is KBytes
        {
            formatString = kbFormat;
            divBy = 1024;                
        }else if (layout.scaleUnit < 1073741824)//unit is MBytes
        {
             formatString = mbFormat;
             divBy = 1048576;               
        }else  if (layout.scaleUnit < 1099511627776l)//unit is GByte
        {
            formatString = gbFormat;
            divBy = 1073741824;
        }else
        {
            Log.e("BarChartView", layout.scaleUnit + " is larger than 1099511627776");
            return;
        }
        
        // Two passes with label set to 1.0 and then 0.5. The float counter only controls how many
        // times the loop runs.
        for(float start = 0f; start < 2f; start ++) {
            
            float y = labelCenter - layout.labelStep * label;
            String howMuch = String.format(formatString, (float)((layout.scaleUnit/divBy) * label));
            
            helper.drawLabel(canvas, paint, howMuch, y, layout.chartWidth);
            label -= labelDiv;
        }//for(label)
    }
     
    /**
     * Draws the baseline, the tick marks and the date labels
     */
    private static void drawAxes(Canvas canvas, Paint paint, ChartLayout layout, ChartData data){
        paint.setColor(ChartLayout.axisColor);
        canvas.drawLine(layout.chartLeft, layout.baselineY, layout.chartLeft + layout.contentWidth, layout.baselineY, paint);

        // DAY data, and MOBILE or ROAMING ranges of 1 to 24 items, use ticks every third item;
        // WEEK data uses ticks every fourth item; anything else uses ticks at week starts. The
        // label choice below uses the same conditions, so ticks and labels line up.
        if (data.granularity == NetworkTypes.Granularity.DAY || (
            (data.granularity == NetworkTypes.Granularity.MOBILE || data.granularity == NetworkTypes.Granularity.ROAMING)
            && data.rangeSize <= 24 && data.rangeSize > 0))
        {
            drawEveryThirdTick(canvas, paint, layout, data);
        }
        else if (data.granularity == NetworkTypes.Granularity.WEEK)
        {
            drawWeekTicks(canvas, paint, layout, data);
        }
        else
        {
            drawDayTicks(canvas, paint, layout, data);
        }//elseif
        
        paint.setTextSize(layout.labelTextSize);
        paint.setColor(ChartLayout.labelColor);
        
        if (data.granularity == NetworkTypes.Granularity.DAY || (
            (data.granularity == NetworkTypes.Granularity.MOBILE || data.granularity == NetworkTypes.Granularity.ROAMING)
            && data.rangeSize <= 24 && data.rangeSize > 0))
        {
            drawTriweekLabels(canvas, paint, layout, data);
        }
        else if (data.granularity == NetworkTypes.Granularity.WEEK)
        {
            drawWeekLabels(canvas, paint, layout, data);
        }
        else
        {
            //smaller labels for the compact format and for French
            if (DataFormatter.isCompactFormat() || Locale.getDefault().getLanguage().equals("fr"))
            {
                // Compact formatting and French labels are drawn 4 pixels smaller, to fit the
                // tighter day and sparse layouts.
                paint.setTextSize(layout.labelTextSize - 4);
            }
            
            // Non-MONTH ranges of 1 to 192 items get a label at every inner column edge; MONTH
            // data and longer ranges use the sparse weekly labels.
            if (data.granularity != NetworkTypes.Granularity.MONTH && data.rangeSize <= 192 && data.rangeSize > 0)
            {
                drawDayLabels(canvas, paint, layout, data);
            }
            else
            {
                drawSparseLabels(canvas, paint, layout, data);
            }
        }//elseif
    }
    
    private static void drawDayLabels(Canvas canvas, Paint paint, ChartLayout layout, ChartData data){
        
        final float barWidth = layout.columnWidth;
        // Labels are placed in the strip below the baseline. With text size 12 and labelOffset 3,
        // ytop is baseline + 15 and the text baseline is baseline + 22.5.
        final float ytop = layout.baselineY + layout.labelTextSize + ChartLayout.labelOffset;
        final float ycenter = ytop + (layout.labelTextSize + ChartLayout.labelOffset) / 2;        
        //omit labels for first and last entries
        for (int i=1;i<=data.getCount()-1;i++){
            BillingPeriod d = data.getPeriod(i);
            float x = layout.chartLeft + (i * barWidth);
            drawCenteredText(canvas, paint, d.getLabel(), x, ycenter);
        }//for
    }
    
    
    private static void drawWeekLabels(Canvas canvas, Paint paint, ChartLayout layout, ChartData data){
        
        final float barWidth = layout.columnWidth;
        final int count = data.getCount();
        
        final float ytop = layout.baselineY + layout.labelTextSize + ChartLayout.labelOffset;
        final float ycenter = ytop + (layout.labelTextSize + ChartLayout.labelOffset) / 2;
        
        // Labels every fourth item, starting at 4, centred on that item's left edge, to match the
        // major ticks of drawWeekTicks.
        for (int i=4;i<count;i++){
            
            if ((i%4) == 0 ){
                float x = layout.chartLeft + (i * layout.columnWidth);
                BillingPeriod d = data.getPeriod(i);
                drawCenteredText(canvas, paint, d.getLabel(), x, ycenter);
            }
            
        }
        
    }//drawWeekLabels(canvas)

    /**
     * Draws count + 1 ticks on the column edges. A tick is major where the period's day of week
     * equals the first day of the week of the start period.
     */
    private static void drawDayTicks(Canvas canvas, Paint paint, ChartLayout layout, ChartData data)
    {        
        int startDayOfWeek = data.startPeriod.getFirstDayOfWeek();
        
        final int count = data.getCount();
         
        //index of the last major tick
        int wayMarkerIdx = 0;
        
        for (int i = 0; i <= count; i++)
        {
        	float start = layout.chartLeft + (i * layout.columnWidth);
        	float stop = layout.baselineY;
        	
        	
        	if(i == count) {
        		
        		// The closing edge has no period of its own, so it gets a major tick only when the
        		// last major tick was exactly 7 items earlier. Example: count 14 with a major tick
        		// at 7 gives a major tick at 14.
        		if(wayMarkerIdx == i - 7) {
        			stop += layout.majorTickLength;
        		} else {
        			stop += layout.minorTickLength;
        		}
        		
        	} else {
        	 	int d = data.getPeriod(i).getDayOfWeek();
        		if(d == startDayOfWeek) {
        		
        			stop += layout.majorTickLength;
        			wayMarkerIdx = i;
        			
        		} else {
        			
        			stop += layout.minorTickLength;
        		}//elseif
        	}//elseif
        	
        	canvas.drawLine(start, layout.baselineY, start, stop, paint);
            
        }
    }

    
    /**
     * Draws count + 1 ticks on the column edges, with a major tick at every multiple of 4,
     * starting at edge 0.
     */
    private static void drawWeekTicks(Canvas canvas, Paint paint, ChartLayout layout, ChartData data)
    {
    	
        for (int i = 0; i <= data.getCount(); i++)
        {
        	final float start = layout.chartLeft + (i * layout.columnWidth);
        	final float stop;
        	if((i % 4) == 0) {
        		stop = layout.baselineY + layout.majorTickLength;
        	} else {
        		stop = layout.baselineY + layout.minorTickLength;
        	}//elseif
        	canvas.drawLine(start, layout.baselineY, start, stop, paint);   	
            
        }
        
    }
    
    
    /**
     * Works like drawWeekTicks but with major ticks at multiples of 3, matching the labels of
     * drawTriweekLabels.
     */
    private static void drawEveryThirdTick(Canvas canvas, Paint paint, ChartLayout layout, ChartData data)
    {
        //choose every third entry to draw a major tick mark for
    	
        for (int i = 0; i <= data.getCount(); i++)
        {
        	final float start = layout.chartLeft + (i * layout.columnWidth);
        	final float stop;
        	if((i % 3) == 0) {
        		stop = layout.baselineY + layout.majorTickLength;
        	} else {
        		stop = layout.baselineY + layout.minorTickLength;
        	}//elseif
        	canvas.drawLine(start, layout.baselineY, start, stop, paint);  	
            
        }
        
    }

    private static void drawTriweekLabels(Canvas canvas, Paint paint, ChartLayout layout, ChartData data)
    {        
        final float interval = layout.columnWidth;      
        
        final int count = data.getCount();
        
        final float ytop = layout.baselineY + layout.labelTextSize + ChartLayout.labelOffset;
        final float ycenter = ytop + (layout.labelTextSize + ChartLayout.labelOffset) / 2;
        
        for (int i = 3; i<count; i++){
            
            if ((i%3)==0){
                float x = layout.chartLeft + (i*layout.columnWidth);
                BillingPeriod d = data.getPeriod(i);
                // Unlike the other label methods, this one uses formatLabel with the static
                // resources, which init sets.
                drawCenteredText(canvas, paint, d.formatLabel(resources), x, ycenter);                
            }//if            
        }//for
        
    }
    
    private static void drawSparseLabels(Canvas canvas, Paint paint, ChartLayout layout, ChartData data)
    {   
        //don't draw a label for every week on the chart

        final int count = data.getCount();
    	final int labelStep;
    	final int firstLabelIdx;
    	
        // Long ranges spread the labels out. Example: count 90 gives labelStep 7 × 3 = 21 and a
        // first index of 6, and labelling stops after index 84. Ranges under 30 items use a step
        // of 7 and start at index 2.
        if (count >= 30){
            labelStep =  7*(count/30);
            firstLabelIdx = count/15;
        }else{
        	labelStep = 7;
            firstLabelIdx = 2;
        }//elseif
    	
        final float interval = layout.columnWidth;
        int itemIdx = firstLabelIdx;
        final int startDayOfWeek = data.startPeriod.getFirstDayOfWeek();
        
        final float ytop = layout.baselineY + layout.labelTextSize + ChartLayout.labelOffset;
        final float ycenter = ytop + (layout.labelTextSize + ChartLayout.labelOffset) / 2;
        
        
        // The loop scans forward one item at a time until it finds a period that starts a week,
        // labels it, and then jumps ahead by labelStep, so every label falls on a week start.
        while (itemIdx <= count - firstLabelIdx){
            
            if (data.getPeriod(itemIdx).getDayOfWeek() == startDayOfWeek){
            
                BillingPeriod d = data.getPeriod(itemIdx);
                float x = layout.chartLeft + itemIdx*layout.columnWidth;            
                drawCenteredText(canvas, paint, d.getLabel(), x, ycenter);                
                //move on by the label step
                itemIdx = itemIdx + labelStep;                
            }else{
                
                itemIdx++;
            }//if
        }//while
    }

    /**
     * Draws the text horizontally centered on x
     */
    private static void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y)
    {   
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Half of the measured text width is subtracted, so the text is centred on x; y is used as
        // the text baseline unchanged.
        canvas.drawText(text, x - bounds.width() / 2.0f, y, paint);
    }
}//BarChartView
