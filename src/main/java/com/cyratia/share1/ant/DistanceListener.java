/*
 * Power-meter distance callback, built with a wheel circumference passed to its base class, that
 * reports distance relative to a zero offset.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

final class DistanceListener extends v.h_2
{
	final int deviceNum;
	final DeviceConnectListener owner;
	
	DistanceListener(DeviceConnectListener owner, BigDecimal wheelCircumference, int deviceNum)
	{
        super(wheelCircumference);
		this.owner = owner;
		this.deviceNum = deviceNum;
	}

    @Override
	public void a(long estTimestamp, v.l_2 measurementType, BigDecimal cumulativeOperatingTime) {
		measurementType.toString();
		measurementType.ordinal();
        // The raw reading is kept in pendingZeroOffset before reporting. For example, a reading of
        // 15.5 with zeroOffset 10 passes 5.5 to onDistance.
        owner.owner.pendingZeroOffset = cumulativeOperatingTime.floatValue();
        owner.owner.onDistance(owner.owner.pendingZeroOffset - owner.owner.zeroOffset);
	}
}
