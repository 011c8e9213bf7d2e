/*
 * Holds per-series state for ChartView: drawing colours, stroke width, visibility, min/max line
 * flags, the stored points, an optional highlight point and the series' own y extrema.
 */
package com.cyratia.share.chart;

import java.util.ArrayList;

public final class ChartSeries
{
    final ChartView owner;
    
    int color = 0xff0077cc;
    int fillColor = 0;
    float strokeWidth = 3f;
    
    boolean visible = true;
    boolean showMinLine = false, showMaxLine = false;
    ArrayList<DataPoint> points = new ArrayList<>();
    DataPoint highlight;
    double minY;
    double maxY;
    
    ChartSeries(ChartView owner, int color, int fillColor, float strokeWidth)
    {
        this.owner = owner;
        this.color = color;
        this.fillColor = fillColor;
        this.strokeWidth = strokeWidth;
        highlight = null;
        // The extrema start inverted so that the first added y sets both.
        minY = Integer.MAX_VALUE; maxY = Integer.MIN_VALUE;
    }
}
