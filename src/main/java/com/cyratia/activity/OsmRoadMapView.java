/*
 * Map view that ties the base map to a way point activity. Coordinate labels write the position
 * into the activity title and return the altitude that the track loader reports for that point.
 * Each touch first stores the altitude at the overlay centre and then hands the event to the base
 * class. Status and attribution text reach the activity's views through LabelTextUpdater runnables
 * posted to its handler.
 */
package com.cyratia.activity;

import android.content.Context;
import android.view.MotionEvent;

import app.radar.GestureTouchListener;
import app.radar.MapView;

import java.io.File;
import java.util.Locale;

final class OsmRoadMapView extends MapView {

    /**
     * Gesture handling is delegated to this listener; handleTouch passes it a null view.
     */
    GestureTouchListener touchListener=new MapGestureHandler(this);
    final WayPointMapActivity activity;

    OsmRoadMapView(WayPointMapActivity activity,Context context,File cacheDir) {
        super(context,"OSM Road",cacheDir);
        this.activity=activity;
    }

    @Override
    public final String getCoordinateLabel(double latitude,double longitude) {
        String valueString="format error";
        String coordinates="format error";
        try {
            coordinates=String.format(Locale.US,"    %.5f / %.5f",latitude,longitude);
        } catch(Exception e) {}
        this.activity.titleView.setText(new StringBuilder().append(this.activity.title).append(coordinates).toString());
        double altitude=0;
        if(this.activity.trackLoader!=null)
            altitude=this.activity.trackLoader.lookup(latitude,longitude);
        // Zero or negative altitude, including the case with no track loader, gives an empty
        // label; 312.6 gives "313 m".
        if(altitude<=0) {
            valueString="";
        } else {
            try {
                valueString=String.format(Locale.US,"%.0f m",altitude);
            } catch(Exception e) {}
        }
        return valueString;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        double altitude=0;
        WayPointOverlay overlay=this.activity.waypointOverlay;
        double longitude=overlay.centerLon;
        double latitude=overlay.centerLat;
        if(this.activity.trackLoader!=null) {
            altitude=this.activity.trackLoader.lookup(latitude,longitude);
        }
        // Negative lookups are clamped to 0 before they are stored on the overlay, and the event
        // is reported as consumed whatever the base class does.
        if(altitude<0) {
            altitude=0;
        }
        this.activity.waypointOverlay.altitude=altitude;
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public final void setStatusText(String text,int color) {
        this.activity.handler.post(new LabelTextUpdater(color,this,text));
    }

    @Override
    public final void setAttributionText(String text,int color) {
        this.activity.handler.post(new LabelTextUpdater(this,text,color));
    }

    @Override
    public final void showMessage(String message) {
        WayPointMapActivity.showMessage(this.activity,message);
    }

    @Override
    public final boolean handleTouch(MotionEvent event) {
        return touchListener.onTouch(null,event);
    }
}
