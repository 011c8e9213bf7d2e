/*
 * A plain view that draws a column of right-aligned y labels for a ChartView. During its own
 * onDraw, the chart clears this view, sets textSize, adds each label with its baseline y and then
 * invalidates it. This onDraw then paints the current list in white.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ChartViewVerticalLabels extends View
{
    private ArrayList<LabelEntry> labels = new ArrayList<>();
    /**
     * Set from the view width on each draw; the right edge of the text sits 6 px in from it.
     */
    int labelWidth;
    float textSize = 20;
    protected Paint paint = new Paint();
    
    public final void addLabel(String text, float y) { labels.add(new LabelEntry(text, y)); }
    
    public final void clearLabels() { labels.clear(); }
    
    public ChartViewVerticalLabels(Context context, AttributeSet attrs) { super(context, attrs); }
    
    public ChartViewVerticalLabels(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    
    @Override
    protected final void onDraw(Canvas canvas)
    {
        int height = this.getHeight();
        labelWidth = this.getWidth();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(textSize);
        for(int i = 0; i < labels.size(); i++)
        {
            LabelEntry label = labels.get(i);
            // The y values are in the chart view's coordinates and are used unchanged on this
            // view's canvas.
            canvas.drawText(label.text, labelWidth - 6, label.y, paint);
        }
    }
    
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Uses the same sizing rule as ChartView: positive layout-param sizes override the measure
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sugWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sugHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        if (width > 0) sugWidth = width;
        if (height > 0) sugHeight = height;
        setMeasuredDimension(sugWidth, sugHeight);
    }
}
