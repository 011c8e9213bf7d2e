// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Encoder error: wraps com.garmin.fit.FitRuntimeException.
package b0;

public class e1 extends RuntimeException {

	e1(Throwable cause) {
		super(cause);
	}
}
