// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: a cadence sensor found by a scan.
package x;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

public final class i_2 {

	public final AsyncScanController.AsyncScanResultDeviceInfo a;

	public i_2(AsyncScanController.AsyncScanResultDeviceInfo device) {
		a = device;
	}
}
