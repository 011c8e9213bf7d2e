/*
 * Draws on a MapView a grid of small crosses every 1/1200 degree when zoomed in, plus optional
 * start and end marker bitmaps, and keeps the visible center in centerLat and centerLon.
 * attachToMap must set mapView before draw, setPosition or getBounds are used. invalidate() sets
 * dirty, isEnabled() reports it and draw() clears it. setPosition, setLocation and setStartEnd
 * supply the positions that draw then renders.
 */
package com.cyratia.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import app.radar.MapOverlay;
import app.radar.MapView;

final class WayPointOverlay
  implements MapOverlay
{
  /**
   * Set only by attachToMap; every drawing and positioning method here dereferences it.
   */
  MapView          mapView;

  final WayPointMapActivity  mapActivity;

  // ---------------------------------------------------------------------
  
  double  centerLat, centerLon;

  double          altitude;

  Paint           paint;

  /**
   * A coordinate of exactly 0.0 counts as unset, so draw skips a marker whose latitude or
   * longitude is 0.
   */
  double          startLat, startLon;
  Bitmap          startBitmap;

  double          endLat, endLon;
  Bitmap          endBitmap;
  
  /**
   * Caps grid density: the grid is drawn only when the visible latitude span holds at most 12 ×
   * 1.2 = 14.4 grid steps.
   */
  float           markerSize;
  
  boolean dirty;
  
  // ---------------------------------------------------------------------
  
  public WayPointOverlay(WayPointMapActivity treckActivity) {
    mapActivity = treckActivity;

    centerLat  = 0.0;
    centerLon  = 0.0;
    altitude    = 0.0;

    startLat       = 0.0;
    startLon       = 0.0;

    endLat         = 0.0;
    endLon         = 0.0;

    markerSize     = 12;

    dirty = false;

    paint = new Paint();
    paint.setDither(true);
    paint.setAntiAlias(true);
    paint.setColor(Color.RED);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
  }
  
  // ---------------------------------------------------------------------
  
  @Override
  public final void draw(Canvas canvas) {
    
    dirty = false;
    
    if ( mapView.getZoom() >= 16 ) {
      // Cross arms are a hundredth of screenWidth, about 10 px on a 1080-pixel-wide screen, and
      // the stroke below is (int)(10 / 2.5 + 0.5) = 4.
      float lineWidth = mapActivity.screenWidth / 100;
    
      double bbox[] = new double[2];
      double bbox_lon[] = new double[2];
      getBounds(bbox, bbox_lon);
    
      double minLat = bbox[0];
      double maxLat = bbox[1];
      double minLon = bbox_lon[0];
      double maxLon = bbox_lon[1];
    
      // The grid step is 1/1200 degree; a span of 0.01 degree is 12 steps and is drawn, while
      // 0.015 degree is 18 steps and is skipped.
      double latInc = 1.0 / 1200;

      // the grid of crosses is only drawn when it is not too dense
      if ( !(((maxLat - minLat) / latInc) > markerSize * 1.2f) ) {
        if ( mapView.isSatellite() ) {
          paint.setARGB(0xff, 0xff, 0xff, 200);
        } else {
          paint.setARGB(0x80, 0x40, 0x40, 0x40);
        }
        paint.setStrokeWidth((int) (lineWidth / 2.5 + 0.5));
        // Snaps the lower corner to the nearest grid line so crosses sit on fixed multiples:
        // 47.5004 × 1200 = 57000.48, plus 0.5 floored is 57000, i.e. 47.5.
        minLon = Math.floor(minLon * 1200 + 0.5) / 1200;
        minLat = Math.floor(minLat * 1200 + 0.5) / 1200;
        // The +2 covers the rounded start and the last line; each cross needs 8 floats, two
        // segments of two endpoints each.
        int numLat = (int) ((maxLat - minLat) / latInc + 2);
        int numLon = (int) ((maxLon - minLon) / latInc + 2);
        float[] points = new float[numLat * numLon * 8]; 
        Point p = new Point();
        int count = 0;
        // minLat itself is advanced here, so after the loop it no longer holds the lower bound.
        for (; minLat <= maxLat; minLat += latInc) {
          for (double lon = minLon; lon <= maxLon; lon += latInc) {
            mapView.toScreenPoint(minLat, lon, p);
            points[count++] = p.x - lineWidth;
            points[count++] = p.y;
            points[count++] = p.x + lineWidth;
            points[count++] = p.y;
            points[count++] = p.x;
            points[count++] = p.y - lineWidth;
            points[count++] = p.x;
            points[count++] = p.y + lineWidth;
          }
        }
        // count is the number of floats actually filled, so only written segments are drawn.
        canvas.drawLines(points, 0, count, paint);
      }
    }
    
    double bbox[] = new double[2];
    double bbox_lon[] = new double[2];
        
    getBounds(bbox, bbox_lon);
    // The center is recomputed from the visible corners on every draw, replacing any value
    // setPosition stored.
    centerLat = (bbox[0] + bbox[1]) / 2.0;
    centerLon = (bbox_lon[0] + bbox_lon[1]) / 2.0;
    
    if ( startLat != 0.0 && startLon != 0.0 ) {
      drawMarker(canvas, startLat, startLon, startBitmap, true);
    }
    if ( endLat != 0.0 && endLon != 0.0 ) {
      drawMarker(canvas, endLat, endLon, endBitmap, false);
    }
  }
  
  // ---------------------------------------------------------------------
  
  public final void drawMarker(Canvas canvas, double lat, double lon, Bitmap bitmap, boolean free ) {
    Point p = new Point();
    mapView.toScreenPoint(lat, lon, p);
    final int w = bitmap.getWidth();
    final int h = bitmap.getHeight();
    Paint paint = new Paint();
    if ( free ) {
      float[] cm = null;
      if ( mapView.isSatellite() ) {
        // On satellite maps red and green are scaled by 2.5 with blue and alpha kept; otherwise
        // red and green are removed and alpha is cut to 0.75, leaving a translucent blue marker.
        cm = new float[] {
          2.5f, 0, 0, 0, 0,
          0, 2.5f, 0, 0, 0,
          0, 0, 1, 0, 0,
          0, 0, 0, 1, 0
        };
      } else {
        cm = new float[] {
          0, 0, 0, 0, 0,
          0, 0, 0, 0, 0,
          0, 0, 1, 0, 0,
          0, 0, 0, 0.75f, 0
        };
      }
      ColorMatrixColorFilter cf = new ColorMatrixColorFilter(new ColorMatrix(cm));
      paint.setColorFilter(cf);
    }
    p.x -= w/2;
    if ( free ) {
      p.y -= h/2;
    } else {
      p.y -= h;
    }
    canvas.drawBitmap(bitmap, p.x, p.y, paint);
  }
  
  // ---------------------------------------------------------------------
  
  public final void setPosition(double lat, double lon, boolean center) {
    centerLat = lat;
    centerLon = lon;
    if ( center ) {
      // With center, the map zooms to a box reaching 0.010 degree from the point on each side;
      // otherwise only the center moves and the zoom stays.
      mapView.zoomToBounds(lat-0.010, lon-0.010, lat+0.010, lon+0.010);
    } else {
      mapView.setCenter(lat, lon);
    }
  }
  
  // ---------------------------------------------------------------------
  
  public final void setLocation(Location location, boolean center) {
    altitude     = location.getAltitude();
    double lat  = location.getLatitude();
    double lon  = location.getLongitude();
    setPosition(lat, lon, center);
  }

  // ---------------------------------------------------------------------
  
  final void getBounds(double[] bbox, double[] bbox_lon) {
    final int width  = mapView.getWidth();
    final int height = mapView.getHeight();
    Location    l1   = mapView.getLocationAt(0, 0);
    Location    l2   = mapView.getLocationAt(width-1, height-1);
    bbox_lon[0]   = l1.getLongitude();
    bbox_lon[1]   = l2.getLongitude();
    bbox[0]       = l2.getLatitude();
    bbox[1]       = l1.getLatitude();
  }

  // ---------------------------------------------------------------------
  
  @Override
  public final void attachToMap(MapView mapView) {
    this.mapView = mapView;
  }
  
  @Override
  public final boolean isEnabled() {
    // True only if invalidate() has run since the last draw.
    return dirty;
  }

  @Override
  public final void invalidate() {
    dirty = true;
  }
  
  // ---------------------------------------------------------------------
 
  public final void setStartEnd(Location start, Location end) {
    // A null argument leaves that marker's earlier coordinates unchanged, which lets
    // setEndLocation update just the end.
    if ( start != null ) {
      startLat = start.getLatitude();
      startLon = start.getLongitude();
    }
    if ( end != null ) {
      endLat = end.getLatitude();
      endLon = end.getLongitude();
    }
  }

  public final void setEndLocation(Location end) {
    setStartEnd(null, end);
  }
}
