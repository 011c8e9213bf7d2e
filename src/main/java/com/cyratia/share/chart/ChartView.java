/*
 * Base Android view for a chart. Callers add series and points through the public methods, which
 * scale each value by scaleX/scaleY and widen the shared data extrema. onDraw then lays out the
 * plot rectangle from the view size, draws the frame, grid and axis labels, and calls the
 * subclass's drawSeries for each visible series. The display extrema and plot geometry fields are
 * recomputed at the start of every onDraw, and subclasses map data to pixels with them, so
 * drawSeries depends on onDraw having set them first. Y labels can be handed to a separate
 * ChartViewVerticalLabels view instead of being drawn here.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ChartView extends View
{
    /**
     * When set, y label text goes to this separate view instead of being drawn beside the grid.
     */
    protected ChartViewVerticalLabels verticalLabels = null;
    private int viewWidth;                              // view pixel width
    private int viewHeight;                             // view pixel height
    /**
     * Label text size is 4% of this screen width, so labels scale with the screen rather than with
     * the view.
     */
    private int screenWidth;
    private Display display;
    protected float xLabelScale = 1f, yLabelScale = 1f; // label text size factors
    protected int labelColor = Color.LTGRAY;
    protected int gridColor = Color.rgb(176, 176, 176);
    protected float leftMargin;                         // left label margin in pixels
    protected float bottomPadding;                      // bottom padding in pixels
    protected float topMargin;                          // top margin in pixels
    protected float plotWidth;                          // plot width in pixels
    protected float plotHeight;                         // plot height in pixels
    protected float paddingFraction = 0.1f;             // padding as fraction of view height
    protected float leftMarginFraction = 0f;            // left margin as fraction of view height
    protected float rightMarginFraction = 0f;           // right margin as fraction of view height
    /**
     * When true, x labels sit centred between grid lines rather than on them, and one extra grid
     * line is drawn. BarChartView sets it.
     */
    protected boolean offsetLabels = false;
    protected Paint paint = new Paint();
    protected ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();
    private ArrayList<String> xLabels = new ArrayList<>();
    private ArrayList<String> yLabels = new ArrayList<>();
    /**
     * Once true, onDraw rebuilds both label lists from the extrema on every draw; nothing here
     * sets it back to false.
     */
    private boolean labelsDirty = false;
    
    /**
     * xLabelCount and xLabelStep only shape the placeholder x labels used while there is no data.
     * yDivisions is the minimum number of y steps when autoscaling, and yLabelStep is the step of
     * the placeholder y labels.
     */
    private int xLabelCount = 10;
    private int yDivisions = 8;
    private int yLabelStep = 1;
    private int xLabelStep = 1;
    
    /**
     * When false, addPoint and setHighlight leave the matching extrema alone and clearSeries keeps
     * them. For y it also disables the label-range padding.
     */
    private boolean autoScaleX = true;
    private boolean autoScaleY = true;
    
    // data extrema
    
    protected float maxY =  Integer.MIN_VALUE, minY =  Integer.MAX_VALUE;
    /**
     * These start inverted, with min above max, so the first value sets both. onDraw treats maxX <
     * minX or maxY < minY as having no data.
     */
    protected float maxX =  Integer.MIN_VALUE, minX =  Integer.MAX_VALUE;
    
    // display extrema
    
    protected float displayMaxY = 0.0f;
    /**
     * This is the range actually mapped onto the plot. It is copied from the data extrema at each
     * draw, and for y it is widened to round label steps when the labels are rebuilt.
     */
    protected float displayMinY = 0.0f;
    protected float displayMaxX = 0.0f;
    protected float displayMinX = 0.0f;
    
    /**
     * Multipliers applied to every incoming x and y before the value is stored or compared with
     * the extrema.
     */
    protected double scaleX = 1d, scaleY = 1d;
    
    // initialization
    
    private void initDisplay(final Context context)
    {
        // Called only from the constructors, so screenWidth keeps the value read at construction.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }
    
    public ChartView(Context context, AttributeSet attrs) { super(context, attrs); initDisplay(context); }
    public ChartView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initDisplay(context); }
    
    public final void setVerticalLabels(ChartViewVerticalLabels label) { verticalLabels = label; }
    /**
     * Fixes the y range at 0..maxY and turns off y autoscaling, so later points no longer move it.
     * The value is not multiplied by scaleY, unlike added points.
     */
    public final void setMaxY(double maxY) { minY = (float)0; this.maxY = (float)maxY; autoScaleY = false; }
    
    public final void addSeries(int color, int fillColor, float strokeWidth)
    {
        // Series are addressed by their position in this list. Every index-taking method calls get
        // on it directly, so an out-of-range index throws.
        series.add(new ChartSeries(this, color, fillColor, strokeWidth));
        int index = series.size() - 1;
    }
    
    public final void setSeriesVisible(int index, boolean visible) { series.get(index).visible = visible; }
    
    public final void setSeriesFillColor(int index, int color) { series.get(index).fillColor = color; }
    
    /**
     * Adds a point with colour 0, which BarChartView treats as meaning the series colour.
     */
    public final void addPointDefault(final double x, double y, int index)
    {
        addPoint(index, x, y, 0);
    }
    
    public final void addPoint(int index, double xA, double yA, int color)
    {
        // Scaling happens before the extrema check, so the extrema are in scaled units. For
        // example, with scaleX 1000 an x of 1.5 is stored and compared as 1500.
        double x = xA * scaleX;
        double y = yA * scaleY;
        if (autoScaleX)
        {
            if (x > maxX) maxX = (float)x;
            if (x < minX) minX = (float)x;
        }
        if (autoScaleY)
        {
            if (y > maxY) maxY = (float)y;
            if (y < minY) minY = (float)y;
        }
    
        // stored points keep float precision
        x = (float)x;
        y = (float)y;
        ChartSeries series2 = series.get(index);
        // Per-series extrema track y whether or not autoScaleY is on; LineChartView draws its
        // min/max lines from them.
        if (y > series2.maxY) series2.maxY = y;
        if (y < series2.minY) series2.minY = y;
        int pos = series2.points.size() - 1;
        // A point with the same x as the last one replaces that point's y instead of being
        // appended. Only the last point is checked, so a matching x earlier in the list still gets
        // a new entry.
        if (pos >= 0 && series2.points.get(pos).x == x)
            series2.points.get(pos).y = y;
        else
        {
            series2.points.add(new DataPoint(x, y, color));
            // An existing highlight is moved to each newly appended point, so it stays on the
            // latest value.
            if (series2.highlight != null)
            {
                series2.highlight.x = x; series2.highlight.y = y;
            }
        }
    }
    
    /**
     * With autoscaling on, this also resets the shared extrema and the display range. After that
     * they reflect only the points added afterwards, from any series.
     */
    public final void clearSeries(int index)
    {
        ChartSeries series2 = series.get(index);
        series2.points.clear();
        series2.maxY = Integer.MIN_VALUE; series2.minY = Integer.MAX_VALUE;
        if (autoScaleX)
        {
            maxX = Integer.MIN_VALUE; minX = Integer.MAX_VALUE;
            displayMinX = 0; displayMaxX = 0;
        }
        if (autoScaleY)
        {
            maxY = Integer.MIN_VALUE; minY = Integer.MAX_VALUE;
            displayMinY = 0; displayMaxY = 0;
        }
    }
    
    public final void clearAllSeries() { for(int i = 0; i < series.size(); i++) clearSeries(i); }
    
    public final int getPointCount(int index) { return series.get(index).points.size(); }
    
    /**
     * Like addPoint, this scales the values and widens the extrema, but it stores the point only
     * as the series highlight. LineChartView joins the line to it.
     */
    public final void setHighlight(double x, double y, int index)
    {
        x *= scaleX;
        y *= scaleY;
        if (autoScaleX)
        {
            if (x > maxX) maxX = (float)x;
            if (x < minX) minX = (float)x;
        }
        if (autoScaleY)
        {
            if (y > maxY) maxY = (float)y;
            if (y < minY) minY = (float)y;
        }
    
        series.get(index).highlight = new DataPoint(x, y);
    }
    
    public final void showMinLine(int index) { series.get(index).showMinLine = true; }
    
    public final void showMaxLine(int index) { series.get(index).showMaxLine = true; }
    
    public final void clearXLabels() { xLabels.clear(); }
    
    /**
     * A single-space entry keeps a label slot and its grid line while showing no visible text.
     */
    public final void addXLabelGap(){ xLabels.add(" "); }
    
    public final void addYLabel(String label) { yLabels.add(label); }
    
    /**
     * Also resets the y label scale to 1.
     */
    public final void setXLabelScale(float scale) { xLabelScale = scale; yLabelScale = 1.0f; }
    
    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale is.
     */
    protected static String formatLabel(String format, Object... args) { return String.format(Locale.US, format, args); }
    
    public final void setXLabelCount(int count) { xLabelCount = count; }
    
    public final void setYAxis(int divisions, int step) { yDivisions = divisions; yLabelStep = step; }
    
    public final void disableAutoScaleX() { autoScaleX = false; }
    
    public final void disableAutoScaleY() { autoScaleY = false; }
    
    public final void setScaleX(double scaleX) { this.scaleX = scaleX; }
    
    public final void setScaleY(double scaleY) { this.scaleY = scaleY; }
    
    public final void setGridColor(int color) { gridColor = color; }
    
    public final void setXLabel(String label, int idx)
    {
        // Out-of-range indices are ignored rather than extending the list.
        if (idx >= 0 && idx < xLabels.size()) xLabels.set(idx, label);
    }
    public final void enableLabelReset() { labelsDirty = true; }
    
    public final void setPaddingFraction(float paddingFraction) { this.paddingFraction = paddingFraction; }
    
    public final void useWideLeftMargin() { leftMarginFraction = 0.14f; }
    
    public final void setRightMarginFraction(float rightMarginFraction) { this.rightMarginFraction = rightMarginFraction; }
    
    public abstract void drawSeries(Canvas canvas, final int index);
    
    // drawing
    
    @Override protected final void onDraw(Canvas canvas)
    {
        float labelTextSize = screenWidth * 0.04f;
        // The display range starts equal to the data range. Only the label rebuild below widens
        // the y range; without it, the data extremes touch the plot edges.
        displayMaxX = maxX; displayMinX = minX; displayMaxY = maxY; displayMinY = minY;
        // For example, viewHeight 400, viewWidth 1000, paddingFraction 0.1 and the wide left
        // margin give leftMargin 56, bottomPadding 40, topMargin 12, plotHeight 348 and plotWidth
        // 944.
        leftMargin = leftMarginFraction * viewHeight;
        float rightMargin = rightMarginFraction * viewHeight;
        bottomPadding = paddingFraction * viewHeight;
        topMargin = bottomPadding * 0.3f;
        plotHeight = viewHeight - topMargin - bottomPadding;
        plotWidth = viewWidth - leftMargin - rightMargin;
        
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(gridColor);
        paint.setAntiAlias(true);
    
        // The plot frame is drawn in the grid colour before the labels and series.
        canvas.drawRect(leftMargin, topMargin, leftMargin + plotWidth, topMargin + plotHeight, paint);
    
        // Labels and grid lines are drawn only when both lists have entries, or when they are
        // rebuilt here.
        if ((xLabels.size() > 0 && yLabels.size() > 0) || labelsDirty)
        {
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
        
            paint.setStyle(Paint.Style.FILL);
            if (labelsDirty)
            {
                int count;
                double stepX; float stepY;
                xLabels.clear();
                yLabels.clear();
                // With no data yet, the placeholder labels are a blank first entry followed by
                // multiples of xLabelStep.
                if (maxX < minX)
                {
                    xLabels.add(" ");
                    for (int i = 1; i < xLabelCount; i++) xLabels.add(formatLabel("%d", xLabelStep * i));
                }
                else
                {
                    displayMinX = minX;
                    displayMaxX = maxX;
                    double factor = 1.0;
                    // Picks a round x step from the magnitude of maxX*100: the value is divided by
                    // ten until it is at most 10, counting the factor, then snapped to 1, 2.5 or
                    // 5. For maxX 12 this goes 1200, 120, 12, 1.2 with factor 1000, giving target
                    // 1.0 and stepX 1000. count is then 12, and 13 after the increment.
                    double target = (int)(maxX * 100.0f);
                    while (target > 10)
                    {
                        target /= 10;
                        factor *= 10;
                    }
                    if (target < 2.5) target = 1.0;
                    else
                    if (target < 5.0) target = 2.5;
                    else
                    if (target < 10.0) target = 5.0;
                    stepX = target * factor;
                    count = (int)(maxX * 1000.0f / stepX);
                    // More than 15 steps doubles the step and halves the count.
                    if (count > 15) { stepX *= 2.0f; count /= 2; }
                    count++;
            
                    xLabels.add("");
                    for (int i = 1; i < count; i++)
                    {
                        // Odd indices stay blank, so text appears on every second grid line.
                        if (i % 2 == 1) { xLabels.add(""); continue; }
                        double d = (i * stepX );
                        // Values of 100 or more are shown divided by 1000, with 0, 1 or 2 decimals
                        // depending on whether they are whole thousands, whole hundreds or
                        // neither. In the example, i 2 gives d 2000 and the label "2".
                        if (d < 100.0) xLabels.add(formatLabel("%.0f", d));
                        else
                        {
                            int l = (int)d;
                            if (l % 1000 == 0) xLabels.add(formatLabel("%.0f", d / 1000.0 ));
                            else if (l % 100 == 0) xLabels.add(formatLabel("%.1f", d / 1000.0));
                            else xLabels.add(formatLabel("%.2f", d / 1000.0));
                        }
                    }
                }
        
                // y axis
                
                if (maxY < minY) for(int i = yDivisions - 1; i >= 0; i--) yLabels.add(formatLabel("%d", yLabelStep * i));
                else
                {
                    // The y step is the data span split into yDivisions, rounded up through the
                    // ladder 1, 2, 5, 10, 20, 25, 50, 100, 200, 250, 500. For example, minY 120,
                    // maxY 730 and 8 divisions give 76.25, which rounds up to 100.
                    stepY = (float)(maxY - minY) / yDivisions;
                    int dy;
                    if      (stepY > 250) dy = 500;
                    else if (stepY > 200) dy = 250;
                    else if (stepY > 100) dy = 200;
                    else if (stepY >  50) dy = 100;
                    else if (stepY >  25) dy = 50;
                    else if (stepY >  20) dy = 25;
                    else if (stepY >  10) dy = 20;
                    else if (stepY >   5) dy = 10;
                    else if (stepY >   2) dy = 5;
                    else if (stepY >   1) dy = 2;
                    else dy = 1;
                    stepY = dy;
                    // Floors the minimum to a step multiple. When autoscaling, it drops one more
                    // step if the positive floor lies less than a quarter step below the data. In
                    // the example this gives 100, then 0 because 20 < 25.
                    displayMinY = (float)Math.floor(minY / stepY) * stepY;
                    if (autoScaleY && displayMinY > 0 && minY - displayMinY < stepY * 0.25f) displayMinY -= stepY;
                    // displayMaxY becomes the first step multiple strictly above maxY (800 in the
                    // example). One more step is added if that leaves less than a quarter step of
                    // headroom; 70 is not less, so it stays 800.
                    displayMaxY = displayMinY;
                    while (displayMaxY <= maxY) displayMaxY += stepY;
                    if (autoScaleY && displayMaxY - maxY < stepY * 0.25f) displayMaxY += stepY;
                    // This is the number of steps shown (8 here). With autoscaling it is padded up
                    // to yDivisions, adding a step below only while displayMinY stays
                    // non-negative, and otherwise adding one above.
                    count = (int)((displayMaxY - displayMinY) / stepY);
                    while (autoScaleY && count < yDivisions)
                    {
                        if (displayMinY >= stepY) { displayMinY -= stepY; count++; }
                        if (count == yDivisions) break;
                        displayMaxY += stepY;
                        count++;
                    }
                    
                    // Labels are listed top to bottom, count+1 of them (800 down to 0). Negative
                    // values become blank entries so that their grid lines still appear.
                    for (int i = count; i >= 0; i--)
                    {
                        double d = displayMinY + i * dy;
                        if (d >= 0) yLabels.add(formatLabel("%.0f", d));
                        else        yLabels.add(" ");
                    }
                }
            }
            // y labels
            
            if (yLabels.size() > 0)
            {
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(labelTextSize * yLabelScale);
                Rect textSize = new Rect();
                // The text bounds of the first label give its top, which is negative because it
                // lies above the baseline. Subtracting half of it lowers each baseline so the text
                // is centred on its grid line.
                paint.getTextBounds(yLabels.get(0), 0, yLabels.get(0).length(), textSize);
                int offset = textSize.top;
                if (verticalLabels != null) { verticalLabels.clearLabels(); verticalLabels.textSize = labelTextSize * yLabelScale; }
                float y;
                // Lines are spaced evenly by label count, not by value. For example, 9 labels over
                // 348 px are 43.5 px apart, with the first at topMargin.
                float scaley = (float) plotHeight / (yLabels.size() - 1);
                for (int i = 0; i < yLabels.size(); i++)
                {
                    String s = yLabels.get(i);
                    y = i * scaley;
                    y += topMargin;
                    float lineY = y;
                    y -= offset / 2;
                    // The separate view gets each baseline 2 px lower and is invalidated after the
                    // loop.
                    if (verticalLabels == null) { paint.setColor(labelColor); paint.setAntiAlias(true); canvas.drawText(s, leftMargin * 0.8f, y, paint); }
                    else verticalLabels.addLabel(s, y + 2);
                    paint.setColor(gridColor);
                    paint.setAntiAlias(false);
                    canvas.drawLine(leftMargin, lineY, leftMargin + plotWidth, lineY, paint);
                }
                if (verticalLabels != null) verticalLabels.invalidate();
            }
            
            // x labels
            
            if (xLabels.size() > 0)
            {
                int count = xLabels.size();
                if (offsetLabels) count++;
                float stepX = plotWidth / (count - 1);
                int offset = (offsetLabels) ? (int)(stepX / 2 + plotWidth / 200) : 0;
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(labelTextSize * xLabelScale);
                for (int i = 0; i < count; i++)
                {
                    float x = leftMargin + i * stepX;
                    paint.setColor(gridColor);
                    paint.setAntiAlias(false);
                    canvas.drawLine(x, topMargin, x, viewHeight - bottomPadding, paint);
                    // The extra offset line carries no text.
                    if (i < xLabels.size())
                    {
                        paint.setColor(labelColor);
                        paint.setAntiAlias(true);
                        // The text baseline sits in the bottom padding, 70% of the way down it.
                        canvas.drawText(xLabels.get(i), x + offset, viewHeight - bottomPadding * 0.3f, paint);
                    }
                }
            }
        }
    
        paint.setAntiAlias(true);
    
        // Series are drawn from last to first, so series 0 ends up on top; hidden series are
        // skipped.
        for(int i = series.size() - 1; i >= 0; i--) if (series.get(i).visible) drawSeries(canvas, i);
    }
    
    // Measuring
    
    @Override protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sugWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sugHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A positive width or height in the layout params overrides the measure spec. MATCH_PARENT
        // and WRAP_CONTENT are negative, so they fall back to the spec size.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        if (width > 0) sugWidth = width;
        if (height > 0) sugHeight = height;
        setMeasuredDimension(sugWidth, sugHeight);
    }
    
    // Sizing
    
    @Override protected final void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        // onDraw derives all of its geometry from these values, which are 0 until the first size
        // change.
        viewWidth = width;
        viewHeight = height;
        super.onSizeChanged(width, height, oldw, oldh);
    }
}
