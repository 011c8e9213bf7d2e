// Stand-in for the Garmin FIT SDK under the obfuscated name b0. File id message: com.garmin.fit.FileIdMesg.
package b0;

import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;

public final class b1 extends s1 {

	public b1() {
		super(new FileIdMesg());
	}

	/** The file type: 4 activity, 6 course. */
	public final void r(int type) {
		((FileIdMesg) m).setType(File.getByValue((short) type));
	}
}
