// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: access to a plugin of the ANT+ plugin service. The service is not here: no access is ever granted.
package x;

import android.content.Context;

public final class PluginConnector {

	public static ReleaseHandle requestAccess(Context context, PluginBase plugin, AccessResultReceiver receiver) {
		// The receiver is never called here, unlike the ANT+ plugin library, which reports an
		// access result to it.
		return new ReleaseHandle();
	}
}
