// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter's crank parameters (this stand-in sends none).
package v;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

public interface v_2 {
	void b(AntPlusBikePowerPcc.CrankParameters parameters);
}
