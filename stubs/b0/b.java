// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Activity message: com.garmin.fit.ActivityMesg.
package b0;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Event;
import com.garmin.fit.Mesg;

public final class b extends s1 {

	public b() {
		super(new ActivityMesg());
	}

	b(Mesg m) {
		super(m);
	}

	public final void r() {
		((ActivityMesg) m).setEvent(Event.ACTIVITY);
	}

	public final void s() {
		((ActivityMesg) m).setType(Activity.MANUAL);
	}
}
