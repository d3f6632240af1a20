/*
 * Single method a caller implements to be told of a timeout.
 */
package cn.meltazo.e5_wifi.util;

public interface MeltazoDialogCallback {
	void timeOut();
}
