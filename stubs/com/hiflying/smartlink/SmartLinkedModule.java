// Stands in for the smart-config SDK: the device that answered, known by its MAC.
package com.hiflying.smartlink;

public class SmartLinkedModule {

	private final String mac;

	public SmartLinkedModule(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}
}
