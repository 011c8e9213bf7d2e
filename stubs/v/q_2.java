// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter's calibration messages.
package v;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

public interface q_2 {
	void a(AntPlusBikePowerPcc.CalibrationMessage message);
}
