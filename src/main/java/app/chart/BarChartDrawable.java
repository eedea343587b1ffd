/*
 * Renders stacked usage bars for several series into a bitmap once, then copies that bitmap to the
 * canvas on each draw. draw() turns every visible series' usage stats into paths in a unit square:
 * x comes from rangeStart and rangeSize, y from getAxisMax(). Bars that share an interval boundary
 * are stacked through usageByTime. The paths are painted onto a smaller bitmap, then date labels,
 * tick bubbles, grid lines, y-axis labels or a no-usage message are added to the cache bitmap.
 * intervalType, anchorDate, rangeStart, rangeSize, barWidth and tickInterval must be set before
 * the first draw. cachedBitmap and axisMax are reused while they hold values, and every stage
 * shares the one Paint from getPaint().
 */
package app.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.GraphActivity;
import com.velnovel.android.mdm.client.common.data.BarGraphSeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageStat;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.ResourceUtil;

import font.FontFamily;
import font.FontLoader;
import app.utils.DateFormatCache;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class BarChartDrawable extends Drawable
{
    /**
     * Multipliers that getAxisMax tries in order; the first one whose product with the unit code
     * reaches the maximum becomes the axis top. Example: unit code 1024 and max 3000 give
     * 2*1024=2048, which is below 3000, then 4*1024=4096, which is at least 3000, so the loop
     * stops at 4096.
     */
    public static final int[] AXIS_STEPS = { 2, 4, 6, 8, 10, 20, 40, 60, 80, 100, 200, 400, 600, 800, 1024 };

    /**
     * Fractions of the axis maximum where grid lines and y-axis labels are drawn: half way up, and
     * at the top.
     */
    public static final float[] SCALE_FACTORS = { 0.5f, 1f };

    /**
     * Controls boundary clamping in toBoundarySeconds, the date pattern, and the hourly-specific
     * label layout; getDateFormat switches on it, so it must be non-null by then.
     */
    public IntervalTypeEnum intervalType;

    /**
     * Passed as the anchor to TimeUtils.clampDateToIntervalBoundary whenever a timestamp is
     * snapped to its interval start.
     */
    public Date anchorDate;

    /**
     * Start of the visible timeline in seconds; every x position is normalised by subtracting it
     * and dividing by rangeSize.
     */
    public double rangeStart;

    /**
     * Length of the visible timeline in seconds; labels, grid lines and axis text are drawn only
     * when it is positive, because positions divide by it.
     */
    public double rangeSize;

    public final GraphActivity activity;

    /**
     * Width of one bar slot in seconds; each bar starts 10% into the slot and spans 80% of it, so
     * neighbouring bars are separated by gaps of 20%.
     */
    public double barWidth;

    /**
     * Seconds between successive label steps; the label row is divided into ceil(rangeSize /
     * tickInterval) + 1 sections.
     */
    public double tickInterval;

    public boolean showLabels;

    public boolean showGridLines;

    /**
     * A line of axis text queued during layout, with its baseline point and alignment; it is
     * painted only after the smallest fitted text size across all labels is known.
     */
    public final class Label
    {
        public final Align align;
        public final String text;
        public final PointF position;

        public Label(String text, PointF position, Align align)
        {
            this.text = text;
            this.position = position;
            this.align = align;
        }
    }

    /**
     * Tallest stack total, in usage units, seen in the last build; zero means no bar was drawn,
     * which selects the no-usage message and suppresses grid lines and y-axis values.
     */
    public long maxTotal;

    /**
     * Spacing above and below the label text; it is counted twice in bottomAreaHeight and once on
     * each side of labelWidth.
     */
    public float chartPadding;

    public float paddingTop;

    public float paddingBottom;

    public float paddingLeft;

    public float paddingRight;

    /**
     * Minimum bar height in pixels; draw converts it into the usage floor minUsage.
     */
    public float minDataPointSize;

    /**
     * Radius of the circle drawn on the separator line under each label.
     */
    public float majorBubbleRadius;

    /**
     * Vertical space between the separator line and the label text.
     */
    public float majorTickHeight;

    /**
     * Height reserved under the bars for the label row when showLabels is set.
     */
    public float bottomAreaHeight;

    public float separatorLineWidth;

    public float yAxisTextHorizontalPadding;

    public float yAxisTextVerticalPadding;

    /**
     * Series in stacking order: an earlier series' usage is added to the stack first, so its
     * segment sits lower in each column.
     */
    public ArrayList<BarGraphSeries> series;

    public Paint paint;

    /**
     * Horizontal extent of the drawn label positions, used as the end points of the grid lines and
     * the bottom border.
     */
    public float minX;

    public float maxX;

    /**
     * Icons are loaded by resource name on first use and then kept.
     */
    public Bitmap noonIcon;

    public Bitmap moonIcon;

    /**
     * Largest stacked total found by getAxisMax; a non-zero value makes getAxisMax skip scanning
     * the series.
     */
    public long maxUsage;

    /**
     * Cached top of the y axis; zero means it has not been computed yet.
     */
    public long axisMax;

    /**
     * Usage floor for each bar, equal to minDataPointSize pixels expressed in usage units.
     */
    public long minUsage;

    public Format dateFormat;

    /**
     * For hourly charts, the formatted start of today, lowercased; otherwise empty. A label whose
     * text equals it gets the moon icon.
     */
    public String todayLabel;

    /**
     * For hourly charts, the formatted noon of today, lowercased; otherwise empty. A label whose
     * text equals it gets the noon icon.
     */
    public String middayLabel;

    public String noUsageText;

    /**
     * Maps an interval start in seconds to the running stack total at that time, so later series
     * stack on top of earlier ones.
     */
    public LinkedHashMap<Double, Long> usageByTime;

    /**
     * No-usage message view, built once and then redrawn onto each new cache bitmap.
     */
    public LinearLayout emptyView;

    /**
     * The finished chart; while it is non-null, draw only copies it, so data or bounds changes
     * appear only once it is set to null.
     */
    public Bitmap cachedBitmap;

    public Typeface typeface;

    /**
     * Reads every pixel dimension once from the activity's resources and starts with an empty
     * series list.
     */
    public BarChartDrawable(GraphActivity activity)
    {
        // init
        this.activity = activity;
        this.showGridLines = true;
        this.showLabels = true;

        // resources
        chartPadding = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_padding);
        paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_default_top_padding);
        paddingBottom = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_default_bottom_padding);
        paddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_default_left_padding);
        paddingRight = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_default_right_padding);
        minDataPointSize = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_min_data_point_size);
        majorBubbleRadius = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_major_bubble_radius);
        majorTickHeight = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_major_tick_height);
        separatorLineWidth = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_separator_line_width);
        yAxisTextHorizontalPadding = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_y_axis_text_horizontal_padding);
        yAxisTextVerticalPadding = activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_y_axis_text_vertical_padding);
        // Text band plus padding, counted twice, plus separator and tick. Example: text 12,
        // padding 4, separator 1, tick 6 gives (12+4)*2+1+6 = 39 px.
        bottomAreaHeight = (getAxisTextSize() + chartPadding) * 2 + separatorLineWidth + majorTickHeight;

        // data
        this.series = new ArrayList<>();
        // Zero in both marks the axis as not computed, so the first getAxisMax call scans the
        // series.
        maxUsage = 0L;
        axisMax = 0L;
    }

    /**
     * Start of the interval containing the date, in whole seconds.
     */
    public final double toBoundarySeconds(Date date)
    {
        // Snaps the date to the start of its intervalType period (one period, anchored at
        // anchorDate), then divides the milliseconds by 1000 in long arithmetic before widening to
        // double. Equal boundaries therefore produce equal map keys in usageByTime.
        return TimeUtils.clampDateToIntervalBoundary(date, intervalType, 1, anchorDate, PeriodBoundary.StartBoundary).getTime() / TimeUnit.SECONDS.toMillis(1L);
    }

    /**
     * One lazily created anti-aliased Paint is returned to every drawing stage, so each stage sets
     * the style, size, colour and alignment it needs before drawing.
     */
    public final Paint getPaint()
    {
        if (paint == null)
        {
            paint = new Paint((Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG));
        }

        return paint;
    }

    /**
     * Loads the regular app font once; if FontLoader returns null, it falls back to the platform
     * sans-serif-thin face.
     */
    public final Typeface getTypeface()
    {
        if (typeface == null)
        {
            typeface = FontLoader.loadTypeface(activity, FontFamily.Regular);
            if (typeface == null)
            {
                typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
            }
        }

        return typeface;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void draw(@NonNull Canvas canvas)
    {
        // With no series, nothing is drawn, not even an existing cache.
        if (series != null && series.size() > 0)
        {
            // Cache the chart
            if (cachedBitmap == null)
            {
                Rect bounds = copyBounds();
                // Zero-sized bounds leave cachedBitmap null, so the build is tried again on the
                // next draw.
                if (bounds.width() > 0 && bounds.height() > 0)
                {
                    // set parameters
                    float width = bounds.width();
                    float height = bounds.height();
                    RectF pathBounds = new RectF();
                    Bitmap cacheBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                    Canvas cacheCanvas = new Canvas(cacheBitmap);
                    // Width left for the bars after the side padding.
                    float stackWidth = width - 0 - paddingLeft - paddingRight;
                    float stackHeight = height - paddingTop - paddingBottom;

                    // first, calculate the 'path' for every category
                    // Then find the bounds of the combined paths and use that
                    // to scale all the other paths for a fixed width bar chart
                    usageByTime = new LinkedHashMap<>();
                    maxTotal = 0;
                    // Converts the pixel floor to usage units before the label area is taken off.
                    // Example: 4 px, axis max 4096, height 200 gives 4*4096/200 = 81.92, stored as
                    // 81. This call may compute the axis for the first time.
                    minUsage = (long) (minDataPointSize * getAxisMax() / stackHeight);

                    if (showLabels)
                    {
                        stackHeight -= (0 + bottomAreaHeight);
                    }

                    // Non-hourly charts take a second paddingLeft off the bar width; labelArea
                    // below is reduced by the same amount so bars and labels stay aligned.
                    if (intervalType != IntervalTypeEnum.Hourly)
                    {
                        stackWidth -= paddingLeft;
                    }


                    // Union of all series paths, used only to measure how far the bars extend in
                    // unit-square coordinates.
                    Path combinedPath = new Path();
                    for (BarGraphSeries bgSeries : series)
                    {
                        if (bgSeries.visible)
                        {
                            // A visible series rebuilds its path on each cache build; the painting
                            // loop below skips series that are not visible.
                            bgSeries.path = new Path();
                            Iterable<? extends IUsageStat> usageStats = bgSeries.getUsageStats(UsageFilterEnum.NonZeroRatedOnly);
                            for (IUsageStat usageStat : usageStats)
                            {
                                // ignore any usage that is 'under the floor'
                                if (usageStat.getTotalUsage() <= 0)
                                {
                                    continue;
                                }

                                Path barPath = new Path();
                                double ts = toBoundarySeconds(usageStat.getTimestamp()); // calculate the boundary time stamp in seconds
                                // Any positive usage is raised to minUsage so that a tiny value
                                // still shows as a bar of at least minDataPointSize pixels.
                                long usage = Math.max(usageStat.getTotalUsage(), minUsage); // make sure that if this is not a 'zero' bar, it gets a minimum height before stacking on the base

                                // the total value is the stack historic stack height + this stack height
                                final long totalValue = ((usageByTime.containsKey(ts)) ? usageByTime.get(ts) : 0L) + usage;
                                // Bar starts one tenth of the slot after the boundary.
                                final double leftPosition = ts + (barWidth * 0.1f);
                                // Horizontal coordinates are fractions of the range, 0 at
                                // rangeStart and 1 at its end.
                                final double leftNormalised = (leftPosition - rangeStart) / rangeSize;
                                // Vertical coordinate of the stack top: 0 is the axis maximum and
                                // 1 is the baseline. Example: total 2048 against axis 4096 gives
                                // 0.5.
                                final double bottomNormalised = 1 - (totalValue / (double) getAxisMax());
                                final double rightNormalised = (leftPosition + (barWidth * 0.8f) - rangeStart) / rangeSize;
                                // Half the bar width in normalised x units, used as the vertical
                                // radius of the rounded cap. Example: slot 3600 s in a range of
                                // 86400 s gives a width of 0.0333 and an offset of 0.0167.
                                final double bubbleOffsetNormalised = ((rightNormalised - leftNormalised) / 2.0d);
                                // The rectangle starts this far below the stack top, leaving room
                                // for the cap.
                                final double topNormalised = bottomNormalised + bubbleOffsetNormalised;

                                // Rectangle from below the cap down to the baseline at y = 1.
                                barPath.addRect((float) leftNormalised, (float) (topNormalised), (float) rightNormalised, 1, Direction.CW);
                                // Upper half of an oval spanning the bar width, from -180 through
                                // 180 degrees; when filled, it closes into a rounded cap whose
                                // peak is the stack top.
                                barPath.addArc((float) leftNormalised, (float) bottomNormalised, (float) rightNormalised, (float) (topNormalised + bubbleOffsetNormalised), -180.0f, 180.0f);

                                // save off the total value for the next time through the loop
                                usageByTime.put(ts, totalValue);
                                // Tracks the tallest stack for the grid lines and the empty-chart
                                // check.
                                maxTotal = Math.max(maxTotal, totalValue);

                                bgSeries.path.addPath(barPath);
                            }

                            // append this series paths to the global, combined one
                            combinedPath.addPath(bgSeries.path);
                        }
                    }

                    // calculate the scale factor needed to fill the available canvas
                    combinedPath.computeBounds(pathBounds, true);
                    if (pathBounds.height() > 1)
                    {
                        // Shrinks the drawing height by the overflow factor. Example: a path
                        // height of 1.25 with 200 px gives 160 px.
                        stackHeight /= pathBounds.height();
                    }

                    // When there is no room left, the stacks, labels and grid are skipped, but the
                    // empty cache bitmap is still stored below.
                    if (stackWidth > 0 && stackHeight > 0)
                    {
                        Paint paint = getPaint();

                        // this is the smaller canvas to draw the stacked chart on
                        // then it gets scaled up ot the full canvas size and drawn on the destination canvas
                        Bitmap chartBitmap = Bitmap.createBitmap((int) stackWidth, (int) stackHeight, Bitmap.Config.ARGB_8888);
                        Canvas usageCanvas = new Canvas(chartBitmap);
                        Paint chartPaint = getPaint();

                        // finally we draw the stacks of each series onto the bitmap
                        usageCanvas.scale(stackWidth, stackHeight);
                        chartPaint.setStyle(Paint.Style.FILL);

                        ArrayList<Path> paths = new ArrayList<>();
                        ArrayList<Integer> colours = new ArrayList<>();

                        // setup and draw the various paths and draw them in the correct order
                        for (BarGraphSeries bgSeries : series)
                        {
                            if (bgSeries.visible && bgSeries.path != null)
                            {
                                // set the color for the stack
                                int stopColor;
                                // Colour comes from the series' plan mode; any other mode paints
                                // fully transparent.
                                switch (bgSeries.getPlanModeType())
                                {
                                    case Mobile:
                                        stopColor = ContextCompat.getColor(activity, R.color.mobile_data);
                                        break;

                                    case Roaming:
                                        stopColor = ContextCompat.getColor(activity, R.color.roaming);
                                        break;

                                    case Wifi:
                                        stopColor = ContextCompat.getColor(activity, R.color.wifi);
                                        break;

                                    default:
                                        stopColor = 0x00000000;
                                }

                                colours.add(stopColor);
                                paths.add(bgSeries.path);
                            }
                        }

                        // draw in reverse order
                        Collections.reverse(paths);
                        Collections.reverse(colours);

                        for (int i = 0; i < paths.size(); i++)
                        {
                            chartPaint.setColor(colours.get(i));
                            usageCanvas.drawPath(paths.get(i), chartPaint);
                        }

                        // draw the labels and grid lines onto the cache bitmap
                        if (rangeSize > 0)
                        {
                            // Draw Labels
                            if (showLabels)
                            {
                                RectF labelRect = new RectF();
                                List<Label> labelWidths = new ArrayList<>();
                                // Width across which tick positions are spread.
                                float labelArea = width - paddingLeft - paddingRight;

                                // Extents are reset on each build and grown by every drawn label.
                                minX = Float.MAX_VALUE;
                                maxX = Float.MIN_VALUE;

                                // calculate some parameters about the space available
                                float minTextSize = Float.MAX_VALUE;
                                Paint labelPaint = getPaint();
                                labelPaint.setStrokeWidth(1);
                                labelPaint.setStyle(Style.FILL_AND_STROKE);
                                labelPaint.setTypeface(getTypeface());
                                labelPaint.setTextSize(getAxisTextSize());

                                // if this is not an hourly chart make the area thinner so there is padding on either side only
                                if (intervalType != IntervalTypeEnum.Hourly)
                                {
                                    labelArea -= paddingLeft;
                                }

                                double baseTimestamp = rangeStart;
                                Path majorTickPath = new Path();

                                // calculate the vertical positions of the different elements of the bottom area
                                float separatorLineTop = (float) (height - bottomAreaHeight) + separatorLineWidth;
                                // Bottom edge of the bar area, where tick bubbles are centred.
                                float separatorLineBottom = (float) (height - paddingBottom);
                                if (showLabels)
                                {
                                    separatorLineBottom -= (0 + bottomAreaHeight);
                                }

                                // calculate the size of the 'sections' that the timeline is divided into
                                int labelCount = (int) Math.ceil(rangeSize / tickInterval) + 1;
                                float sectionWidth = labelArea / (float) labelCount;

                                // calculate the date label bounds
                                float labelWidth = sectionWidth - (2 * chartPadding);

                                // Text band starts below the separator, the tick height and one
                                // padding; its height is the band left once padding, separator and
                                // tick are removed from bottomAreaHeight.
                                labelRect.top = separatorLineTop + majorTickHeight + chartPadding;
                                labelRect.bottom = labelRect.top + (bottomAreaHeight - (2 * chartPadding) - separatorLineWidth - majorTickHeight);

                                // draw labels and ticks, each step starts from the previous boundary time stamp
                                double tickSeconds;
                                // Each next offset is the previous snapped tick plus tickInterval,
                                // so ticks follow interval boundaries. Example: hourly slot 3600
                                // and interval 10800 from 0 give 0+1800 snapped to 0, then
                                // 10800+1800 snapped to 10800.
                                for (double offset = baseTimestamp; offset <= baseTimestamp + rangeSize; offset = tickSeconds + tickInterval)
                                {
                                    // Moves to the middle of the bar slot and then snaps back to
                                    // the start of the interval containing it, so the tick belongs
                                    // to that bar's interval.
                                    tickSeconds = offset + barWidth / 2.0;
                                    tickSeconds = toBoundarySeconds(new Date((long) (tickSeconds * TimeUnit.SECONDS.toMillis(1L))));

                                    // Show labels only if within bounds, hourly labels may pass the end of the range
                                    if (tickSeconds < baseTimestamp || (tickSeconds > baseTimestamp + rangeSize && intervalType != IntervalTypeEnum.Hourly))
                                    {
                                        continue;
                                    }

                                    Date date = new Date((long) (TimeUnit.SECONDS.toMillis(1L) * tickSeconds));
                                    String shortText = getDateFormat().format(date);

                                    if (intervalType == IntervalTypeEnum.Hourly)
                                    {
                                        // Hourly text is lowercased to match the lowercased
                                        // todayLabel and middayLabel comparisons below.
                                        shortText = shortText.toLowerCase();
                                    }

                                    // Computed on the first label only and kept for the drawable's
                                    // lifetime.
                                    if (todayLabel == null)
                                    {
                                        // Show an Icon at the start of the day when we're looking at the hourly data
                                        if (intervalType == IntervalTypeEnum.Hourly)
                                        {
                                            Date current = TimeUtils.clampDateToIntervalBoundary(new Date(), IntervalTypeEnum.Daily, 1, null, PeriodBoundary.StartBoundary);
                                            todayLabel = getDateFormat().format(current).toLowerCase();
                                        }
                                        else
                                        {
                                            todayLabel = "";
                                        }
                                    }

                                    Bitmap labelIcon = null;
                                    // A label whose text equals todayLabel is replaced by the moon
                                    // icon.
                                    if (shortText.compareTo(todayLabel) == 0)
                                    {
                                        if (moonIcon == null)
                                        {
                                            moonIcon = ResourceUtil.loadBitmapByName(activity.getApplicationContext(), "ic_graph_moon", "drawable");
                                        }

                                        labelIcon = moonIcon;
                                    }
                                    else
                                    {
                                        // Show an Icon if this is the time of day we're looking at the hourly data
                                        if (middayLabel == null)
                                        {
                                            if (intervalType == IntervalTypeEnum.Hourly)
                                            {
                                                // Lets put midday at the half way period we're in
                                                long midDayMs = TimeUtils.clampDateToIntervalBoundary(new Date(), IntervalTypeEnum.Daily, 1, null, PeriodBoundary.StartBoundary).getTime() +
                                                                (TimeUnit.DAYS.toMillis(1) / 2);
                                                Date midDay = new Date(midDayMs);
                                                middayLabel = getDateFormat().format(midDay).toLowerCase();
                                            }
                                            else
                                            {
                                                middayLabel = "";
                                            }
                                        }

                                        if (shortText.compareTo(middayLabel) == 0)
                                        {
                                            if (noonIcon == null)
                                            {
                                                noonIcon = ResourceUtil.loadBitmapByName(activity.getApplicationContext(), "ic_graph_noon", "drawable");
                                            }

                                            labelIcon = noonIcon;
                                        }
                                    }

                                    // does the label contain an icon? if so the label is the width of the image - if not we need to work out the size of the text
                                    final float iconWidth;
                                    final List<String> splitText;
                                    // Icon labels take the bitmap's width; text labels take the
                                    // width of their widest line.
                                    if (labelIcon != null)
                                    {
                                        // has icon - we need to set the icon width
                                        iconWidth = (float) labelIcon.getWidth();
                                        splitText = null;
                                    }
                                    else
                                    {
                                        // no icon - see how we gotta lay out the text

                                        // split the text into two lines, finding the first space nearest the centre of the text
                                        // find the spaces in the text
                                        ArrayList<Integer> spaces = new ArrayList<>();
                                        // Languages whose code contains "en" keep the text on one
                                        // line; others may split at a space.
                                        if (Locale.getDefault().getLanguage().contains("en"))
                                        {
                                            splitText = Collections.singletonList(shortText);
                                        }
                                        else
                                        {
                                            for (int i = 0; i < shortText.length(); i++)
                                            {
                                                if (shortText.charAt(i) == ' ')
                                                {
                                                    spaces.add(i);
                                                }
                                            }

                                            // find the space in the text that is nearest the half way point
                                            if (spaces.size() > 1)
                                            {
                                                int closestOffset = Integer.MAX_VALUE;
                                                int closestIndex = 0;
                                                final int centerIndex = (shortText.length() / 2);
                                                for (int index : spaces)
                                                {
                                                    int offsetFromCenter = index < centerIndex ? (centerIndex - index) : (index - centerIndex);
                                                    if (offsetFromCenter < closestOffset)
                                                    {
                                                        closestOffset = offsetFromCenter;
                                                        closestIndex = index;
                                                    }
                                                }

                                                String[] japaneseStrings = new String[2];
                                                japaneseStrings[0] = shortText.substring(0, closestIndex);
                                                japaneseStrings[1] = shortText.substring(closestIndex + 1, shortText.length());

                                                splitText = Arrays.asList(japaneseStrings);
                                            }
                                            else
                                            {
                                                // With zero or one space, the text splits at the
                                                // first whitespace into at most two parts; with no
                                                // space it stays whole.
                                                splitText = Arrays.asList(shortText.split("\\s", 2));
                                            }
                                        }

                                        float textWidth = 0;
                                        for (String t : splitText)
                                        {
                                            textWidth = Math.max(textWidth, labelPaint.measureText(t));
                                        }

                                        iconWidth = textWidth;
                                    }

                                    // calculate the normalised position in the timeline where to put the label
                                    final float halfIconWidth = iconWidth / 2.0f;
                                    // Example: tick 10800 s into a range of 86400 s, labelArea
                                    // 900, paddingLeft 20 gives 10800*900/86400+20 = 132.5 px.
                                    final float xPos = (float) ((tickSeconds - baseTimestamp) * labelArea / rangeSize + paddingLeft);

                                    minX = Math.min(xPos, minX);
                                    maxX = Math.max(xPos, maxX);

                                    // calculate where the major tick is
                                    Path majorTick = new Path();
                                    // Each tick is a circle centred on the bar area's bottom edge;
                                    // all ticks are collected and drawn in one pass later.
                                    majorTick.addCircle(xPos, separatorLineBottom, majorBubbleRadius, Direction.CW);
                                    majorTickPath.addPath(majorTick);

                                    // rectangle where the date label will be drawn
                                    final Align align;
                                    // Icons are centred on xPos by their own width, hourly text is
                                    // centred in a labelWidth box around xPos, and other text is
                                    // left-aligned starting at xPos.
                                    if (labelIcon != null)
                                    {
                                        align = Align.CENTER;
                                        labelRect.left = xPos - (halfIconWidth);
                                    }
                                    else if (intervalType == IntervalTypeEnum.Hourly)
                                    {
                                        align = Align.CENTER;
                                        labelRect.left = xPos - (labelWidth / 2.0f);
                                    }
                                    else
                                    {
                                        align = Align.LEFT;
                                        labelRect.left = xPos;
                                    }

                                    labelPaint.setTextAlign(align);

                                    if (labelIcon != null)
                                    {
                                        // Icon placement is based on the first text baseline and
                                        // adjusted by half the font ascent and half the icon
                                        // height, so the icon sits near the line where text would
                                        // be.
                                        float icon_y = labelRect.top + getAxisTextSize();
                                        int halfIconHeight = labelIcon.getHeight() / 2;
                                        float actualY = labelPaint.ascent() / 2 + icon_y - halfIconHeight;

                                        // Draw icon
                                        cacheCanvas.drawBitmap(labelIcon, labelRect.left, actualY, labelPaint);
                                    }
                                    else
                                    {
                                        // Draw text
                                        float txtWidth = 0;
                                        float txtEnd = labelRect.left;
                                        float txtTop = labelRect.top;
                                        float txtSize = getAxisTextSize();

                                        // Same object as labelPaint. The size set here stays on it for
                                        // later measurements in this loop, until the draw pass
                                        // resets it.
                                        Paint fitPaint = getPaint();
                                        fitPaint.setTextSize(txtSize);

                                        // get the longest part of the split text
                                        int longestSlop = 0;
                                        String longestText = "";
                                        for (String t : splitText)
                                        {
                                            if (t.length() > longestSlop)
                                            {
                                                longestText = t;
                                                longestSlop = t.length();
                                            }
                                        }

                                        //  Shrink text until it fits within width, or down to size 1
                                        do
                                        {
                                            // Text size drops one pixel at a time until the
                                            // longest part fits labelWidth or the size reaches 1.
                                            txtWidth = fitPaint.measureText(longestText);
                                            if (txtWidth > labelWidth)
                                            {
                                                txtSize--;
                                                fitPaint.setTextSize(txtSize);
                                            }
                                        } while (txtWidth > labelWidth && txtSize > 1);

                                        // set the minimum text size to be the same for all text labels
                                        minTextSize = Math.min(minTextSize, txtSize);

                                        // A label is queued when its left edge is at or right of
                                        // paddingLeft, or its right edge at or left of the right
                                        // padding edge.
                                        if (labelRect.left >= paddingLeft || (labelRect.left + labelWidth <= width - paddingRight))
                                        {
                                            // re-center the text if required
                                            if (align == Align.CENTER)
                                            {
                                                // Centre-aligned text is anchored at the middle of
                                                // its labelWidth box, which for hourly labels is
                                                // xPos.
                                                txtEnd += (labelWidth / 2.0f);
                                            }

                                            // save the text label for drawing later at the correct size when we have calculated the minimum text size for all the labels
                                            for (String t : splitText)
                                            {
                                                // Each line moves down by one text size, so the
                                                // first baseline is labelRect.top plus the text
                                                // size.
                                                txtTop += (float) getAxisTextSize();
                                                PointF p = new PointF(txtEnd, txtTop);
                                                labelWidths.add(new Label(t, p, align));
                                            }
                                        }
                                    }

                                }

                                // now that we know the minimum text size for all labels draw the text - ensures that
                                // all the labels are the same size

                                labelPaint.setColor(ContextCompat.getColor(activity, R.color.grey));
                                // Drawing at the shared minimum keeps every label the same size;
                                // if only icons were drawn, the list is empty and no text is
                                // painted.
                                labelPaint.setTextSize(minTextSize);
                                labelPaint.setStrokeWidth(0);

                                for (Label label : labelWidths)
                                {
                                    labelPaint.setTextAlign(label.align);
                                    // English text is drawn uppercase; the character count comes
                                    // from the original text, and changing case keeps it the same.
                                    String labelText = (Locale.getDefault().getLanguage().contains("en")) ?
                                            label.text.toUpperCase() : label.text;
                                    cacheCanvas.drawText(labelText, 0, label.text.length(), label.position.x, label.position.y, labelPaint);
                                }

                                // Draw ticks
                                labelPaint.setColor(ContextCompat.getColor(activity, R.color.black));
                                cacheCanvas.drawPath(majorTickPath, labelPaint);
                            }

                            // Draw Midway grid lines, based on maxTotal
                            if (showGridLines)
                            {
                                // Height of the bar area, matching the stackHeight computed before
                                // scaling.
                                float chartHeight = (float) (height - paddingTop - paddingBottom);
                                if (showLabels)
                                {
                                    chartHeight -= (0 + bottomAreaHeight);
                                }

                                // set up the paint for the grid lines
                                Paint gridPaint = getPaint();
                                gridPaint.setStrokeWidth(0);
                                gridPaint.setStyle(Style.FILL_AND_STROKE);
                                gridPaint.setTypeface(getTypeface());
                                gridPaint.setTextAlign(Align.LEFT);
                                gridPaint.setTextSize(getAxisTextSize());
                                gridPaint.setColor(ContextCompat.getColor(activity, R.color.primary_blue));
                                // Example: paddingTop 10 and chartHeight 200 put the half line at
                                // y=110 and the top line at y=10; the bottom border below is at
                                // y=210 and is drawn even when no bar exists.
                                if (maxTotal != 0)
                                {
                                    for (int i = 0; i < 2; i++)
                                    {
                                        // draw the actual grid lines
                                        float yOffset = (float) (0 + paddingTop + (1.0f - SCALE_FACTORS[i]) * chartHeight);
                                        cacheCanvas.drawLine(minX, yOffset, maxX, yOffset, gridPaint);
                                    }
                                }
                                // draw bottom border
                                cacheCanvas.drawLine(minX, (float) (0 + paddingTop + chartHeight), maxX, (float) (0 + paddingTop + chartHeight), gridPaint);
                            }
                        }

                        // draw the stacks onto the cache bitmap
                        cacheCanvas.drawBitmap(chartBitmap, (float) paddingLeft, (float) paddingTop, paint);

                        // draw the axis labels
                        if (rangeSize > 0)
                        {
                            float chartHeight = (float) (height - paddingTop - paddingBottom);
                            if (showLabels)
                            {
                                chartHeight -= (0 + bottomAreaHeight);
                            }

                            // draw the text on top of the chart
                            Paint axisLabelPaint = getPaint();
                            axisLabelPaint.setStrokeWidth(0);
                            axisLabelPaint.setStyle(Style.FILL_AND_STROKE);
                            axisLabelPaint.setTypeface(getTypeface());
                            axisLabelPaint.setTextAlign(Align.LEFT);
                            axisLabelPaint.setTextSize(getAxisTextSize());
                            if (maxTotal != 0)
                            {
                                for (int i = 0; i < 2; i++)
                                {
                                    // draw the actual text
                                    final long value = (long) (SCALE_FACTORS[i] * getAxisMax());
                                    String labelText = BinaryUnitType.byteCountToString(activity, value);
                                    float lineY = (float) (0 + paddingTop + (1.0f - SCALE_FACTORS[i]) * chartHeight);

                                    // draw background
                                    axisLabelPaint.setColor(ContextCompat.getColor(activity, R.color.background));
                                    axisLabelPaint.setAlpha(191);
                                    float textWidth = axisLabelPaint.measureText(labelText);
                                    // The box sits just above the grid line, one text size tall
                                    // plus the separator width.
                                    float y = lineY - separatorLineWidth - yAxisTextVerticalPadding - getAxisTextSize();
                                    cacheCanvas.drawRect(yAxisTextHorizontalPadding, y, yAxisTextHorizontalPadding + textWidth,
                                            (y + getAxisTextSize() + (separatorLineWidth)), axisLabelPaint);

                                    // draw text
                                    axisLabelPaint.setColor(ContextCompat.getColor(activity, R.color.grey));
                                    cacheCanvas.drawText(labelText, 0, labelText.length(), yAxisTextHorizontalPadding, lineY - separatorLineWidth - yAxisTextVerticalPadding -
                                            separatorLineWidth, axisLabelPaint);

                                }
                            }

                            // if there is no data, show a message
                            if (maxTotal == 0)
                            {
                                // The message view is drawn straight onto the bitmap rather than
                                // attached to a window, so it is measured and laid out by hand
                                // here.
                                if (emptyView == null)
                                {
                                    int measureWidth = (int) width;
                                    int measureHeight = (int) height;
                                    int viewPadding = activity.getResources().getDimensionPixelSize(R.dimen.padding_1x);

                                    TextView view = new TextView(activity);
                                    view.setVisibility(View.VISIBLE);
                                    view.setTypeface(getTypeface());
                                    if (noUsageText == null)
                                    {
                                        noUsageText = activity.getResources().getString(R.string.NoUsage);
                                    }
                                    view.setText(noUsageText);
                                    view.setWidth(measureWidth);
                                    // The text view is shortened by paddingTop and shifted up by
                                    // the same amount.
                                    view.setHeight((int) (height - (float) paddingTop));
                                    view.setY(-1 * (float) paddingTop);
                                    view.setGravity(Gravity.CENTER);
                                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAxisTextSize());
                                    view.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                                    view.setPadding(viewPadding, 0, viewPadding, 0);

                                    emptyView = new LinearLayout(activity);
                                    emptyView.addView(view);

                                    // Ensure the layout is sized and laid out
                                    emptyView.measure(measureWidth, measureHeight);
                                    emptyView.layout(0, 0, measureWidth, measureHeight);
                                }

                                emptyView.draw(cacheCanvas);
                            }
                        }

                        // recycle the no-longer-needed bitmap
                        chartBitmap.recycle();
                    }

                    // set the chart bitmap
                    cachedBitmap = cacheBitmap;
                }
            }

            // draw to the chart canvas
            if (cachedBitmap != null)
            {
                canvas.drawBitmap(cachedBitmap, 0, 0, getPaint());
            }
        }
    }

    /**
     * Picks a date pattern by interval on first use and keeps the format, so a later change of
     * intervalType does not change it.
     */
    public final Format getDateFormat()
    {
        if (dateFormat == null)
        {
            String pattern;
            switch (intervalType)
            {
                case Hourly:
                    pattern = "h";
                    break;

                case Monthly:
                    pattern = "MMMyyyy";
                    break;

               default:
                    pattern = "MMMd";
            }

            dateFormat = DateFormatCache.getDefaultFormat(pattern);
        }

        return dateFormat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAlpha(int alpha)
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setColorFilter(ColorFilter colorFilter)
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Returns the y-axis top, computed once: the largest stacked total of all visible series'
     * stats, rounded up to a step of the best-fit binary unit. Example: a largest stack of 3000
     * with a unit code of 1024 gives 4096. If the maximum exceeds 1024 units, the loop ends at
     * 1024 times the unit.
     */
    public final long getAxisMax()
    {
        if (axisMax == 0)
        {
            // A non-zero maxUsage is used as it is, and the series are not scanned.
            long max = maxUsage;

            if (max == 0)
            {
                // Total the series
                LinkedHashMap<Double, Long> usageByTime = new LinkedHashMap<>();
                for (BarGraphSeries bgSeries : series)
                {
                    if (bgSeries.visible)
                    {
                        Iterable<? extends IUsageStat> usageStats = bgSeries.getUsageStats(UsageFilterEnum.NonZeroRatedOnly);
                        for (IUsageStat usageStat : usageStats)
                        {
                            double ts = toBoundarySeconds(usageStat.getTimestamp()); // calculate the boundary time stamp in seconds
                            long value = (usageByTime.containsKey(ts) ? usageByTime.get(ts) : 0L) + usageStat.getTotalUsage();
                            max = Math.max(max, value);

                            usageByTime.put(ts, value);
                        }
                    }
                }

                maxUsage = max;
            }

            // Take the byte unit size
            long unitCode = BinaryUnitType.getBestFitUnit(max).getCode();
            // Starts at one unit, so a maximum that fits in one unit gives an axis of exactly that
            // unit.
            axisMax = unitCode;

            // Step up through the multiples of the unit until the maximum fits
            for (int i = 0; i < AXIS_STEPS.length && axisMax < max; i++)
            {
                axisMax = AXIS_STEPS[i] * unitCode;
            }
        }

        return axisMax;
    }

    /**
     * Reads the dimension from resources on every call rather than caching it.
     */
    public final int getAxisTextSize()
    {
        return activity.getResources().getDimensionPixelSize(R.dimen.bar_chart_axis_text_size);
    }
}
