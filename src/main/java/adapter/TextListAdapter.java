package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A list of strings for a Spinner: one TextView per item, themed
 * (themes 1 and 3 are the dark ones) and with the selected item in bold
 * in the drop-down list.
 */
public abstract class TextListAdapter extends ArrayAdapter<String> {
    int theme = 0;
    int selectedPosition = -1;

    public TextListAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setSelectedIndex(int position) {
        selectedPosition = position;
    }

    public TextView getTextView(int position, View convertView, ViewGroup parent) {
        return (TextView) super.getView(position, convertView, parent);
    }

    public TextView getDropDownTextView(int position) {
        TextView textView = (TextView) super.getDropDownView(position, null, null);
        if (theme == 1 || theme == 3) {
            textView.setBackgroundColor(0xFF222222);
            textView.setTextColor(0xFFDDDDDD);
        }
        textView.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }
}
