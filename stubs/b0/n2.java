// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Record message: com.garmin.fit.RecordMesg.
package b0;

import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;

public final class n2 extends s1 {

	public n2() {
		super(new RecordMesg());
	}

	n2(Mesg m) {
		super(m);
	}
}
