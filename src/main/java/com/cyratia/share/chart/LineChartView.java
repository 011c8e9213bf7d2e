/*
 * Draws each series as a smoothed line. Points are thinned by count, mapped into the plot
 * rectangle using the display range and margins that the base class set in onDraw, and joined by
 * pairs of quadratic curves. An optional highlight extends the line, a fill can be laid under it
 * down to the plot bottom, and red lines can mark the series' minimum and maximum y.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import java.util.ArrayList;

public class LineChartView extends ChartView
{
    public LineChartView(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChartView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    
    @Override public final void drawSeries(final Canvas canvas, final int index)
    {
        ChartSeries series2 = series.get(index);
        
        int color = series2.color;
        int fillColor = series2.fillColor;
        float strokeWidth = series2.strokeWidth;
        ArrayList<DataPoint> points = series2.points;
        ArrayList<Point> screenPoints = new ArrayList<>();
        int pointCount = getPointCount(index);
        // An empty series draws nothing, not even its min/max lines.
        if (pointCount == 0) return;
        
        float x; float y; float lastX = 0; float lastY = 0;
        
        Path path = new Path();
        
        // thin out large series
        int count = points.size(); int step;
        // The sampling interval is step/2: every point below 256 points, every 2nd below 512, and
        // so on up to every 32nd at 4096 or more.
        if      (count < 256)  step = 2;
        else if (count < 512)  step = 4;
        else if (count < 1024) step = 8;
        else if (count < 2048) step = 16;
        else if (count < 4096) step = 32;
        else                   step = 64;
        
        for (int i = 0; i < pointCount; i++)
        {
            if (i%(step/2) == 0)
            {
                // Maps data to pixels with y inverted. With a display y range of 0..800,
                // plotHeight 348 and topMargin 12, a y of 400 lands at 186.
                x = (float)((plotWidth * (series.get(index).points.get(i).x - displayMinX)) / (displayMaxX - displayMinX) + leftMargin);
                y = (float)(plotHeight + topMargin - (plotHeight * (series.get(index).points.get(i).y - displayMinY)) / (displayMaxY - displayMinY));
                
                if (i == 0) path.moveTo(x, y);
                else
                {
                    // Each segment is two quadratic curves meeting at the midpoint, with control
                    // points level with the previous and current y at a quarter and three quarters
                    // of the way across in x, so the curve flattens at each sample. From (0,100)
                    // to (40,60) this gives quadTo(10,100,20,80) and then quadTo(30,60,40,60).
                    float x1 = (lastX + x) / 2f;
                    float y1 = lastY;
                    float x2 = (x1 + lastX) / 2f;
                    float y2 = (lastY + y) / 2f;
                    path.quadTo(x2, y1, x1, y2);
                    x1 = (x + x1) / 2f;
                    y1 = y;
                    path.quadTo(x1, y1, x, y);
                }
                
                screenPoints.add(new Point((int) x, (int) y));
                lastX = x;
                lastY = y;
            }
        }
        DataPoint highlight = series2.highlight;
        // The fill closes at the highlight x when there is one, and otherwise at the last sampled
        // point.
        float endX = lastX;
        if (highlight != null)
        {
            x = (float)((plotWidth * (highlight.x - displayMinX)) / (displayMaxX - displayMinX) + leftMargin);
            y = (float)(plotHeight + topMargin - (plotHeight * (highlight.y - displayMinY)) / (displayMaxY - displayMinY));
            canvas.drawLine(lastX, lastY, x, y, paint);
            // The highlight is joined to the path with a straight segment.
            path.lineTo(x, y);
            endX = x;
        }
        
        if (fillColor != 0)
        {
            // The fill is a copy of the line closed along the plot bottom back to the left margin.
            // It is painted before the stroke so the line stays on top.
            Path fillPath = new Path(path);
            fillPath.lineTo(endX, plotHeight + topMargin);
            fillPath.lineTo(leftMargin, plotHeight + topMargin);
            fillPath.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(fillPath, paint);
        }
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth );
        paint.setColor(color);
        canvas.drawPath(path, paint);
        
        // The marker is a filled dot in the series colour, ringed in light grey, with a radius of
        // half the stroke width plus 4, drawn at the last sampled point.
        if (series2.highlight != null)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(lastX, lastY, (strokeWidth / 2f + 4), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(color);
            paint.setARGB(255, 230, 230, 230);
            canvas.drawCircle(lastX, lastY, (strokeWidth / 2f + 4), paint);
        }
        
        // draw min/max lines

        float xa = leftMargin;
        float xb = leftMargin + plotWidth;
        // The series extrema are mapped with the same y transform as the points. Each line is
        // drawn only when showMinLine or showMaxLine has enabled it.
        float yLo = (float)(topMargin + plotHeight - plotHeight * (series2.minY - displayMinY) / (displayMaxY - displayMinY));
        float yHi = (float)(topMargin + plotHeight - plotHeight * (series2.maxY - displayMinY) / (displayMaxY - displayMinY));
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        if (series2.showMinLine) canvas.drawLine(xa, yLo, xb, yLo, paint);
        if (series2.showMaxLine) canvas.drawLine(xa, yHi, xb, yHi, paint);
    }
}
