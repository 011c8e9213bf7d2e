// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Event types: the com.garmin.fit.EventType values the code uses.
package b0;

public enum m0 {
	START, STOP, STOP_ALL
}
