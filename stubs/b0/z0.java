// Stand-in for the Garmin FIT SDK under the obfuscated name b0. File creator message: com.garmin.fit.FileCreatorMesg.
package b0;

import com.garmin.fit.FileCreatorMesg;

public final class z0 extends s1 {

	public z0() {
		super(new FileCreatorMesg());
	}
}
