// Stands in for the smart-config SDK: the callbacks SnifferSmartLinker makes, from its own thread.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

	/** The device took the Wi-Fi settings and told its MAC. */
	void onLinked(SmartLinkedModule module);

	/** Called after onLinked when the configuration run has finished. */
	void onCompleted();

	/** No device answered in time, the connection failed, or the answer was not understood. */
	void onTimeOut();
}
