// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a value with its flags.
package v;

import java.util.EnumSet;

public interface ValueSink {
	void record(long timestamp, EnumSet flags, int code, long window, ItemLongClickListener payload);
}
