/*
 * Turns decoded messages into FitFileReader callbacks. f converts each record message into an
 * android Location plus heart rate and power and calls onPoint, calling onStart before the first
 * such point. c forwards pauses to onPause and a forwards to onFinish. The field numbers read here
 * match those FitActivityRecorder.writeRecord writes, with field 0 read as latitude.
 */
package fit;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

final class FitRecordListener implements
	b0.x1,
	b0.l0,
	b0.c1, b0.l3,
	b0.e0, b0.o2, b0.o1, b0.x2, b0.c_2 {
	
	int pauseCount, recordIndex, lapCount;

	final FitFileReader writer;
	
	FitRecordListener(FitFileReader p) {
		this.writer = p;
	}
	
	@Override
	public final void b(b0.k3 message) {
		message.n(0);
		if (message.r() != 0) {
			message.r();
		}
		message.m(2);
		message.j(4);
	}

	@Override
	public final void c() {
		writer.onPause();
		pauseCount++;
	}
	
	@Override
	public final void e(b0.d0_2 message) {
		message.q(message.l());
		Short value = message.m(11);
		if (value != null) {
			value.shortValue();
		}
	}

	@Override
	public final void f(b0.n2 message) {
		// A missing timestamp stays 0, which converts to the epoch offset itself.
		long timestamp = 0L;
		if (message.q(message.l()) != null) {
			timestamp = message.q(message.l()).b().longValue();
		}
		// FIT time counts seconds from 1989-12-31 00:00 UTC
		timestamp = (631065600L + timestamp) * 1000L;
		int latitude = 0;
		Integer latitudeValue = message.k(0);
		if (latitudeValue != null) {
			latitude = latitudeValue.intValue();
		}
		int longitude = 0;
		Integer longitudeValue = message.k(1);
		if (longitudeValue != null) {
			longitude = longitudeValue.intValue();
		}
		float altitude = 0.0F;
		Float altitudeValue = message.j(2);
		if (altitudeValue != null) {
			altitude = altitudeValue.floatValue();
		}
		byte positionType = 0;
		Byte positionTypeValue = message.i(13);
		if (positionTypeValue != null) {
			positionType = positionTypeValue.byteValue();
		}
		float avgPace = 0.0F;
		Float avgPaceValue = message.j(5);
		if (avgPaceValue != null) {
			avgPace = avgPaceValue.floatValue();
		}
		float hrate = 0.0F;
		Short hrateValue = message.m(3);
		if (hrateValue != null) {
			hrate = hrateValue.shortValue();
		}
		short speed0 = 0;
		Short speed0Value = message.m(4);
		if (speed0Value != null) {
			speed0 = speed0Value.shortValue();
		}
		float speed = 0;
		Float speedValue = message.j(6);
		if (speedValue != null) {
			speed = speedValue.floatValue();
		}
		float power = 0.0F;
		Integer powerValue = message.k(7);
		if (powerValue != null) {
			power = powerValue.intValue();
		}
		short resistance = 0;
		Short resistanceValue = message.m(31);
		if (resistanceValue != null) {
			resistance = resistanceValue.shortValue();
		}

		// Records whose latitude or longitude is exactly 0 are skipped: they produce no callback
		// and do not advance recordIndex.
		if (longitude != 0 && latitude != 0) {
			Location loc = new Location("fit");
			loc.setTime(timestamp);
			// Inverse of FitActivityRecorder.toSemicircles, so 1073741824 gives 90.0.
			loc.setLatitude(((double) latitude * 180.0) / ((double) 0x80000000L));
			loc.setLongitude(((double) longitude * 180.0) / ((double) 0x80000000L));
			loc.setAltitude(altitude);
			loc.setSpeed(speed);
			
			// recordIndex counts only emitted points, so onStart fires once per listener, before
			// the first point that has a position.
			if (recordIndex == 0) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				fmt.setTimeZone(TimeZone.getDefault());
				String startTime = fmt.format(timestamp);				
				writer.onStart(startTime);
			}
			
			// The index is zero-based and has no gaps over emitted points.
			writer.onPoint(recordIndex, loc, (int) hrate, (int) power);			
			recordIndex++;
		}
	}

	@Override
	public final void g(b0.b message) {
		if (message.e() != null) {
			message.e().b().longValue();
		}
		if (message.j(0) != null) {
			message.j(0).intValue();
		}
		if (message.k(1) != null) {
			message.k(1).intValue();
		}
	}

	@Override
	public final void a() {
		lapCount++;
		writer.onFinish();
	}

	@Override
	public final void d(b0.s1 message) {
	}

}
