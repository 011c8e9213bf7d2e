/*
 * A row holding a label, a monospace value and minus and plus repeat buttons for picking an
 * integer. The text in valueView is what counts: PickerClickListener reads it back through
 * getValue, checks it against minValue and maxValue, and writes the new value through setValue.
 */
package com.cyratia.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntegerPicker extends LinearLayout
{
	int textSize = 17;
	TextView labelView;
	TextView valueView;
    AutoRepeatButton minusButton;
    AutoRepeatButton plusButton;
	
	private int dpToPx(float dp)
	{
		float dpi = getResources().getDisplayMetrics().densityDpi;
		// Rounds to the nearest pixel: 45 dp at 320 dpi is 45*2 + 0.5, truncated to 90 px.
		int px = (int) (dp * (dpi / 160) + 0.5);
		return px;
	}
    
	@SuppressLint("SetTextI18n")
	private void initViews(Context context)
	{
		setOrientation(HORIZONTAL);

		labelView = new TextView(context);
		labelView.setTextSize(textSize);
		labelView.setSingleLine();

		valueView = new TextView(context);
		valueView.setTypeface(Typeface.MONOSPACE);
		valueView.setTextSize(textSize);
		valueView.setSingleLine();

		plusButton = new AutoRepeatButton(context);
		plusButton.setTypeface(null, Typeface.BOLD);
		plusButton.setTextSize(24);
		plusButton.setPadding(-4, -14, 0, 0);
		plusButton.setText(" + ");
		// Direction 0 increments and 1 decrements.
		plusButton.setOnClickListener(new PickerClickListener(this, 0));

		minusButton = new AutoRepeatButton(context);
		minusButton.setTypeface(null, Typeface.BOLD);
		minusButton.setTextSize(24);
		minusButton.setPadding(-4, -14, 0, 0);
		minusButton.setText(" - ");
		minusButton.setOnClickListener(new PickerClickListener(this, 1));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams
        	(dpToPx(96), ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dpToPx(2);
        textParams.rightMargin = dpToPx(2);
        textParams.topMargin = dpToPx(2);

        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams
           	(dpToPx(60), ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams2.rightMargin = dpToPx(2);
        textParams2.topMargin = dpToPx(2);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams
            (dpToPx(45), dpToPx(45));
        buttonParams.topMargin = dpToPx(3);

		// Added in order: label, value, minus, plus, with both buttons sharing one square layout.
		addView(labelView, textParams);
		addView(valueView, textParams2);
		addView(minusButton, buttonParams);
		addView(plusButton, buttonParams);
	}

	public IntegerPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public IntegerPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	public final void setLabel(String text)
	{
		labelView.setText(text);
	}

    int minValue = 0;
    int maxValue = 99;
    /**
     * The last value passed to setValue; setUnit redraws with it.
     */
    int value = 0;
    String unit = "";
    
	/**
	 * The bounds are enforced only by the buttons, not by setValue.
	 */
	public final void setMinimumOne()
	{
		minValue = 1;
	}

	public final void setMaxValue(int max)
	{
		maxValue = max;
	}

	public final int getValue()
	{
		// Strips the unit and padding before parsing, so " 7 km" gives 7. Before any setValue the
		// text is empty, and parseInt throws NumberFormatException.
		String s = valueView.getText().toString();
		if (!unit.equals("")) s = s.replace(unit, "");
		
		s = s.trim();
		int v = Integer.parseInt(s);
		return v;
	}

	public final void setUnit(String text)
	{
		unit = text;
		setValue(value);
	}

	public final void setValue(int i)
	{
		// "%4d" pads to four characters ("   7"); with a unit, "%2d %s" gives " 7 km".
		value = i;
		if (unit.equals(""))
			valueView.setText(String.format("%4d", value));
		else valueView.setText(String.format("%2d %s", value, unit));
	}

	public final void setMinValue(int min)
	{
		minValue = min;
	}
}
