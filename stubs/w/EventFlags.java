// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name w = pcc.defines: flags of a data event, one bit each.
package w;

import java.util.EnumSet;

public enum EventFlags {
	ESTIMATED_TIMESTAMP;

	public static EnumSet<EventFlags> fromRawValue(long value) {
		EnumSet<EventFlags> flags = EnumSet.noneOf(EventFlags.class);
		for (EventFlags flag : values()) {
			if ((value & (1L << flag.ordinal())) != 0) flags.add(flag);
		}
		return flags;
	}
}
