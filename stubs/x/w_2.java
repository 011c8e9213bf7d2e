// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of a scan's results.
package x;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

public interface w_2 {
	void b(AsyncScanController.AsyncScanResultDeviceInfo device);

	void a(w.d_2 stopReason);
}
