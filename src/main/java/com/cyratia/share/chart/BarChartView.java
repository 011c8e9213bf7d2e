/*
 * Draws each series as vertical bars, one equal-width slot per point in list order, so the points'
 * x values are not used. The constructors turn on offsetLabels so that ChartView centres its x
 * labels within these same slots.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BarChartView extends ChartView
{
    public BarChartView(Context context, AttributeSet attrs) { super(context, attrs); offsetLabels = true; }
    public BarChartView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); offsetLabels = true; }
    
    @Override
    public final void drawSeries(final Canvas canvas, final int index)
    {
        ChartSeries series2 = series.get(index);
    
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(series2.strokeWidth);
        paint.setColor(series2.color);
        paint.setStyle(Paint.Style.FILL);
        int count = series2.points.size();

        // For example, plotWidth 944 with 8 points gives a step of 118, so bar 2 runs from
        // leftMargin+237 to leftMargin+353, leaving 2 px between neighbouring bars.
        float step = plotWidth / count;
        for (int i = 0; i < count; i++)
        {
            DataPoint point = series2.points.get(i);
            if (point != null)
            {
                // Bar height is the value's share of the display y range, measured up from the
                // plot bottom. A nonzero point colour overrides the series colour for that bar.
                float height = (float)(plotHeight * (point.y - displayMinY) / (displayMaxY - displayMinY));
                float left = leftMargin + i * step + 1f;
                float right = left + step - 2f;
                float bottom = plotHeight + topMargin;
                float top = bottom - height;
                if (point.color != 0)
                    paint.setColor(point.color);
                else
                    paint.setColor(series2.color);
        
                canvas.drawRect(left, top, right, bottom - 1f, paint);
            }
        }
    }
}
