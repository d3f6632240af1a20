/** The items of a WheelView, taken from an array; each shows as its toString(). */
package cn.meltazo.e5_wifi.view.wheel;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The text of the item at index, or null when index is out of range. */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}
}
