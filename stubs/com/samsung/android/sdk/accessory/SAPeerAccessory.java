// Stand-in for the Samsung accessory SDK (the phone's accessory framework): the device a peer agent runs on.
package com.samsung.android.sdk.accessory;

public class SAPeerAccessory {

	final String productId;
	final String name;

	public SAPeerAccessory(String productId, String name) {
		this.productId = productId;
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}
}
