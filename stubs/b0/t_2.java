// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Course message: com.garmin.fit.CourseMesg.
package b0;

import com.garmin.fit.CourseMesg;

public final class t_2 extends s1 {

	public t_2() {
		super(new CourseMesg());
	}
}
