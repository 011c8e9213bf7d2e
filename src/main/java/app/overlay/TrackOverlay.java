package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import com.cyratia.stracks.sTracksActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import app.radar.MapOverlay;
import app.radar.MapView;

/**
 * Draws the track, pending points, markers, waypoints, navigation arrow, compass and tile grids
 * onto a MapView. Subclasses supply showToast and showInfo.
 */
public abstract class TrackOverlay implements MapOverlay
{
  float density;
  MapView mapView;
	
	File tileDirectory;
	String label;
  Bitmap locationIcon = null;
  Bitmap waypointIcon = null;
  
  Location currentLocation = null;
  Location targetLocation = null;
  
  boolean userPanning = false;
  boolean trackingMode = false;
  boolean redrawNeeded = false;
  boolean showWaypoints = true;
  boolean rotateMap = false;
  boolean gridEnabled = false;
  boolean showSecondary = false;
  
  int batchSize = 1000;
  float scaleFactor = 25;
  boolean simplifyDisabled = false;
	
  Vector trackPoints;
  Vector simplifiedTrack;   
  Vector markers;
  Vector waypointLocations;
  Vector waypointNames;
  Vector secondaryPoints;
  
  Vector pendingPoints;
  Vector simplifiedPending;

	// variables for drawing the track and location
  Location lastLocation = null;
  Location originLocation = null;
  double accuracy = 0;
  boolean autoFollow = true;
  
  float lineWidth = 5.5f;
  float pointWidth = 8;
  float dotSize = 6;
  
  int mainColor = Color.RED;
  int secondaryColor = Color.BLUE;
  
	double minLongitude = 180;
	double maxLongitude = -180;
	double minLatitude = 90;
	double maxLatitude = -90;
	
	Paint paint;
	Path linePath;
	Path arrowPath;
	
