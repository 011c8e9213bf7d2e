// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Time: hands on to com.garmin.fit.DateTime (seconds since 1989-12-31 00:00 UTC).
package b0;

import com.garmin.fit.DateTime;

public final class v_2 {

	final DateTime time;

	public v_2(long seconds) {
		time = new DateTime(seconds);
	}

	public final Long b() {
		return time.getTimestamp();
	}
}
