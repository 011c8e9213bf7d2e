// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Lap listener (com.garmin.fit.LapMesgListener).
package b0;

public interface l0 {
	void a();
}
