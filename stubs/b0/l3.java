// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Activity listener (com.garmin.fit.ActivityMesgListener).
package b0;

public interface l3 {
	void g(b message);
}
