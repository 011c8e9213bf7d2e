// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Record listener (com.garmin.fit.RecordMesgListener).
package b0;

public interface x1 {
	void f(n2 message);
}
