/*
 * List adapter that colors each row from the config's dialogStyle, with a background only for
 * style 0, and highlights the row whose text matches the selected item.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class ColoredArrayAdapter extends ArrayAdapter
{
    final sTracksConfig config;

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView item = (TextView) super.getView(position, convertView, parent);

	    switch (config.dialogStyle)
		{
		case 0:  item.setBackgroundColor(Color.BLACK); item.setTextColor(0xffdddddd); break;
		case 2:  item.setTextColor(0xff333333); break;
		case 4:  item.setTextColor(0xff555555); break;
		default: item.setTextColor(Color.LTGRAY);
		}
		// Runs after the style colors so the highlight overrides them; every item must be a
		// NamedItem, whose text is compared with selectedItem using equals.
		if (((NamedItem) getItem(position)).text.equals(config.selectedItem))
			item.setTextColor(0xffc00000);

		return item;
	}

    ColoredArrayAdapter(sTracksInit configDialog, sTracksInit context, ArrayList items)
    {
        super(context, 2131034114, items);
        config = configDialog;
    }
}
