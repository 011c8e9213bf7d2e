/*
 * Registers itself as click, long-click and touch listener on one grid cell's view, identified by
 * row and col. Each click raises clickCount and posts a DeferredAction for 350 ms later. When the
 * count reaches 2, the owner switches to page 10 unless the display is locked. A long click stops
 * location updates and, unless the display is locked, marks the menu shown, changes the view
 * background and opens a dialog that lists pages under group headers. Item clicks go to
 * GridItemClickListener and cancelling goes to DialogCancelListener.
 */
package com.cyratia.stracks;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dialog.DialogFragmentBuilder;

/** Shows a menu of all pages on long click.
 */
public final class DevMenuTouchListener implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

    sTracksRoot owner;
    int row, col;
    View view;

    Handler handler = new Handler();
    int clickCount = 0;
    boolean menuShown = false;


    public DevMenuTouchListener(sTracksRoot owner, int row, int col, View view)   {
        this.owner = owner;
        this.row = row;
        this.col = col;
        this.view = view;

        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
    }


    @Override
    public final void onClick(View v)   {
        clickCount++;
        // A delayed action is posted on every click, so two quick clicks queue two of them.
        handler.postDelayed(new DeferredAction(2, this), 350);
        if (clickCount==2)  {
            if (!owner.displayLocked)
                owner.setPageIndex(10);
        }
    }


    @Override
    public final boolean onLongClick(View v)   {
        // Location updates stop even when the display is locked and no menu opens.
        owner.stopLocationUpdates();

        if (owner.displayLocked || owner.displayLocked)
            return true;

        menuShown = true;
        view.setBackground(owner.getDrawable(2130903203));

        // Index 0 is never read, because header codes -1 to -10 map to t[1] to t[10]; for example,
        // -10 gives "Developer".
        final String[] t = new String[] { "void", owner.firstGroupTitle, owner.secondGroupTitle, owner.thirdGroupTitle, owner.fourthGroupTitle, owner.fifthGroupTitle, owner.sixthGroupTitle, owner.seventhGroupTitle, owner.eighthGroupTitle, owner.ninthGroupTitle, "Developer"} ;
        final int[] items;

        // The developer list adds a tenth group, header -10, holding pages 61 to 74.
        if (sTracksRoot.develEdition)
            items = new int[] { -1, 2, 36, 3, 4, 5, -2, 1, 37, 27, -3, 6, 7, 8, 39, -4, 9, 10, 11, 38, 12, 14, 13, 28, -5, 22, 44, 25, 23, 24, 40, 46, 47, 48, 49, 50, 51, 52, 53, -6, 30, 31, 32, 41, 29, -7, 33, 34, 35, 42, -8, 54, 55, 56, 57, 58, 59, 60, -9, 21, 20, 26, 18, 19, 45, 15, 16, 17, 43, 0, -10, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74};
        else
            items = new int[] { -1, 2, 36, 3, 4, 5, -2, 1, 37, 27, -3, 6, 7, 8, 39, -4, 9, 10, 11, 38, 12, 14, 13, 28, -5, 22, 44, 25, 23, 24, 40, 46, 47, 48, 49, 50, 51, 52, 53, -6, 30, 31, 32, 41, 29, -7, 33, 34, 35, 42, -8, 54, 55, 56, 57, 58, 59, 60, -9, 21, 20, 26, 18, 19, 45, 15, 16, 17, 43, 0 };

        // The cell is shown one-based, so row 0 and col 2 give the title suffix "1.3".
        String title = String.format("%s  %d.%d", owner.menuTitle, row+1, col+1);
        final DialogFragmentBuilder dialog = new DialogFragmentBuilder(owner, title);
        dialog.disableTouch();

        ListView listView = new ListView(dialog.getContext());
        MenuAdapter adapter = new MenuAdapter(owner);
        
        // negative entries are group headers, the others page numbers
        for (int i=0; i<items.length; i++)   {
            int p = items[i];
            if (p<0) {
                // MenuAdapter treats the leading dot as a header marker: it styles the row bold
                // and removes the dot before display.
                adapter.items.add("."+t[-p]);
                adapter.notifyDataSetChanged();
            }
            else  {
                // Each non-negative entry indexes pageTitles directly, so each one must be below
                // its length; the largest entry is 74.
                String pt = owner.pageTitles[p];
                adapter.items.add(pt);
                adapter.notifyDataSetChanged();
            }
        }
        listView.setAdapter(adapter);

        // Receives the same items array, whose positions match the list rows one to one.
        listView.setOnItemClickListener(new GridItemClickListener(this, items, dialog));

        dialog.setCustomView(listView);
        dialog.setCancelListener(new DialogCancelListener(this, dialog, 0));
        dialog.displayDialog(true);

        return true;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the click and long-click handlers still
        // run.
        return false;
    }
}
