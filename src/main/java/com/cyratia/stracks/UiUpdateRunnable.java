/*
 * Carries one UI update, chosen by mode, to run where it is posted, with t and p cast differently
 * per mode. Mode 0 shows a message through an AccountLogger's host. Mode 1 and any unlisted mode
 * display a dialog normally. Mode 2 refreshes the account views after a login check, and mode 3
 * shows a timed message. Mode 4 fills an address view from an Address, and mode 5 adds a disabled,
 * checked check box to a layout. A t or p of the wrong type for its mode throws
 * ClassCastException.
 */
package com.cyratia.stracks;

import android.location.Address;
import android.widget.CheckBox;

import app.dialog.DialogFragmentBuilder;

import java.text.SimpleDateFormat;

final class UiUpdateRunnable implements Runnable {

    public final int mode;
    final Object t, p;

    public UiUpdateRunnable(Object t, Object p, int mode) {
        this.mode = mode;
        this.t = t;
        this.p = p;
    }
    
    @Override
    public final void run() {
        String res = "";
        String[] s;
        switch (mode) {
        case 0:
            ((AccountLogger)t).host.showMessage((String)p);
            break;

        case 1:
            ((DialogFragmentBuilder)p).displayDialogNormal();
            break;
            
        case 2:
            ((sTracksConfig)((ActionTask)t).target).accountActionView.setEnabled(true);
            // An empty first entry means not logged in; otherwise p must hold at least two
            // entries, which are joined as the account name.
            s = (String[])p;
            if (s[0].equals("")) {
                ((sTracksConfig)((ActionTask)t).target).accountStatusView.setText(((sTracksConfig)((ActionTask)t).target).notLoggedInLabel);
                ((sTracksConfig)((ActionTask)t).target).accountNameView.setText("");
                ((sTracksConfig)((ActionTask)t).target).loginButton.setText(((sTracksConfig)((ActionTask)t).target).loginLabel);
                ((sTracksConfig)((ActionTask)t).target).loginButton.setTextColor(0xff008020);
                ((sTracksConfig)((ActionTask)t).target).validUntilView.setVisibility(android.view.View.INVISIBLE);
                ((sTracksConfig)((ActionTask)t).target).accountActionView.setVisibility(android.view.View.GONE);
            } else  {
                java.text.SimpleDateFormat sdf;
                // The expiry is stored in seconds; the 1000L factor makes the product a long in
                // milliseconds for comparison with currentTimeMillis.
                long validUntil = ((sTracksConfig)((ActionTask)t).target).stravaExpiresAt * 1000L;
                // Once expired, validUntilView keeps its earlier text but is still made visible
                // below.
                if (System.currentTimeMillis() > validUntil)
                    ((sTracksConfig)((ActionTask)t).target).accountStatusView.setText(((sTracksConfig)((ActionTask)t).target).loggedInAsLabel);
                else  {
                    // Uses the default locale and time zone, with two spaces between date and
                    // time.
                    sdf = new java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm");
                    ((sTracksConfig)((ActionTask)t).target).validUntilView.setText("bis  "+sdf.format(validUntil));
                }
                ((sTracksConfig)((ActionTask)t).target).accountStatusView.setText(((sTracksConfig)((ActionTask)t).target).loggedInAsLabel);
                ((sTracksConfig)((ActionTask)t).target).accountNameView.setText(s[0]+" "+s[1]);
                ((sTracksConfig)((ActionTask)t).target).loginButton.setText(((sTracksConfig)((ActionTask)t).target).logoutLabel);
                ((sTracksConfig)((ActionTask)t).target).loginButton.setTextColor(0xffa00000);
                ((sTracksConfig)((ActionTask)t).target).validUntilView.setVisibility(android.view.View.VISIBLE);
                ((sTracksConfig)((ActionTask)t).target).accountActionView.setVisibility(android.view.View.VISIBLE);
            }
            break;

        case 3:
            ((sTracksDialog)t).showTimedMessage(0L, (String)p, null);
            break;

        case 4:
            // getMaxAddressLineIndex is -1 when there are no lines, which makes n 0 and sets the
            // view to an empty text.
            int n = ((Address)p).getMaxAddressLineIndex() + 1;
            // A single line is split at commas into trimmed lines; for example, "a, b" becomes "a"
            // and "b" on two lines.
            if (n == 1)    {
                s = ((Address)p).getAddressLine(0).split(",");
                for (int i=0; i<s.length; i++)    {
                    if (i>0)   res += "\n";
                    res += s[i].trim();
                }
                ((GeocodeTask)t).addressView.setText(res);
            }
            else   {
                // Several lines are joined with newlines as given, without splitting or trimming.
                for (int i=0; i<n; i++)    {
                    if (i>0)   res += "\n";
                    res += ((Address)p).getAddressLine(i);
                }
                ((GeocodeTask)t).addressView.setText(res);
            }
            break;

        case 5:
            // The box is added disabled and checked with a leading space before its text, so it
            // only displays a status.
            CheckBox cb2 = ((ZoomStatusTask)t).dialogRef.createCheckBox();
            cb2.setText(" "+(String)p);
            cb2.setTypeface(((ZoomStatusTask)t).typeface);
            cb2.setTextSize(17);
            cb2.setEnabled(false);
            cb2.setChecked(true);
            ((ZoomStatusTask)t).layout.addView(cb2);
            break;

        default:
            ((DialogFragmentBuilder)p).displayDialogNormal();
            break;
        }
    }

}
