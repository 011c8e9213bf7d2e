// Stand-in for the Garmin FIT SDK under the obfuscated name b0. File id message as the decoder hands it on (com.garmin.fit.FileIdMesg).
package b0;

import com.garmin.fit.Mesg;

public final class k3 extends s1 {

	k3(Mesg m) {
		super(m);
	}

	/** The manufacturer, 0 when the file names none. */
	public final int r() {
		Integer value = k(1);
		return value == null ? 0 : value;
	}
}
