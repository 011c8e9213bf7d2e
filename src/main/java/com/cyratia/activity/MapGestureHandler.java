/*
 * Maps touch gestures onto the map view. A single tap resets the rotation, and a double tap starts
 * a delayed ExportTask carrying the tap coordinates. A two-finger gesture rotates and scales the
 * map live, then settles on a whole zoom level when it ends. onRotateStart records the baseline
 * that onRotate and onGestureEnd measure from, so it must come first.
 */
package com.cyratia.activity;

import app.radar.GestureTouchListener;

final class MapGestureHandler extends GestureTouchListener
{
	final OsmRoadMapView host;
	
    int baseZoom = -1; //  zoom factor to be changed while handling gestures
    double startSpan;
    float scale = 1;
    
    double startAngle;
    double startRotation;
    double lastAngle;
    
	MapGestureHandler(OsmRoadMapView trackView) 
	{
		this.host = trackView;
	}

	@Override
	public void onSingleTap(int x, int y) 
	{
		this.host.activity.mapView.animateRotation(0);
	}
	
	@Override
	public void onDoubleTap(int x, int y) 
	{
		new ExportTask(x, y, 2, this).start();
	}
	
	@Override
	public void onRotateStart(double a, double span) 
	{
        this.startAngle = a;
        this.lastAngle = a;
        this.startSpan = span;
        this.baseZoom = this.host.activity.mapView.getZoom();
        this.startRotation = this.host.activity.mapView.getRotation();
	}
    
	@Override
    public void onRotate(double angle, double span)
    {
		// Rotation is measured from the start angle on every call rather than summed, so small
		// errors do not add up.
		double angle2 = Math.toDegrees(this.startAngle - angle);
		double delta = Math.toDegrees(this.lastAngle - angle);
		
    	// Scale is the current span over the start span; fingers moving from 200 to 400 px give 2.
    	this.scale = (float) (span/this.startSpan);
        this.host.activity.mapView.setScaleFactor(this.scale);
        this.lastAngle = angle;
        this.host.activity.mapView.setRotation((float) (this.startRotation+angle2));
    }
	
	@Override
	public void onGestureEnd()
	{
		// Adds log2(scale) levels plus a bias before truncation: from zoom 12, scale 1.5 gives 12
		// + 0.585 + 0.6 = 13.18, so 13; scale 0.5 gives 11.4, so 11.
		double newZoom = this.baseZoom + Math.log(scale)/Math.log(2);
		newZoom += (scale > 1) ? 0.6 : 0.4;
		this.host.activity.mapView.animateZoom((int) newZoom);
        this.baseZoom = -1;
	}
}
