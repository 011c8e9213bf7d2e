/*
 * Lets LineSimplifier work on an array of Location objects, taking a point's deviation as its
 * distance from the line through the two end points.
 */
package app.geo;

import android.location.Location;

/**
 * Simplify a sequence of location objects.
 */
final class LocationLineSimplifier
	extends app.geo.LineSimplifier
{
	final Location[]  points;

	LocationLineSimplifier(
		double    maxError,
		Location[]  points)
	{
		super(maxError);
		this.points = points;
	}

	@Override
	public final double deviation(int i, int j, int k)
	{
		return RouteUtils.triangleHeight(points[i], points[j], points[k]);
	}
}
