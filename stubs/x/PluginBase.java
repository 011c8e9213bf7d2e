// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: base of a plugin that talks to the ANT+ plugin service. The service is not here: nothing is sent.
package x;

import android.content.Intent;
import android.os.Message;

public abstract class PluginBase {

	protected abstract String getPluginPrintableName();

	protected abstract int getRequiredServiceVersion();

	protected abstract Intent getServiceBindIntent();

	protected void handlePluginEvent(Message message) {
	}

	protected final void subscribeToEvent(int event) {
	}
}
