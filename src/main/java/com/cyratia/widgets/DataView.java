/*
 * Paints a data field: a small label at top left, a large value, a small unit, and an optional
 * upward arrow marker. Setters only store values, so callers must trigger the redraw themselves.
 * onDraw derives one scale factor from screen density, view size and scale, and sizes every font
 * from it. The value is laid out by its form (a decimal with a shrunk dot, a clock time with
 * raised colons, two lines split at ';', or plain text), and each form is shifted left by value
 * character widths.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class DataView extends View
{
	String description;
	String text;
	Context context;
	/**
	 * Full display width in pixels, read once at construction and compared with viewWidth to
	 * shrink fonts in narrower views.
	 */
	int screenWidth;
	
	public DataView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		new Handler();
		
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
	}
	
	public DataView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		new Handler();
		
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
	}
	
	Typeface typeface = Typeface.MONOSPACE;
	
	int color = Color.rgb(200, 200, 200);
	int textColor = Color.WHITE;
	int subTextColor = Color.WHITE;
	boolean centered = false;
	String subText;
	/**
	 * Shift of the value text in character widths, subtracted from its anchor, and used as the
	 * compass strip offset.
	 */
	double value;
	float scale = 1;
	float textScale = 1;
	boolean showMarker = false;
	
	Paint paint = new Paint();
    Rect bounds = new Rect(); 
	int viewHeight;
	int viewWidth;
	
	/** Draw the view - will be called after a call to invalidate() */
	@Override
	protected final void onDraw(Canvas canvas)
	{
	    float dpi = context.getResources().getDisplayMetrics().densityDpi;
	    // Density multiplier rounded to a whole number: 480 dpi gives 480/160 + 0.5 = 3.5,
	    // truncated to 3, and 240 dpi gives exactly 2.
	    float factor = (int) (dpi / 160f * 1 + 0.5);
		if (viewWidth < screenWidth) factor *= 0.9f;
		factor *= scale;
	    // Caps the factor by view height, so a 180 px tall view limits it to 2 and the 46-unit
	    // value font still fits.
	    if (factor > viewHeight / 90f) factor = viewHeight / 90f;
		
		int descTextSize = (int) (18f * factor);
		int textSize = (int) (46f * factor * textScale);
		int altTextSize = (int) (20f * factor);
		float dy = 0;
		
		// draw marker if requested
		if (showMarker)
		{
			float cx = viewWidth / 2;
			
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			float height = viewHeight * 0.5f;
			float lineWidth = height * 0.03f; 
			
			// The path is built around the origin as a thin stem of the given height with an arrow
			// head 9 line widths above it. It is then translated so its base sits at 85% of the
			// view height, and save/restore keeps the translation off the text drawn later.
			Path p = new Path();
			p.moveTo(-lineWidth, 0);
			p.lineTo(-lineWidth, -height);
			p.lineTo(-lineWidth * 5, -height);
			p.lineTo(0, -(height + lineWidth * 9));
			p.lineTo(lineWidth * 5, -height);
			p.lineTo(lineWidth, -height);
			p.lineTo(lineWidth, 0);
			p.close();
			canvas.save();
			canvas.translate(cx, viewHeight * 0.85f);
			canvas.drawPath(p, paint);
			canvas.restore();
		}
		
		paint.setStyle(Style.FILL);		
		paint.setAntiAlias(true);

		// draw description
		if (description != null)
		{
			paint.setTextSize(descTextSize);
			paint.setColor(color);
			paint.setTypeface(Typeface.DEFAULT);

			paint.setTextAlign(Align.LEFT);
			// Measuring a row of capital H of the same length makes the height depend only on the
			// length, not on descenders in the label.
			String sample = description.replaceAll(".", "H");
		    paint.getTextBounds(sample, 0, description.length(), bounds);
		    int h = bounds.height();
		    
		    float x = 20f;
		    // The margin is 6% of the view height, capped at 20 px; the baseline sits 1.25 margins
		    // plus one cap height down.
		    float dx0 = viewHeight * 0.06f;
		    if (dx0 > 20f) dx0 = 20f;
		    x = dx0;
            
		    canvas.drawText(description, x, dx0 * 1.25f + h, paint);
		}
		
		// draw text
		if (text != null)
		{
			float x = viewWidth * 0.67f;
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			paint.setTypeface(typeface);

			// An all-zero sample makes the measured width depend only on the length, so a
			// monospace value keeps its size whatever its digits.
			String sample = text.replaceAll(".", "0");
		    paint.getTextBounds(sample, 0, text.length(), bounds);
		    int w = bounds.width();
		    int h = bounds.height();
		    // A ';' value is drawn on two lines, so its footprint is half as wide and twice as
		    // tall.
		    if (text.indexOf(";") != -1)
		    {
		    	w /= 2;
		    	h *= 2;
		    }
		    
		    if (textScale >= 1)
		    {
			    // Only at text scale 1 or above, a value wider than 90% of the view is shrunk to
			    // fit, but never below the label size: 138 px text measuring 1000 px in a 600 px
			    // view becomes 138*0.9*600/1000 = 74 px.
			    if (w > viewWidth * 0.9f)
			    {
				    // get smaller font size that will fit
			    	textSize = (int) (textSize * 0.9 * viewWidth / w);
				    if (textSize < descTextSize) textSize = descTextSize;
				    paint.setTextSize(textSize);
				    paint.getTextBounds(sample, 0, text.length(), bounds);
				    w = bounds.width();
				    h = bounds.height();
			    }
		    }
		    float charWidth = (float) w / text.length();
		    if (viewWidth > viewHeight * 3) dy = viewHeight * 0.03f;
		    else dy = viewHeight * 0.09f;
		    // The text height is centred vertically (integer halving), then lowered by dy.
		    float y = (viewHeight + h) / 2 + dy;
		    if (!centered) 
		    {
		    	paint.setTextAlign(Align.RIGHT);
		    }
		    else 
		    {
			    x = viewWidth / 2;
			    paint.setTextAlign(Align.CENTER);
		    }
		    // Right alignment anchors at 67% of the width and centring at the middle; with value
		    // 0.5 and a 40 px char width, the text moves 20 px left.
		    float offset = (float) (x - value * charWidth);
		    
		    // Short decimals are drawn in parts with left alignment so the dot can be smaller: 0.7
		    // char widths are reserved for it, and it is drawn at 64% size, 0.57 char widths
		    // before the fractional part.
		    if (text.indexOf(".") != -1 && text.length() < 8)
		    {
		    	paint.setTextAlign(Align.LEFT);
		    	int i = text.indexOf(".");
		    	String first = text.substring(0, i);
		    	String rest = text.substring(i + 1);
		    	paint.getTextBounds(first, 0, first.length(), bounds);
		    	w = bounds.width();
		    	paint.getTextBounds(rest, 0, rest.length(), bounds);
		    	// From here h holds the width of the part after the dot.
		    	h = bounds.width();
		    	
				float dotW = charWidth * 0.7f;
				float totalW = w + h + dotW;
				// Centred groups are centred on the offset; right-aligned groups end 0.3 char
				// widths past it.
				if (centered) offset -= totalW / 2;
				else offset -= totalW - charWidth * 0.3f;
				float x2 = offset + w + dotW;
		    	
			    canvas.drawText(first, offset, y, paint);
			    canvas.drawText(rest, x2, y, paint);
			    paint.setTextSize((int) (textSize * 0.64f));
			    canvas.drawText(".", x2 - charWidth * 0.57f, y, paint);
			    paint.setTextSize(textSize);
		    }
		    else if (text.indexOf(":") != -1)
		    {
		    	// Times are drawn as digit groups with spaces where the colons go, and then the
		    	// colons are drawn separately, smaller and raised by 22% of the text height.
		    	// Non-monospace fonts get more spaces.
		    	String first;
		    	String rest;
		    	String dots;
		    	
		    	// With five characters, each half is drawn with blanks in place of the other half,
		    	// both moved a quarter char toward the colon at the anchor.
		    	if (text.length() == 5)
		    	{
		    		first = text.substring(0, 2) + "   ";
		    		rest = "   " + text.substring(3, 5);
		    		if (typeface != Typeface.MONOSPACE)
		    		{
		    			first = first + "    ";
		    			rest = "    " + rest;
		    		}
		    		
					canvas.drawText(first, offset + charWidth * 0.25f, y, paint);
					canvas.drawText(rest, offset - charWidth * 0.25f, y, paint);
			    	paint.setTextSize((int) (textSize * 0.65f));
					canvas.drawText(":", offset, y - h * 0.22f, paint);
		    	}
		    	else 
		    	{
		    		first = "";
		    		rest = "";
		    		dots = "";
		    		
		    		// With eight characters, rest holds the first and last pairs around a gap, and
		    		// dots is reused for the middle pair, which is drawn at the same anchor; nine
		    		// characters add a longer first group and a trailing space.
		    		if (text.length() == 8)
			    	{
			    		first = text.substring(0, 2);
			    		dots = "   ";
			    		if (typeface != Typeface.MONOSPACE)
			    		{
			    			dots = "       ";
			    		}
			    		rest = first + dots + text.substring(6, 8);
			    		dots = text.substring(3, 5);
			    	}
			    	
			    	if (text.length() == 9)
			    	{
			    		first = text.substring(0, 3);
			    		dots = "   ";
			    		if (typeface != Typeface.MONOSPACE)
				    	{
			    			dots = "       ";
			    		}
			    		rest = first + dots + text.substring(7, 9) + " ";
			    		dots = text.substring(4, 6);
			    	}
			    	
				    canvas.drawText(rest, offset, y, paint);
				    canvas.drawText(dots, offset, y, paint);
			    	paint.setTextSize((int) (textSize * 0.63f));
			    	if (typeface == Typeface.MONOSPACE)
			    		canvas.drawText(":   :", offset, y - h * 0.22f, paint);
			    	else
			    		canvas.drawText(":        :", offset, y - h * 0.22f, paint);
		    	}
		    	
		    	paint.setTextSize(textSize);
		    }
		    else if (text.indexOf(";") != -1)
		    {
    			// The doubled h spreads the halves 0.8h above and 0.7h below the baseline.
    			int i = text.indexOf(";");
    			String text1 = text.substring(0, i);
    			String text2 = text.substring(i + 1);
			    canvas.drawText(text1, offset, y - h * 0.8f, paint);
			    canvas.drawText(text2, offset, y + h * 0.7f, paint);
		    }
			else canvas.drawText(text, offset, y, paint);
		}
		
		// draw subText
		if (subText != null)
		{
			// A unit starting with '+' moves to the bottom right, its x estimated as 11.5 px per
			// char times factor: 4 chars at factor 2 sit 92 px from the right edge.
			boolean overview = subText.startsWith("+");
			paint.setColor(subTextColor);
			paint.setTextAlign(Align.LEFT);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextSize(altTextSize);
			int len = subText.length();
		    paint.getTextBounds(subText, 0, len, bounds);
		    int h = bounds.height();
			
			float x2 = viewWidth * 0.73f;
			float y2 = (viewHeight + h) / 2 + dy * 1.15f;
			
			if (overview)
			{
				x2 = viewWidth - len * 11.5f * factor;
				y2 = viewHeight * 0.94f;
			}
			
			canvas.drawText(subText, x2, y2, paint);
		}
		
		super.onDraw(canvas);
	}
	
	/** Measure the view and its content to determine the measured width and the measured height */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes whatever size the parent offers, ignoring the spec mode, so wrap_content fills the
		// available space.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(width, height);
	}
	
	/** This is called during layout when the size of this view has changed */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewWidth = w;
		viewHeight = h;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public final void setCentered(boolean center) { centered = center; }
	public final void setTypeface(Typeface type) { typeface = type; }
	public final void setColor(int col) { color = col; }
	public final void setDescription(String desc) { description = desc; setContentDescription(desc); }
	public final void setShowMarker(boolean show) { showMarker = show; }
	public final void setValue(double w) { value = w; }
	public final void resetScale() { scale = 1; }
	public final void setSubText(String text) { subText = text; }
	public final void setSubTextColor(int col) { subTextColor = col; }
	public final void setText(String t) { text = t; }
	public final void setTextColor(int col) { textColor = col; }
	public final void setTextScale(float scale) { textScale = scale; }

	// the data field as the pages fill it: a label (top left), a value and a unit
	public final void setLabel(String label) { setDescription(label); }
	/**
	 * Sets the displayed text, unlike setValue(double), which sets the offset.
	 */
	public final void setValue(String value) { text = value; }
	public final void setUnit(String unit) { subText = unit; }
	public final void setLabelColor(int col) { color = col; }
	public final void setFrameColor(int col) { color = col; }
	public final void setValueColor(int col) { textColor = col; }
	public final void setUnitColor(int col) { subTextColor = col; }
	public final void setValueScale(float scale) { textScale = scale; }
	// the compass strip: a marker in the middle, the strip shifted by a fraction of a character
	public final void setCompassMode(boolean compass) { showMarker = compass; }
	public final void setCompassOffset(double offset) { value = offset; }
	public final void resetDisplay() { resetScale(); value = 0; }
}
