// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Event message: com.garmin.fit.EventMesg.
package b0;

import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;

public final class k0 extends s1 {

	public k0() {
		super(new EventMesg());
	}

	public final void r() {
		((EventMesg) m).setEvent(Event.TIMER);
	}
}
