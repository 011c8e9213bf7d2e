/*
 * A Spinner that also reports a selection when the same position is chosen again.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MySpinner extends Spinner
{
    public MySpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	
    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

	@Override
    public final void setSelection(int paramInt)
    {
    	// Compared before the super call, because the base spinner fires no event for an unchanged
    	// position; the listener is then called directly. It must be set, because it is used
    	// without a null check.
    	boolean equal = (paramInt == getSelectedItemPosition());
        super.setSelection(paramInt);
        if (equal)
        {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), paramInt, getSelectedItemId());
        }
    }

	@Override
    public final void setSelection(int paramInt, boolean paramBoolean)
    {
    	boolean equal = (paramInt == getSelectedItemPosition());
        super.setSelection(paramInt, paramBoolean);
        if (equal)
        {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), paramInt, getSelectedItemId());
        }
    }
    
}