	public TrackOverlay(sTracksActivity activity) 
	{
    // prepare screen resolution for calculations
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    density = dm.densityDpi;
    
    // init vectors
    trackPoints = new Vector();
    simplifiedTrack = new Vector();
    markers = new Vector();
    waypointLocations = new Vector();
    waypointNames = new Vector();
    secondaryPoints = new Vector();
    
    pendingPoints = new Vector();
    simplifiedPending = new Vector();
    
    // set up for drawing the track and location
    paint = new Paint();
    paint.setDither(true);
    paint.setAntiAlias(true);
    paint.setColor(Color.RED);
    paint.setStyle(Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(1);

    // densityDpi / 160 converts dp to pixels. At 240 dpi with lineWidth 5.5, scale = 1.5 * 5.5 *
    // 1.1 = 9.075 px. The tip is at (2*scale, 0), pointing along +x, so rotating by a line's angle
    // aligns it. The back is notched at -scale.
    float scale = density / 160f * lineWidth * 1.1f;
    linePath = new Path();
		arrowPath = new Path();
		arrowPath.moveTo(-scale * 1, 0);
		arrowPath.lineTo(-scale * 2, scale * 2);
		arrowPath.lineTo(scale * 2, 0);
		arrowPath.lineTo(-scale * 2, -scale * 2);
		arrowPath.close(); 
	}
	  
	public abstract void showToast(String text);
	public abstract void showInfo(String text);	
	      
	@Override
	public final void attachToMap(MapView mapView) 
	{
		this.mapView = mapView;
	}
	
	@Override
	public final boolean isEnabled() 
	{
    // Reports whether a redraw is pending; draw() resets it.
    return redrawNeeded;
  }

	@Override
	public final void invalidate() 
	{
		redrawNeeded = true;
	}

	public final void refresh()
	{
	  // redraw
    redrawNeeded = true;
    
    // rebuild simplified track
    if (batchSize > 0)
    { 
      // Only tracks over 100 points are simplified here, independent of batchSize.
      if (trackPoints.size() > 100)
      {      
        simplifyAsync(trackPoints, simplifiedTrack);
      }
    }
    
    // set zoom
    zoomToTrack();
	}

	public final void updateLocation(Location location, boolean forceUpdate) 
	{
	  if (location == null) return;
	  if (mapView == null) return;

	  // Location and accuracy are recorded even while the user pans, so they are current when
	  // following resumes.
	  lastLocation = location;
	  accuracy = location.getAccuracy();

	  // simply ignore if panning
	  if (userPanning) return;
	  
	  if (autoFollow)
	  {
  	  // get current display center
  	  double[] centerPoint = new double[2];
  	  mapView.getCenterOffsetLatLon(centerPoint);
      
      Location center = new Location(LocationManager.GPS_PROVIDER);
      center.setLatitude(centerPoint[0]);
      center.setLongitude(centerPoint[1]);
      
      // consider distance
      if (location.distanceTo(center) <= 3) return;
      
      // if map rotation is enabled recenter the map at current location
      if (rotateMap)
      {
	  	  mapView.setCenterFromLocation(location);
      }
      else  // otherwise, animate to the location
      {
        mapView.animateToLatLon(location.getLatitude(), location.getLongitude(), -1);  
      } 
	  }
	}  

	public final void setTrackingMode(boolean mode)	
	{
	  trackingMode = mode;
	  
	  if (mode)
        mapView.setZoom(9);
	}
	
	public final void pauseFollowing()
	{
    userPanning = true;
	}
	    
	public final void resumeFollowing()
	{
    userPanning = false;
    
    // redraw
    mapView.postInvalidate();
	}

	public final void zoomToTrack()
  {
	  // tracking mode
	  if (trackingMode)
	  {
  	  // find map bounds
  	  File[] maps = tileDirectory == null ? null : tileDirectory.listFiles();
      
  	  if (maps == null || maps.length == 0) return;
  	  
      double minLong = 180;
      double maxLong = -180;
      double minLat = 90;
      double maxLat = -90;
      
      for (int m = 0; m < maps.length; m++)
      {
        String name = maps[m].getName();
        if (!name.endsWith(".hgt.zip")) continue;          
        name = name.replace(".hgt.zip", "");
        
        // extract coordinates
        int lat = Integer.parseInt(name.substring(1, 3));
        if (name.substring(0, 1).equals("S")) lat = -lat;
        int lon = Integer.parseInt(name.substring(4, 7));
        if (name.substring(3, 4).equals("W")) lon = -lon;
  
        // extend bounding box by tile
        if (lon < minLong) minLong = lon;
        // A tile covers one degree north and east of its named corner, so the box reaches lat + 1
        // and lon + 1.
        if (lon + 1 > maxLong) maxLong = lon + 1;
        if (lat < minLat) minLat = lat;
        if (lat + 1 > maxLat) maxLat = lat + 1;
      }
        
      // Shows the tile box as [west --- east] x [south --- north] in whole degrees.
      showInfo(String.format("[%.0f --- %.0f] x [%.0f --- %.0f]", minLong, maxLong, minLat, maxLat));
      
      // zoom to bounds
      mapView.zoomToBounds(minLat - 0.5, minLong - 0.5, maxLat + 0.5, maxLong + 0.5);
	  }
	  else
	  {
  	  // no track?
  	  if (trackPoints.isEmpty() && pendingPoints.isEmpty() && simplifiedTrack.isEmpty() && simplifiedPending.isEmpty())
  	  {
  	    if (lastLocation != null)
  	    {
          // immediately zoom to location
          mapView.setPendingCallback(new OverlayResetTask(this), 100);
          mapView.animateToLocation(lastLocation, 15);
  	    }
  	  }
  	  // zoom to track
  	  else mapView.zoomToBounds(minLatitude, minLongitude, maxLatitude, maxLongitude);
		}
  }
  
	@Override
	public final void draw(Canvas c) 
	{
	  // Cleared before drawing, so an invalidate() arriving during this pass requests another one.
	  redrawNeeded = false;

	  // draw maps?
	  if (trackingMode)
	  {
      // determine the optimal tile set
      double[] topLeftPoint = new double[2];
      double[] bottomRightPoint = new double[2];
      
      // get top left / bottom right points
      mapView.computeBounds(topLeftPoint, bottomRightPoint);
      
      // get width of map
      double width = bottomRightPoint[1] - bottomRightPoint[0];
  
      // check
      if (!(width < 0.5 || width > 50))
      {
        // determine tile range
        int minColumn = (int)Math.floor(topLeftPoint[0] + 0.5) - 1;
        int minRow = (int)Math.floor(bottomRightPoint[0] + 0.5) - 1;
        int maxColumn = (int)Math.floor(topLeftPoint[1] + 0.5) + 1;
        int maxRow = (int)Math.floor(bottomRightPoint[1] + 0.5) + 1;
        
        // create grid lines
        float[] lines = new float[8 * ((maxColumn + 1 - minColumn) + (maxRow + 1 - minRow))];
        int count = 0;
        Point point = new Point();
    
        // iterate over columns
        for (double column = minColumn; column <= maxColumn; column++)
        {
          // compute screen points
          mapView.toScreenPoint(column, minRow, point);
          lines[count++] = point.x;
          lines[count++] = point.y;
    
          // compute screen points
          mapView.toScreenPoint(column, maxRow, point);
          lines[count++] = point.x;
          lines[count++] = point.y;
        }
    
        // iterate over rows
        for (double row = minRow; row <= maxRow; row++)
        {
          // compute screen points
          mapView.toScreenPoint(minColumn, row, point);
          lines[count++] = point.x;
          lines[count++] = point.y;
    
          // compute screen points
          mapView.toScreenPoint(maxColumn, row, point);
          lines[count++] = point.x;
          lines[count++] = point.y;
        }
        
        // draw grid
        paint.setARGB(128, 32, 32, 32);
        if (width < 10) paint.setStrokeWidth(3);
        else if (width < 20) paint.setStrokeWidth(2);
        else paint.setStrokeWidth(1);
        c.drawLines(lines, 0, count, paint);
  		  
  		  // get map files
  	    File[] maps = tileDirectory == null ? null : tileDirectory.listFiles();
  	        
    	  for (int m = 0; maps != null && m < maps.length; m++)
    	  {
    	    String name = maps[m].getName();
    	    if (!name.endsWith(".hgt.zip")) continue;  	      
    	    name = name.replace(".hgt.zip", "");
  					
    	    // draw tile
    	    drawTile(c, name, false);
    	  }
    	  
    	  // draw enabled tile
    	  drawTile(c, label, true);
      }
	  }
	    
	  // draw compass?
	  if (rotateMap)
	  {
	    // get view dimensions
      int w = mapView.getViewWidth();
      int sw = mapView.getBufferWidth();
      int sh = mapView.getBufferHeight();
      // Centred on the buffer, while the radius follows the view width.
      float cx = sw / 2;
      float cy = sh / 2;
      float radius = w * 0.4f;
	          
      // draw compass
      c.save();
      c.translate(cx, cy);
	        
      // draw circle background
      if (mapView.isSatellite())
        paint.setARGB(64, 255, 255, 64);
      else
        paint.setARGB(32, 64, 64, 255);
      
      paint.setStyle(Paint.Style.FILL);
      c.drawCircle(0, 0, radius, paint);
	          
      // draw cross inside
      if (mapView.isSatellite())
        paint.setARGB(255, 255, 255, 255);
      else
        paint.setARGB(128, 0, 0, 0);
      
      float crossSize = radius * 0.75f;        
      paint.setStrokeWidth(5);
      c.drawLine(-crossSize, 0, crossSize, 0, paint);
      c.drawLine(0, -crossSize, 0, crossSize, paint);
	        
      // draw arrows
      drawArrow(c, 0, 0, -crossSize, 0, 0);
      drawArrow(c, 0, 0, crossSize, 0, 0);
      drawArrow(c, 0, 0, 0, -crossSize, 0);
      drawArrow(c, 0, 0, 0, crossSize, 0);
	        
      // draw circle
      if (mapView.isSatellite())
        paint.setARGB(255, 255, 255, 255);
      else
        paint.setARGB(192, 0, 0, 0);
      
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2);
      c.drawCircle(0, 0, radius, paint);
	        
      // draw characters for cardinal directions
      int fontSize = w / 18;
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      paint.setTextAlign(Align.CENTER);

      paint.setTextSize(fontSize);
      c.rotate(0);
      c.drawText("N", 0, -radius + fontSize, paint);
      // Rotations accumulate, so each letter lands a further 90 degrees round; restore() below
      // undoes them together with the translate.
      c.rotate(90);
      c.drawText("E", 0, -radius + fontSize, paint);
      c.rotate(90);
      c.drawText("S", 0, -radius + fontSize, paint);
      c.rotate(90);
      c.drawText("W", 0, -radius + fontSize, paint);
      
      c.restore();
	  }
	    
    float scale = density / 160f * lineWidth * 1.1f;
		// Rebuilt on every draw because setLineWidth may have changed lineWidth since the
		// constructor sized the path.
		arrowPath.rewind();
		arrowPath.moveTo(-scale * 1, 0);
		arrowPath.lineTo(-scale * 2, scale * 2);
		arrowPath.lineTo(scale * 2, 0);
		arrowPath.lineTo(-scale * 2, -scale * 2);
		arrowPath.close(); 
		
		// draw grid?
	  if (gridEnabled && mapView.getZoom() > 15)
	  {
      // determine the optimal tile set
      double[] topLeftPoint = new double[2];
      double[] bottomRightPoint = new double[2];
      
      // get top left / bottom right points
      mapView.computeBounds(topLeftPoint, bottomRightPoint);

      // computeBounds fills the first array with the latitude range and the second with the
      // longitude range, not corner points.
      double minLat = topLeftPoint[0];
      double maxLat = topLeftPoint[1];
      double minLong = bottomRightPoint[0];
      double maxLong = bottomRightPoint[1];
      
      double latRange = maxLat - minLat;    
      double longRange = maxLong - minLong;
      
      // Extends the area by its own span on every side, covering three times the view in each
      // direction.
      double minLatRange = minLat - latRange;
      double maxLatRange = maxLat + latRange;
      double minLongRange = minLong - longRange;
      double maxLongRange = maxLong + longRange;
      
      // Half-length in pixels of each grid cross arm; it shadows the lineWidth field only inside
      // this block.
      float lineWidth = mapView.getViewWidth() / 100;
      float maxDiff = lineWidth * 4;
      
      // draw grid
      if (mapView.isSatellite())
        paint.setARGB(255, 255, 255, 200);
      else
        paint.setARGB(128, 64, 64, 64);
      
      paint.setStrokeWidth((int)((lineWidth) / 2.5 + 0.5));
      
      // check for grid size ...
      if (maxLatRange > minLatRange && maxLongRange > minLongRange &&
          (maxLatRange - minLatRange) / 1200 < maxDiff &&
          (maxLongRange - minLongRange) / 1200 < maxDiff * 2)
      {
        // compute starting points
        minLatRange = Math.floor(minLatRange * 1200 + 0.5) / 1200;
        minLongRange = Math.floor(minLongRange * 1200 + 0.5) / 1200;
        
        int count = 0;
        // Room for one cross (two lines, 8 floats) per grid node, plus two extra nodes per axis
        // for rounding.
        float[] lines = new float[(int)((maxLatRange - minLatRange) * 1200 + 2)
                                    * (int)((maxLongRange - minLongRange) * 1200 + 2) * 8];

        // create lines
        Point point = new Point();
        for (double latitude = minLatRange; latitude <= maxLatRange; latitude += 1 / 1200.0)
        {
          for (double longtitude = minLongRange; longtitude <= maxLongRange; longtitude += 1 / 1200.0)
          {
            mapView.toScreenPoint(latitude, longtitude, point);

            lines[count + 0] = point.x - lineWidth;
            lines[count + 1] = point.y;
            lines[count + 2] = point.x + lineWidth;
            lines[count + 3] = point.y;
              
            lines[count + 4] = point.x;
            lines[count + 5] = point.y - lineWidth;
            lines[count + 6] = point.x;
            lines[count + 7] = point.y + lineWidth;
            
            count += 8;
          }
        }
        
        // draw lines
        c.drawLines(lines, 0, count, paint);
      
        // draw current center
        if (lastLocation != null)
        {
          double latitude = lastLocation.getLatitude();
          double longtitude = lastLocation.getLongitude();
          
          // compute starting points
          double minL = Math.floor(longtitude * 1200 + 0.5) / 1200;
          double minP = Math.floor(latitude * 1200 + 0.5) / 1200;
          
          mapView.toScreenPoint(minP, minL, point);
          paint.setColor(Color.RED);
          c.drawLine(point.x - lineWidth, point.y, point.x + lineWidth, point.y, paint);
          c.drawLine(point.x, point.y - lineWidth, point.x, point.y + lineWidth, paint);
        }
      }
	  }
    
    // draw current location (if any)
    if (currentLocation != null)
    {
      if (locationIcon != null)
      {
        Point p = new Point();
        mapView.locationToPoint(currentLocation, p);
        drawIcon(c, (int)p.x, (int)p.y, locationIcon, true);
      }
      else 
      {
        // drawDot reads the dotSize field, so the field is enlarged for this one call and then
        // restored.
        float oldSize = dotSize;
        dotSize *= 1.25;
        drawDot(c, currentLocation, 0x807080FF);
        dotSize = oldSize; 
      }
    }
    
    // draw navigation arrow
    if (targetLocation != null)
    {
      // start from the last available location
      Location refLocation = null;
      if (lastLocation != null) refLocation = lastLocation;
      else if (originLocation != null) refLocation = originLocation;
      
      if (refLocation != null)
      {
        Point p = new Point();
        mapView.locationToPoint(refLocation, p);
        Point target = new Point();
        mapView.locationToPoint(targetLocation, target);
        
        double dist = Math.hypot(p.x - target.x, p.y - target.y);
        
        // draw target location dot?
        if (dist > 30)
          drawDot(c, targetLocation, 0xFF00C800);
        
        // draw arrow?
        if (dist > 120)
        {
          // make a point for each location
          Point from = new Point();
          mapView.locationToPoint(refLocation, from);
          Point to = new Point();
          mapView.locationToPoint(targetLocation, to);
          
          // draw the line
          paint.setColor(0xFF00C800);
          paint.setStrokeWidth(5);
          c.drawLine(from.x, from.y, to.x, to.y, paint);
          
          // arrow size in pixels
          float arrowSize = density / 160f * (dotSize * 2);
          drawArrow(c, from.x, from.y, to.x, to.y, arrowSize);
        }
      }
    }

    if (trackingMode)
    {
      Location last = lastLocation;
      if (last != null) 
        drawDot(c, last, 0x80C80000); 
    }
    else
    {
      boolean dotDrawn = false;
      
      // no current waypoint
      Location waypoint = null;
      
      // draw track
      int mainColor = this.mainColor;
      
      if (lastLocation != null) 
      {
        // draw accuracy circle and dot 
        drawAccuracyCircle(c, lastLocation);
        drawDot(c, lastLocation, 0xFFF00000);
        dotDrawn = true;
      }
      
      // draw pending track
      if (!simplifiedPending.isEmpty()) drawTrack(c, simplifiedPending, secondaryColor, pointWidth, false);
      if (!pendingPoints.isEmpty()) drawTrack(c, pendingPoints, secondaryColor, pointWidth, false);
      
      // draw simplified track
      if (!simplifiedTrack.isEmpty()) drawTrack(c, simplifiedTrack, mainColor, lineWidth, false);
      // The end-of-track arrow is drawn only when no live location dot marks the current position.
      if (!trackPoints.isEmpty()) drawTrack(c, trackPoints, mainColor, lineWidth, !dotDrawn);
      
      // get first waypoint
      if (!simplifiedTrack.isEmpty()) waypoint = (Location)simplifiedTrack.firstElement();
      else if (!trackPoints.isEmpty()) waypoint = (Location)trackPoints.firstElement();
      
      // draw current location
      drawDot(c, lastLocation, 0x80C80000);
      
      Location last = null;
      if (!trackPoints.isEmpty()) last = (Location)trackPoints.lastElement();
      else if (!simplifiedTrack.isEmpty()) last = (Location)simplifiedTrack.lastElement();
      
      // With no live location, the accuracy circle is centred on the newest track point. accuracy
      // is zeroed in addTrackPoint and set again by updateLocation.
      if (!dotDrawn) drawAccuracyCircle(c, last);
      else drawDot(c, lastLocation, 0x80C80000);
      
      // draw marker points
      drawDots(c, markers, 0xFFFFFF80);
      
      // draw waypoints
      if (showWaypoints && waypointIcon != null && mapView.getZoom() >= 10) 
      {
        // get font size
        int fontSize = mapView.getViewHeight() / 40; 

        Iterator wpt = waypointLocations.iterator();
        Iterator wpn = waypointNames.iterator();
        // Names and locations are read in parallel, so element i of each belongs together; both
        // lists must always grow and clear together.
        while (wpt.hasNext())
        {
          Location point = (Location)wpt.next();
          String name = (String)wpn.next();
          
          // do not show home location and if close to current location
          if (name.equals("Home")) continue;
          if (currentLocation != null && currentLocation.distanceTo(point) < 50) continue;
          
          // set location
          Point p = new Point();
          mapView.locationToPoint(point, p);
          
          // draw icon
          drawIcon(c, (int)p.x, (int)p.y - 10, waypointIcon, false); 
          
          // draw label?
          if (mapView.getZoom() > 13)
          {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Align.LEFT);
            paint.setTextSize(fontSize);
            
            if (mapView.isSatellite())
              paint.setColor(Color.YELLOW);                    
            else
              paint.setColor(Color.BLUE);                    

            c.drawText(name, p.x + fontSize / 2, p.y - fontSize / 3, paint);
          }
        }
      }
      
      // draw secondary points
      if (showSecondary) drawDots(c, secondaryPoints, 0x6400C800);
    }
      
	}	

	public final void centerOn(Location loc) 
	{
	  if (loc == null) return;
	  
	  // get location
	  double latitude = loc.getLatitude();
	  double longitude = loc.getLongitude();
	  
    // get pending rotation angle
    float angle = mapView.getPendingRotation();
    
    // if map rotation is enabled recenter the map at current location
    if (rotateMap)
    {
	  	// With rotation on, the map jumps without animation.
	  	mapView.setCenter(latitude, longitude);
    }
    else  // otherwise, animate to the location
    {
      mapView.animateTo(latitude, longitude, -1, angle);  
    }
	}
	 
	public final void clearPending()
	{
	  pendingPoints.clear();
	  simplifiedPending.clear();
	}
	
	public final void clearWaypoints()
	{
	  waypointLocations.clear();
	  waypointNames.clear();
	}
	
  public final void clearTrack() 
  {
    lastLocation = null;
    originLocation = null;
    trackPoints.clear();
    simplifiedTrack.clear();
    markers.clear();
    secondaryPoints.clear();
    
  	resetBounds();
  }
  
  public final void resetBounds()
  {
     // Inverted extremes, so the first point added sets all four bounds.
     minLongitude = 180;
     maxLongitude = -180;
     minLatitude = 90;
     maxLatitude = -90;  
  }
  
  public final void addMarker(Location location) 
  {
    // add to markers
    addToTrack(markers, location, true, false);
    
    // mark dirty
    redrawNeeded = true;
  }
	
  public final void addSecondaryPoint(Location location) 
  {
    // add to secondary points
    addToTrack(secondaryPoints, location, false, false);
    
    // mark dirty
    redrawNeeded = true;
  }
  
	public final void addPoint(Location location)
	{
	  // add to pending
    addToTrack(pendingPoints, location, true, false);
    
    // create simplified track?
    if (batchSize > 0)
    { 
      if (pendingPoints.size() >= batchSize)
      {      
        simplifyAsync(pendingPoints, simplifiedPending);
      }
    }
    
    // mark dirty
    redrawNeeded = true;
	}
	
	/**
	 * Skips a point within 1 m of the previous one in the same list. Waypoint locations are exempt
	 * so that waypointLocations stays index-aligned with waypointNames, which addWaypoint always
	 * appends to. The boolean mapView shadows the field, so the view is reached as this.mapView.
	 */
	public final void addToTrack(Vector v, Location location, boolean addToBounds, boolean mapView)
	{
    // get track length
    if (v != waypointLocations)
    { 
  	  int count = v.size();
  	      	  	
  	  if (count > 0)
  	  { 
  	    // skip points closer than one meter
  	    Location last = (Location)v.lastElement();
  	    if (location.distanceTo(last) < 1) return;
  	  }
    }
	  
	  // get current lat/long
    double latitude = location.getLatitude();
    double longitude = location.getLongitude();
    
    // check with track bounds
    if (addToBounds)
    {
      if (longitude < minLongitude) minLongitude = longitude;
      if (latitude < minLatitude) minLatitude = latitude;
      if (longitude > maxLongitude) maxLongitude = longitude;
      if (latitude > maxLatitude) maxLatitude = latitude;
    }

	  // add to given vector
    synchronized (v)
    {
      v.add(location);      
    }
    
    // shift to new location if allowed and the option is enabled
    if (!userPanning && mapView && autoFollow)
    {    
      // get pending rotation angle
      float angle = this.mapView.getPendingRotation();
      
      // if map rotation is enabled recenter the map at current location
      if (rotateMap)
      {
        this.mapView.setCenter(latitude, longitude);
      }
      else  // otherwise, animate to the location
      {
        this.mapView.animateTo(latitude, longitude, -1, angle);  
      }
    }
	}
	
	public final void addTrackPoint(Location location)
	{
	  // do not add <null> points
	  if (location == null) return;
	  
	  // store origin
	  originLocation = location;
	  
	  // add to main point list
    addToTrack(trackPoints, location, true, true);
    
    // reset current location
    lastLocation = null;
    accuracy = 0;
    
    // create simplified track?
    if (batchSize > 0)
    {
      // Simplification hands the whole list to simplifyAsync, which empties it. A batchSize of 0
      // or less turns this off.
      if (trackPoints.size() >= batchSize)
      {
        simplifyAsync(trackPoints, simplifiedTrack);
      }
    }
    
    // mark dirty
    redrawNeeded = true;
	}
	
	public final void addWaypoint(String name, Location location, boolean mapView)
	{
	  waypointNames.add(name);
	  addToTrack(waypointLocations, location, false, mapView);
	}
	
  /**
   * Draw the accuracy circle.
   *
   * @param c Canvas to be used for drawing.
   * @param location Location at the center of the circle.
   */
  public final void drawAccuracyCircle(Canvas c, Location location) 
  {
    if (location == null) return;
      
    // get screen point for current location
    Point point = new Point();
    mapView.locationToPoint(location, point);

    // compute radius in pixels, corrected for latitude
    float pix = (float)(mapView.metersToPixels((float)accuracy) / Math.cos(Math.toRadians(location.getLatitude())));
                    
    if (pix < 12) return;        
    
    if (mapView.isSatellite())
      paint.setARGB(48, 255, 255, 96);
    else
      paint.setARGB(32, 96, 96, 255);
    
    paint.setStyle(Paint.Style.FILL);
    c.drawCircle(point.x, point.y, pix, paint);
    
    if (mapView.isSatellite())
      paint.setARGB(255, 255, 255, 96);
    else
      paint.setARGB(255, 96, 96, 255);
    
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    c.drawCircle(point.x, point.y, pix, paint);
  }
  
  /**
   * Draw a filled arrow head pointing from one screen point to another.
   *
   * @param c Canvas on which to draw.
   * @param xA x coordinate from which to draw.
   * @param yA y coordinate from which to draw.
   * @param xB x coordinate to which to draw.
   * @param yB y coordinate to which to draw.
   * @param padding Distance by which the arrow head stops short of the end point.
   */
  public final void drawArrow(Canvas c, float xA, float yA, float xB, float yB, float padding) 
  {
    // Calculate the line's angle
    float angle = (float)(Math.atan2(yB - yA, xB - xA) * 180 / Math.PI);
    
    // shorten the distance by arrow size
    double dist = Math.hypot(xB - xA, yB - yA) - padding; 
    
    // fill paint
    paint.setStyle(Paint.Style.FILL);
    
    // Translate, and rotate the arrow head based on the angle calculated above
    c.save();
    // Places the head dist pixels from A along the line; with padding 0 it sits exactly on B.
    c.translate(xA + (float)((xB - xA) * dist / Math.hypot(xB - xA, yB - yA)), 
                yA + (float)((yB - yA) * dist / Math.hypot(xB - xA, yB - yA)));
    c.rotate(angle - 0);
    c.drawPath(arrowPath, paint);
    c.restore();
  }
  
  public final void drawIcon(Canvas c, int xc, int yc, Bitmap icon, boolean mark)
  {
    int w = icon.getWidth();
    int h = icon.getHeight();

    // color matrix
    float[] mat = null;

    // The satellite matrix multiplies red and green by 2.5. The map matrix zeroes red and green,
    // keeps blue and scales alpha to 0.75.
    if (mapView.isSatellite()) mat = new float[]{2.5f,0,0,0,0,0,2.5f,0,0,0,0,0,1f,0,0,0,0,0,1,0};
    else mat = new float[]{0,0,0,0,0,0,0,0,0,0,0,0,1f,0,0,0,0,0,0.75f,0};
    
    ColorMatrix satMatrix = new ColorMatrix(mat);
    ColorFilter satF = new ColorMatrixColorFilter(satMatrix);

    Paint p = new Paint();
    p.setColorFilter(satF);

    // draw icon
    if (mark) c.drawBitmap(icon, xc - w / 2, yc - h / 2, p); 
    else c.drawBitmap(icon, xc - w / 2, yc - h / 2, null);
  }

  public final void drawTrack(Canvas c, Vector v, int color, float width, boolean drawEnd)
  {
    // dp to pixels with rounding: at 320 dpi and width 5.5, 2 * 5.5 + 0.5 = 11.5, truncated to 11
    // px.
    int dotSize = (int)((float)density / 160.0f * width + 0.5f);

    Point point = null;
    Point last = null;
    
    // rewind the line path
    linePath.rewind();

    // loop over all trackpoints
    synchronized (v)
    {
      Iterator t = v.iterator();

      while (t.hasNext())
      {
        // get current location
        Location location = (Location)t.next();

        point = new Point();
        mapView.locationToPoint(location, point);
        
        // add point to path unless it repeats the previous one
        if (last == null) linePath.moveTo(point.x, point.y);
        else if (point.x != last.x || point.y != last.y)
        {
          linePath.lineTo(point.x, point.y);
        }
        
        // last moves only while more points follow, so after the loop it holds the second-to-last
        // point and point holds the final one. Together they give the direction of the end arrow.
        // With a single point, last stays null and no arrow is drawn.
        if (t.hasNext()) last = point;
      }
    }
    
    paint.setColor(color);
    paint.setStrokeWidth(dotSize);
    paint.setStyle(Style.STROKE);

    // get boundaries of visible map area
    double[] fromPoint = new double[2];
    double[] toPoint = new double[2];
    mapView.computeBounds(fromPoint, toPoint);
    
    c.drawPath(linePath, paint);
    
    // draw trailing arrow? 
    if (drawEnd && last != null && point != null)
    {
      drawArrow(c, last.x, last.y, point.x, point.y, 0);
    }
  }
  
  /**
   * Draw a dot at the given location.
   *
   * @param c Canvas to be used for drawing.
   * @param location Location to draw.
   * @param color Fill color of the dot.
   */
  public final void drawDot(Canvas c, Location location, int color)
  {
    if (location == null) return;

    Point point = new Point();
    mapView.locationToPoint(location, point);
        
    // calculate sized for dot
    int dot = (int)((float)density / 160.0f * dotSize + 0.5f);
    
    // draw filled dot
    paint.setColor(color);
    paint.setStyle(Style.FILL);
    c.drawCircle(point.x, point.y, dot, paint);
    
    if (mapView.isSatellite()) paint.setColor(Color.WHITE);
    else paint.setColor(Color.BLACK);
    paint.setStrokeWidth(1);
    paint.setStyle(Style.STROKE);
    
    c.drawCircle(point.x, point.y, dot, paint);
  }
  
  /**
   * Draw a dot at each of the given locations.
   *
   * @param c Canvas to be used for drawing.
   * @param v Locations to draw.
   * @param color Fill color of the dots.
   */
  public final void drawDots(Canvas c, Vector v, int color)
  {
    if (v.isEmpty()) return;
    
    Point point = new Point();
    
    // calculate sized for dot
    int dot = (int)((float)density / 160.0f * dotSize + 0.5f);

    synchronized (v)
    {
      Iterator p = v.iterator();  
      while (p.hasNext())
      {
        Location location = (Location)p.next();
        mapView.locationToPoint(location, point);
        
        paint.setStrokeWidth(2);
        // On satellite imagery every dot is filled white and the given colour is not used.
        if (mapView.isSatellite()) paint.setColor(Color.WHITE);
        else paint.setColor(color);
        paint.setStyle(Style.FILL);
        c.drawCircle(point.x, point.y, dot, paint);
        
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setStyle(Style.STROKE); 
        c.drawCircle(point.x, point.y, dot, paint);
      }
    }
  }
	
	final void drawTile(Canvas c, String name, boolean highlight)
	{
	  // check for null
	  if (name == null) return;
	  if (name.equals("")) return;
	  
	  // extract coordinates
	  int lat = Integer.parseInt(name.substring(1, 3));
	  if (name.substring(0, 1).equals("S")) lat = -lat;
	  int lon = Integer.parseInt(name.substring(4, 7));
	  if (name.substring(3, 4).equals("W")) lon = -lon;
	  
	  Path path = new Path();

	  // set start point
    Point point = new Point();
    // Corners are walked counter-clockwise from the named corner: (lat, lon), (lat, lon + 1), (lat
    // + 1, lon + 1), (lat + 1, lon).
    mapView.toScreenPoint(lat, lon, point);
    path.moveTo(point.x, point.y);
    
    Point point2 = new Point();
    mapView.toScreenPoint(lat, lon + 1, point2);
    path.lineTo(point2.x, point2.y);
    
    // compute tile size on screen
    int tileSize = point2.x - point.x;
    
    mapView.toScreenPoint(lat + 1, lon + 1, point);
    path.lineTo(point.x, point.y);
    
    mapView.toScreenPoint(lat + 1, lon, point);
    path.lineTo(point.x, point.y);
    
    // close path
    path.close();
    
    paint.setStyle(Paint.Style.FILL);
	  paint.setARGB(100, 150, 150, 150);	  
	  // The highlight replaces the grey fill rather than blending with it.
	  if (highlight) paint.setARGB(128, 255, 0, 0);
	  c.drawPath(path, paint);
	  
    paint.setStrokeWidth(2);
    paint.setStyle(Paint.Style.STROKE);
	  paint.setColor(Color.BLUE);
	  c.drawPath(path, paint);
	  
    // compute center of tile
    mapView.toScreenPoint(lat + 0.5, lon + 0.5, point);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize((int)(tileSize / 4.5f));
    
    // draw name
    paint.setColor(Color.rgb(255, 255, 128));
	  c.drawText(name, point.x, point.y, paint);
	}
	
  private void simplifyAsync(Vector inputVector, Vector outputVector)
  {
    // check flag
    if (simplifyDisabled) return;
    
    // do nothing if the input vector is too small
    int size = inputVector.size();
    // Fewer than 3 points are left in place.
    if (size < 3) return;
    
    // copy points to array
    Location[] array = new Location[size];
    // The points are copied and the vector emptied under the same lock that addToTrack and
    // drawTrack use. A point cannot be added or drawn between the copy and the clear, so every
    // point ends up either in the array or in the vector.
    synchronized (inputVector)
    {
      inputVector.toArray(array);
      
      // clear vector
      inputVector.clear();
    }
    
    // create thread and start
    SimplifyThread thread = new SimplifyThread(this, array, outputVector, size); 
    thread.start();
  }

  public final void setDotSize(int ds) 
	{
		// The given value is halved: setDotSize(12) gives a dotSize of 6 dp.
		dotSize = ds * 0.5f;
	}
  
  public final void setAutoFollow(boolean check)
	{
	  autoFollow = check;
	}
  
  public final void setShowSecondary(boolean show)
  {
    showSecondary = show;
  }

  public final void setBatchSize(int size)
  {
    batchSize = size;
  }
	
  public final void setPointWidth(int pw) 
	{
		// Halved like the dot size.
		pointWidth = pw * 0.5f;
	}

  public final void setTileDirectory(File dir)
  {
    tileDirectory = dir;
  }
  
  public final void setLabel(String text)
  {
    label = text;
  }
  
  public final void setLineWidth(int lw) 
	{
		// Halved; the arrow path picks up the new width on the next draw.
		lineWidth = lw * 0.5f;
	}
  
  public final void setGridEnabled(boolean e)
  {
    gridEnabled = e;
  }
  
  public final void setSecondaryColor(int color)
  {
    secondaryColor = color;
  }

  public final void setMainColor(int color)
  {
    mainColor = color;
  }

  public final void setLocationIcon(Bitmap icon)
  {
    locationIcon = icon;
  }
  
  public final void setTargetLocation(Location target)
  {
    targetLocation = target;
  }
 
  public final void setCurrentLocation(Location location)
  {
    currentLocation = location;
  }       
  
  public final void setRotateMap(boolean rotate)
  {
    rotateMap = rotate;
  }

  public final void setWaypointIcon(Bitmap icon)
  {
    waypointIcon = icon;
  }
  
  public final void setShowWaypoints(boolean show)
  {
    showWaypoints = show;
  }
  
  public final void setScaleFactor(float factor)
  {
    scaleFactor = factor;
  }

  // the map follows the location (the main screen's target button shows it)
  public final boolean isFollowMode()
  {
    return autoFollow && !userPanning;
  }
}
