// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Broadcaster: hands on to com.garmin.fit.MesgBroadcaster.
package b0;

import com.garmin.fit.MesgBroadcaster;

import java.io.InputStream;

public final class t1 {

	final MesgBroadcaster broadcaster;
	x1 records;
	l0 laps;
	c1 sessions;
	l3 activities;
	e0 fileIds;
	o2 deviceInfos;
	o1 messages;

	public t1(z_2 decoder) {
		broadcaster = new MesgBroadcaster(decoder.decode);
	}

	public final void e(x1 listener) {
		records = listener;
	}

	public final void i(l0 listener) {
		laps = listener;
	}

	public final void c(c1 listener) {
		sessions = listener;
	}

	public final void g(l3 listener) {
		activities = listener;
	}

	public final void f(e0 listener) {
		fileIds = listener;
	}

	public final void h(o2 listener) {
		deviceInfos = listener;
	}

	public final void b(o1 listener) {
		messages = listener;
	}

	/** Decodes the stream and hands each message on to the listener of its kind. */
	public final void j(InputStream input) {
		if (records != null) broadcaster.addListener((com.garmin.fit.RecordMesgListener) m -> records.f(new n2(m)));
		if (laps != null) broadcaster.addListener((com.garmin.fit.LapMesgListener) m -> laps.a());
		if (sessions != null) broadcaster.addListener((com.garmin.fit.SessionMesgListener) m -> sessions.c());
		if (activities != null) broadcaster.addListener((com.garmin.fit.ActivityMesgListener) m -> activities.g(new b(m)));
		if (fileIds != null) broadcaster.addListener((com.garmin.fit.FileIdMesgListener) m -> fileIds.b(new k3(m)));
		if (deviceInfos != null) broadcaster.addListener((com.garmin.fit.DeviceInfoMesgListener) m -> deviceInfos.e(new d0_2(m)));
		if (messages != null) broadcaster.addListener((com.garmin.fit.MesgListener) m -> messages.d(new s1(m)));
		broadcaster.run(input);
	}
}
