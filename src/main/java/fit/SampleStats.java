/*
 * Keeps running figures for one lap or session: first and last times and coordinates, maxima and
 * incremental means.
 */
package fit;

final class SampleStats {

	long elapsed, startTime, lastTime, offset, timeDelta;
	float average1, average2, average3;
	float lastSample, ratio, maxO;
	float maxS, maxQ;
	double firstA, firstB;
	double lastA, lastB;

	int sampleCount;
	int lastT;
	float maxM;

	final FitActivityRecorder owner; 

	public final void accumulate(long time, double a, double b, float distance,
			float speed, int t, int hr, int pwr, int cad) {
		if (sampleCount == 0) {
			startTime = time;
			firstB = a;
			firstA = b;
		}
		lastA = a;
		lastB = b;
		lastTime = time;
		elapsed = time - startTime;
		timeDelta = elapsed - offset;
		lastSample = distance;
		lastT = t;
		// Maxima start at 0, so negative inputs never register.
		if (speed > maxM) {
			maxM = speed;
		}
		if (hr > maxO) {
			maxO = hr;
		}
		if (pwr > maxS) {
			maxS = pwr;
		}
		if (cad > maxQ) {
			maxQ = cad;
		}
		// On the first sample elapsed is 0, so this float division gives Infinity, or NaN when
		// distance is also 0.
		ratio = distance / elapsed;
		// Incremental mean: heart rates of 100 and then 110 give 100, then (110 + 100*1)/2 = 105.
		average1 = (hr + average1 * sampleCount) / (sampleCount + 1);
		average2 = (pwr + average2 * sampleCount) / (sampleCount + 1);
		average3 = (cad + average3 * sampleCount) / (sampleCount + 1);
		sampleCount++;
	}

	SampleStats(FitActivityRecorder p) {
		owner = p;
	}

}
