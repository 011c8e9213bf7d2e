/*
 * Power-meter speed callback built on a base class that takes a wheel circumference. Its handler
 * converts the cumulative reading to a float and forwards it as calories.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

final class SpeedListener extends v.i_2
{
	final int deviceNum;
	final DeviceConnectListener owner;
	
	SpeedListener(DeviceConnectListener owner, BigDecimal wheelCircumference, int deviceNum)
	{
        super(wheelCircumference);
		this.owner = owner;
		this.deviceNum = deviceNum;
	}

	@Override
	public void a(long estTimestamp, v.l_2 measurementType, BigDecimal cumulativeOperatingTime) {
		measurementType.toString();
		measurementType.ordinal();
		final float accumulatedTime = cumulativeOperatingTime.floatValue();
        // The reading is divided by 3.6; for example, 36.0 becomes 10.0.
        owner.owner.onCalories(accumulatedTime / 3.6f);
	}

}
