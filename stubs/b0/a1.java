// Stand-in for the Garmin FIT SDK under the obfuscated name b0. File encoder: hands on to com.garmin.fit.FileEncoder.
package b0;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;

import java.io.File;

public final class a1 {

	final FileEncoder encoder;

	public a1(File file) {
		try {
			encoder = new FileEncoder(file, Fit.ProtocolVersion.V1_0);
		} catch (FitRuntimeException e) {
			throw new e1(e);
		}
	}

	public final void c(s1 message) {
		encoder.write(message.m);
	}

	public final void b() {
		encoder.close();
	}
}
