/*
 * One scaled chart sample; colour 0 lets bar charts use the series colour.
 */
package com.cyratia.share.chart;

public final class DataPoint
{
    double x, y;
    int color;
    
    DataPoint(double x, double y) { this.x = x; this.y = y; color = 0; }
    DataPoint(double x, double y, int color) { this.x = x; this.y = y; this.color = color; }
}
