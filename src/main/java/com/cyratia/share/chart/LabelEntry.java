/*
 * Holds the text and baseline y of one label drawn by ChartViewVerticalLabels.
 */
package com.cyratia.share.chart;

final class LabelEntry
{
    String text;
    float y;
    LabelEntry(String text, float y) { this.text = text; this.y = y; }
}
