// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Decoder: hands on to com.garmin.fit.Decode.
package b0;

import com.garmin.fit.Decode;

public final class z_2 {

	final Decode decode = new Decode();
}
