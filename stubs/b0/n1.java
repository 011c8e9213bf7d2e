// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Lap message: com.garmin.fit.LapMesg.
package b0;

import com.garmin.fit.Event;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapTrigger;
import com.garmin.fit.Sport;

public final class n1 extends s1 {

	public n1() {
		super(new LapMesg());
	}

	public final void r() {
		((LapMesg) m).setEvent(Event.LAP);
	}

	public final void s() {
		((LapMesg) m).setSport(Sport.CYCLING);
	}

	public final void t() {
		((LapMesg) m).setLapTrigger(LapTrigger.MANUAL);
	}
}
