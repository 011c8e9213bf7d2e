/*
 * Writes an activity as numbered-field messages, each built here and passed to the encoder opened
 * on the given file. Calls have a required order: setDeviceName if used, then start, which creates
 * the session and lap statistics. Then comes writeRecord for each sample, with addPause, writeLap
 * and writeSummary in between, and stop comes last. Every record feeds both SampleStats objects,
 * and writeLap turns the lap statistics into a message and then begins a fresh lap.
 */
package fit;

import b0.a1;
import b0.b1;
import b0.m0;
import b0.n1;
import b0.n2;
import b0.s1;
import b0.t_2;
import b0.v_2;
import b0.w2;
import b0.z0;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class FitActivityRecorder {

	a1 encoder;

	public FitActivityRecorder(File file) {
		try {
			encoder = new a1(file);
		} catch (b0.e1 error) {
			throw new IllegalStateException("Cannot open output file", error);
		}
		lapCount = 0;
		summaryCount = 0;
	}

	public final void addPause(long millis) {
		// Integer division drops partial seconds, so a 1500 ms pause counts as 1 s.
		long seconds = millis / 1000L;
		// A stop event at the lap's last sample time and a start event the pause's seconds later
		// bracket the pause.
		b0.k0 endTime = new b0.k0();
		endTime.c(new b0.v_2(lapStats.lastTime));
		endTime.r();
		endTime.d(b0.m0.STOP_ALL);
		endTime.p(4, (short) 0);
		encoder.c(endTime);
		b0.k0 startTime = new b0.k0();
		startTime.c(new b0.v_2(lapStats.lastTime + seconds));
		startTime.r();
		startTime.d(b0.m0.START);
		startTime.p(4, (short) 0);
		encoder.c(startTime);
		// Raising both offsets keeps the pause out of timeDelta, which SampleStats computes as
		// elapsed minus offset.
		lapStats.offset += seconds;
		sessionStats.offset += seconds;
	}

	public final void writeLap() {
		n1 fileId = new n1();
		fileId.p(254, (int) 0);
		fileId.p(2, new v_2(lapStats.startTime).b());
		fileId.c(new v_2(lapStats.lastTime));
		fileId.p(3, toSemicircles(lapStats.firstA));
		fileId.p(4, toSemicircles(lapStats.firstB));
		fileId.p(5, toSemicircles(lapStats.lastB));
		fileId.p(6, toSemicircles(lapStats.lastA));
		fileId.p(8, (float) lapStats.timeDelta);
		fileId.p(7, (float) lapStats.elapsed);
		fileId.p(9, lapStats.lastSample);
		fileId.p(13, lapStats.ratio);
		fileId.p(14, lapStats.maxM);
		fileId.p(15, (short) (int) lapStats.average1);
		fileId.p(16, (short) (int) lapStats.maxO);
		fileId.p(17, (short) (int) lapStats.average3);
		fileId.p(18, (short) (int) lapStats.maxQ);
		fileId.p(19, (int) lapStats.average2);
		fileId.p(20, (int) lapStats.maxS);
		fileId.p(21, lapStats.lastT);
		fileId.p(22, 0);
		fileId.p(11, 0);
		fileId.r();
		fileId.d(m0.STOP);
		fileId.s();
		fileId.t();
		encoder.c(fileId);
		lapStats = new SampleStats(this);
		lapCount++;
	}

	

	public final void writeRecord(long millis, double x, double y, float ele,
			float dist, float speed, int t, int hr, int pwr, int cad, int temp) {
		// Shifts Unix milliseconds onto the same epoch offset FitRecordListener adds back. The
		// first sample always takes the session start, and later samples are clamped up to it.
		long time = (millis - 631065600000L) / 1000L;
		if (sessionStats.sampleCount == 0) {
			time = sessionStats.startTime;
		} else {
			if (time < sessionStats.startTime) {
				time = sessionStats.startTime;
			}
		}

		// Every sample reaches both lap and session statistics, so start must have run to create
		// them.
		lapStats.accumulate(time, x, y, dist, speed, t, hr, pwr, cad);
		sessionStats.accumulate(time, x, y, dist, speed, t, hr, pwr, cad);

		s1 recordMessage = new n2();
		recordMessage.p(253, new v_2(time).b());
		recordMessage.p(1, toSemicircles(x));
		recordMessage.p(0, toSemicircles(y));
		recordMessage.p(2, ele);
		recordMessage.p(5, dist);
		recordMessage.p(6, speed);
		recordMessage.p(3, (short) hr);
		recordMessage.p(7, pwr);
		recordMessage.p(4, (short) cad);
		recordMessage.p(13, (byte) temp);

		encoder.c(recordMessage);
	}

	public final void start(String isoTime) {
		sessionStats = new SampleStats(this);
		lapStats = new SampleStats(this);
		lastLapCount = lapCount;

		// Takes the date from characters 0-9 and the hour and minute from 11-12 and 14-15, so the
		// characters at 10 and 13 may be anything.
		if (isoTime.startsWith("20") && isoTime.length() >= 16) {
			isoTime = isoTime.substring(0, 10) + "T" + isoTime.substring(11, 13) + ":" + isoTime.substring(14, 16) + "Z";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			// The Z is literal text, so the time is parsed in the default zone; if parsing fails,
			// startTime keeps its default of 0.
			format.setTimeZone(TimeZone.getDefault());
			Date startTime = format.parse(isoTime, new ParsePosition(0));
			if (startTime != null) {
				sessionStats.startTime = (startTime.getTime() - 631065600000L) / 1000L;
			}
		} else {
			sessionStats.startTime = (new Date().getTime() - 631065600000L) / 1000L;
		}
		
		long time = (new Date().getTime() - 631065600000L) / 1000L;
		b1 fileId = new b1();
		// deviceName picks the value passed to r here and the kind of closing message stop writes.
		if (deviceName == null) {
			fileId.r(4);
		} else {
			fileId.r(6);
		}
		fileId.p(1, 1);
		fileId.p(2, 1836);
		fileId.p(3, 12345L);
		fileId.p(4, new v_2(time).b());
		encoder.c(fileId);

		s1 fileCreator = new z0();
		fileCreator.p(0, 1440);
		fileCreator.p(1, (short) 255);
		encoder.c(fileCreator);
	}

	public final void stop() {
		long time = (new Date().getTime() - 631065600000L) / 1000L;
		if (deviceName == null) {
			b0.b endTime = new b0.b();
			endTime.c(new v_2(time));
			endTime.p(1, summaryCount);
			endTime.p(0, (float) totalTime);
			endTime.s();
			endTime.r();
			endTime.d(m0.STOP);
			encoder.c(endTime);
		} else {
			s1 deviceInfo = new t_2();
			deviceInfo.p(5, deviceName);
			encoder.c(deviceInfo);
		}
		encoder.b();
	}

	public final void writeSummary() {
		// Closes the current lap first, so the session message follows its last lap.
		writeLap();
		// totalTime sums timeDelta over all summaries and is written by stop.
		totalTime += sessionStats.timeDelta;
		w2 fileId = new w2();
		fileId.p(254, 0);
		fileId.p(2, new v_2(sessionStats.startTime).b());
		fileId.c(new v_2(sessionStats.lastTime));
		fileId.p(3, toSemicircles(sessionStats.firstA));
		fileId.p(4, toSemicircles(sessionStats.firstB));
		fileId.p(8, (float) sessionStats.timeDelta);
		fileId.p(7, (float) sessionStats.elapsed);
		fileId.p(9, sessionStats.lastSample);
		fileId.p(14, sessionStats.ratio);
		fileId.p(15, sessionStats.maxM);
		fileId.p(16, (short) (int) sessionStats.average1);
		fileId.p(17, (short) (int) sessionStats.maxO);
		fileId.p(18, (short) (int) sessionStats.average3);
		fileId.p(19, (short) (int) sessionStats.maxQ);
		fileId.p(20, (int) sessionStats.average2);
		fileId.p(21, (int) sessionStats.maxS);
		fileId.p(22, (int) sessionStats.lastT);
		fileId.p(23, 0);
		fileId.p(11, 0);
		// Fields 26 and 25 get the lap count now and the lap count as it was at start.
		fileId.p(26, (int) sessionStats.owner.lapCount);
		fileId.p(25, (int) sessionStats.owner.lastLapCount);
		fileId.p(10, 5000L);
		fileId.s();
		fileId.t();
		fileId.r();
		fileId.d(m0.STOP);
		encoder.c(fileId);
		summaryCount++;
	}

	
	public final void setDeviceName(String name) {
		deviceName = name;
	}

	int lapCount, summaryCount, lastLapCount;
	long totalTime;

	String deviceName = null;
	SampleStats sessionStats, lapStats;

	static int toSemicircles(double coord) {
		// Maps 180 degrees to 2^31, so 90.0 gives 1073741824; the cast truncates toward zero.
		return (int) (coord * 0x80000000L / 180.0);
	}

}
