package app.geo;

import android.location.Location;

import java.util.Vector;

/**
 * Utility functions for location sequences.
 */
public abstract
class RouteUtils
{
	/**
	 * Reduce the number of points in a location sequence.
	 */
	public static int simplify(
		Location[]  input,
		Vector  output,
		double    MAX_ERROR)
	{
		LineSimplifier simplifier = new LocationLineSimplifier(MAX_ERROR, input);
		// simplify keeps each index at most once, so m never exceeds input.length.
		int[]  ss = new int[input.length];

		int m = simplifier.simplify(ss, input.length);

		for (int i = 0; i < m; i++) {
			Location location = input[ss[i]];
			output.add(location);
		}
		return m;
	}

	/**
	 * Calculate the Height of a triangle with hull A-B and the given opposite point.
	 * This is the deviation of the opposite point from A-B - the distance
	 * between the a point C and the direct connection between A and B.
	 * Finds the minimum possible distance from the line A-B to C.
	 */
	public static double triangleHeight(
		Location  a,
		Location  b,
		Location  c)
	{
		double ca = b.distanceTo(c);
		double cb = c.distanceTo(a);
		double ab = a.distanceTo(b);

		// Heron's formula with s as half the perimeter. Example: sides 3, 4, 5 give s = 6, area
		// sqrt(6*3*2*1) = 6, height 2*6/5 = 2.4.
		double s = (ca + cb + ab) / 2;
		double surface = Math.sqrt(s * (s - ca)*(s - cb)*(s - ab));

		// When A and B coincide there is no line, so the distance to C is returned.
		if (ab == 0) {
			return cb;
		}
		return 2 * surface / ab;
	}
}
