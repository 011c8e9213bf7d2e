/*
 * Runnable posted by the map view so that status or attribution text is written on the handler's
 * thread; which constructor was used decides the target views.
 */
package com.cyratia.activity;

import android.view.View;

// set status text on UI thread
final class LabelTextUpdater implements Runnable {
    /**
     * Only 0 or 1, fixed by which constructor ran: 0 is the latitude view, 1 the longitude view
     * and image.
     */
    final int mode,color;
    final OsmRoadMapView owner;
    final String text;

    /**
     * The order with color first sets mode 0, the status text path.
     */
    public LabelTextUpdater(int color,OsmRoadMapView owner,String text) {
        this.mode=0;
        this.owner=owner;
        this.color=color;
        this.text=text;
    }

    /**
     * The order with owner first sets mode 1, the attribution text path.
     */
    public LabelTextUpdater(OsmRoadMapView owner,String text,int color) {
        this.mode=1;
        this.owner=owner;
        this.text=text;
        this.color=color;
    }

    @Override
    public final void run() {
        switch(this.mode)  {
            case 0: {
                this.owner.activity.latitudeView.setTextColor(this.color);
                this.owner.activity.latitudeView.setText(this.text);
                break;
            }default: {
                // text starting with LOGO shows the image instead
                if(this.text.startsWith("LOGO")) {
                    this.owner.activity.imageView.setVisibility(View.VISIBLE);
                    this.owner.activity.longitudeView.setVisibility(View.GONE);

                } else {
                    this.owner.activity.imageView.setVisibility(View.GONE);
                    this.owner.activity.longitudeView.setVisibility(View.VISIBLE);
                }
                // Text and color are set on the longitude view even when it has just been hidden
                // in favor of the image.
                this.owner.activity.longitudeView.setTextColor(this.color);
                this.owner.activity.longitudeView.setText(this.text);
            }
        }

    }


}
