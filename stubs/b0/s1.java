// Stand-in for the Garmin FIT SDK under the obfuscated name b0. Message base: hands on to com.garmin.fit.Mesg.
package b0;

import com.garmin.fit.EventType;
import com.garmin.fit.Mesg;

public class s1 {

	final Mesg m;

	s1(Mesg m) {
		this.m = m;
	}

	public final void p(int field, Object value) {
		m.setFieldValue(field, value);
	}

	public final void c(v_2 time) {
		m.setFieldValue(253, time.b());
	}

	public final void d(m0 type) {
		m.setFieldValue("event_type", EventType.valueOf(type.name()).getValue());
	}

	public final Object n(int field) {
		return m.getFieldValue(field);
	}

	public final Integer k(int field) {
		return m.getFieldIntegerValue(field);
	}

	public final Float j(int field) {
		return m.getFieldFloatValue(field);
	}

	public final Short m(int field) {
		return m.getFieldShortValue(field);
	}

	public final Byte i(int field) {
		return m.getFieldByteValue(field);
	}

	public final int l() {
		return 253;
	}

	public final v_2 q(int field) {
		Long value = m.getFieldLongValue(field);
		return value == null ? null : new v_2(value);
	}

	public final v_2 e() {
		return q(253);
	}
}
