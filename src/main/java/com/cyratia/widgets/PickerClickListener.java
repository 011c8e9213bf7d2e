/*
 * Click handler for an IntegerPicker button: direction 0 adds one and any other direction
 * subtracts one, staying within minValue and maxValue.
 */
package com.cyratia.widgets;

import android.view.View;

final class PickerClickListener implements View.OnClickListener
{
    final IntegerPicker picker;
    public final int direction;
    
    @Override
    public final void onClick(View view)
    {
    	switch (direction)
    	{
    	case 0:
    	{
    		// Reads the displayed value rather than the field, so each step follows what is shown;
    		// at a bound the click does nothing.
    		int current = picker.getValue();
	        if (current < picker.maxValue)
	        {
	        	picker.setValue(current + 1);
	        	int value = picker.value;
	        }
	        return;
    	}
        default:
        {
        	int current = picker.getValue();
	        if (current > picker.minValue)
	        {
	        	picker.setValue(current - 1);
	        	int value = picker.value;
	        }
	        return;
        }
    	}
    }
    
    public PickerClickListener(IntegerPicker integerPicker, int dir)
    {
    	super();
    	direction = dir;
    	picker = integerPicker;
    }
}
