// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Device info listener (com.garmin.fit.DeviceInfoMesgListener).
package b0;

public interface o2 {
	void e(d0_2 message);
}
