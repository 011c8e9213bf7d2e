// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Device info message as the decoder hands it on (com.garmin.fit.DeviceInfoMesg).
package b0;

import com.garmin.fit.Mesg;

public final class d0_2 extends s1 {

	d0_2(Mesg m) {
		super(m);
	}
}
