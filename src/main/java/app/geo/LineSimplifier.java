package app.geo;

/**
 * Simplify a sequence of location objects.
 */
public
abstract class LineSimplifier
{
	double tolerance;

	public
	LineSimplifier(double t)
	{
		tolerance = t;
	}

	/**
	 * Return the deviation of a point i from line sp ep.
	 */
	public abstract double deviation(int sp, int ep, int i);

	/**
	 * Simplify sequence of n locations. Return the indices of points to keep.
	 * Returns the number m of indices returned.
	 */
	public final int simplify(
		int[]  ss,
		int n)
	{
		if (n == 0)
			return 0;
		// Each popped range pushes at most two, and kept indices never exceed n, so stacks of n+1
		// entries are enough for the ranges this loop produces.
		int[]  stack_sp = new int[n+1];
		int[]  stack_ep = new int[n+1];
		int    m;
		int    first, last;
		int    sp, ep;

		first = 0;
		last = n - 1;
		m = 0;

		stack_sp[0] = first;
		stack_ep[0] = last;
		sp = 0;

		// The right half is pushed first and popped last, so ranges are handled west to east and
		// kept indices come out ascending.
		while (sp != -1) {
			/* pop alternative */
			first = stack_sp[sp];
			last = stack_ep[sp--];

			double max_dev = -1;
			int max_i = 0;

			for (int i = first + 1; i < last; i++) {
				double dev = deviation(first, last, i);
				if (dev > max_dev) {
					max_dev = dev;
					max_i = i;
				}
			}

			if (max_dev > tolerance) {
				/* split */
				sp++;
				stack_sp[sp] = max_i;
				stack_ep[sp] = last;
				sp++;
				stack_sp[sp] = first;
				stack_ep[sp] = max_i;

			} else {
				// A range keeps only its first index; the shared end point is kept as the first
				// index of the next range.
				ss[m++] = first;
			}
		}
		// The last popped range is the rightmost, so last is n-1 here. For n == 1 index 0 was
		// already kept, giving m = 1.
		if (n > 1)
			ss[m++] = last;

		return m;
	}
}
