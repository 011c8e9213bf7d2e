// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Session message: com.garmin.fit.SessionMesg.
package b0;

import com.garmin.fit.Event;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionTrigger;
import com.garmin.fit.Sport;

public final class w2 extends s1 {

	public w2() {
		super(new SessionMesg());
	}

	public final void r() {
		((SessionMesg) m).setEvent(Event.SESSION);
	}

	public final void s() {
		((SessionMesg) m).setSport(Sport.CYCLING);
	}

	public final void t() {
		((SessionMesg) m).setTrigger(SessionTrigger.ACTIVITY_END);
	}
}
