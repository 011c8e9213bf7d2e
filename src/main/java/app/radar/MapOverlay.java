/*
 * Contract for layers that a map can attach, draw on its canvas and invalidate.
 */
package app.radar;

import android.graphics.Canvas;

public interface MapOverlay
{
	boolean isEnabled();

	void draw(Canvas canvas);
	
	void attachToMap(MapView map);
	
	void invalidate();
}
