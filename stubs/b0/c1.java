// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Session listener (com.garmin.fit.SessionMesgListener).
package b0;

public interface c1 {
	void c();
}
