// Stand-in for the wheel widget's ArrayWheelAdapter.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter extends AbstractWheelTextAdapter {

	private final Object[] items;

	public ArrayWheelAdapter(Context context, Object[] items) {
		super(context);
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// A null item reads "null" here, where the library's toString call throws.
		return (index >= 0 && index < items.length) ? String.valueOf(items[index]) : null;
	}
}
