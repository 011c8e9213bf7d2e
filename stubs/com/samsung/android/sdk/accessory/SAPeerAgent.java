// Stand-in for the Samsung accessory SDK (the phone's accessory framework): a peer agent, on the watch.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {

	final SAPeerAccessory accessory;

	public SAPeerAgent(SAPeerAccessory accessory) {
		this.accessory = accessory;
	}

	public SAPeerAccessory getAccessory() {
		return accessory;
	}
}
