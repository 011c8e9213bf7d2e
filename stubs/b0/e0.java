// Stand-in for the Garmin FIT SDK under the obfuscated name b0. File id listener (com.garmin.fit.FileIdMesgListener).
package b0;

public interface e0 {
	void b(k3 message);
}
