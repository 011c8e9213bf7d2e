// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service): the bike power meter's data types.
// The meter itself is v.x_2.
package com.dsi.ant.plugins.antplus.pcc;

public class AntPlusBikePowerPcc {

	public static class CrankParameters {

		final int status;

		public CrankParameters(int status) {
			this.status = status;
		}

		public int a() {
			return status;
		}
	}

	/** Kinds of calibration message; the two custom ones (ordinals 7 and 8) carry bytes. */
	public enum CalibrationId {
		UNRECOGNIZED, CALIBRATION_SUCCESS, CALIBRATION_FAIL, AUTO_ZERO_SUCCESS, AUTO_ZERO_FAIL,
		ZERO_OFFSET, SLOPE, CUSTOM_CALIBRATION_RESPONSE, CUSTOM_CALIBRATION_UPDATE
	}

	public static class CalibrationMessage {

		public final Integer a;
		public final CalibrationId b;
		public final Integer c;
		public final byte[] d;

		/** data, kind, offset and the bytes of a custom calibration. */
		public CalibrationMessage(Integer data, CalibrationId id, Integer offset, byte[] bytes) {
			a = data;
			b = id;
			c = offset;
			d = bytes;
		}
	}
}
