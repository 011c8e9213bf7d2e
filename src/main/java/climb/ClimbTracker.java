/*
 * Tracks total ascent and descent for three independent series, indexed 0 to 2, each fed timed
 * samples through update. A sample is first filtered by its time gap and rate of change. A
 * hysteresis rule then applies: the direction reverses only once the opposite change reaches
 * thresholds[n] times scale. reset makes the next sample of each series its new starting point.
 */
package climb;

public class ClimbTracker {

	public static final float thresholds[] = { 15f, 5f * 2.5f, 3f };
	
	double ascent[] = new double[3];
	double descent[] = new double[3];
	double slope[] = new double[3];
	double lastTime[] = new double[3];
	double lastValue[] = new double[3];
	boolean rising[] = new boolean[3];

	double scale = 1.0;
	double critSlope = 5.0;

	public ClimbTracker() {
		reset();
	}
	
	public final void reset() {
		for (int i = 0; i < 3; i++) {
			// -9999 marks a series with no accepted sample yet; update also drops incoming values
			// equal to it.
			lastValue[i] = -9999;
			lastTime[i] = 0;
			ascent[i] = 0;
			descent[i] = 0;
			slope[i] = 0;
		}
	}
	
	public final void update(int n, double value, double time, double minTime) {
		if (value == -9999) {		
			return;
		}

		double thres = scale * thresholds[n];
		// initialize
		if (lastValue[n] == -9999) {
			lastValue[n] = value;
			lastTime[n] = time;
			rising[n] = false;
			return;
		}
				
		// check minimum time since the last accepted value
		if (time - lastTime[n] < (critSlope > minTime ? critSlope : minTime)) {
			return;
		}
		
		// check value change and slope
		double value_chg = value - lastValue[n];
		double slope_mps = value_chg / (time - lastTime[n]); 
		// Rejects changes steeper than 0.5 value units per time unit, measured from the last
		// accepted sample.
		if (Math.abs(slope_mps) > 0.5) {
			return; 
		}
		// Averages with the previous slope, even for samples that the branches below then ignore.
		slope[n] = (slope[n] + slope_mps) / 2;

		if (rising[n]) {
			if (value_chg > 0) {
				// rise continues
				ascent[n] += value_chg;
				lastValue[n] = value;
				lastTime[n] = time;
			} else {
				// Smaller drops leave lastValue unchanged, so they add up: with thres 15 and a
				// last value of 100, a value of 90 is ignored, and 84 ends the rise and adds 16 to
				// descent.
				if (value_chg <= -thres) {
					// rise ended
					rising[n] = false;
					descent[n] -= value_chg;
					lastValue[n] = value;
					lastTime[n] = time;
				}
			}
		} else { // falling
			if (value_chg < 0) {
				// descent continues
				descent[n] -= value_chg;
				lastValue[n] = value;
				lastTime[n] = time;
			} else {
				if (value_chg >= thres) {
					// descent ended
					rising[n] = true;
					ascent[n] += value_chg;
					lastValue[n] = value;
					lastTime[n] = time;
				}
			}
		}
	}
	
	public final double getAscent(int n) {
		return ascent[n];
	}

	public final double getDescent(int n) {
		return descent[n];
	}

	public final double getSlope(int n) {
		return slope[n];
	}

	public final void setScale(double s) {
		scale = s;
	}
	
	public final void setWindow(double t) {
		critSlope = t;
	}
	

	public final void addPoint(int n, double value, double time, double minTime) { update(n, value, time, minTime); }

	public final void addSample(int n, double value, float time, double minTime) { update(n, value, time, minTime); }

	public final void setAscentEps(float s) { setScale(s); }

	public final void setPointMinDist(float t) { setWindow(t); }
}
