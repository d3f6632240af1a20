/** Told by a WheelView whenever its current item changes. */
package cn.meltazo.e5_wifi.view.wheel;

public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the index before the change
	 * @param newValue the index now current
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
