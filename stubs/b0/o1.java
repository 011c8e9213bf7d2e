// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Listener for every message (com.garmin.fit.MesgListener).
package b0;

public interface o1 {
	void d(s1 message);
}
