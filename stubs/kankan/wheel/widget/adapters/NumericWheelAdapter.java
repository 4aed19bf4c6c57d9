// Stand-in for the wheel widget's NumericWheelAdapter.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int min, max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return format != null ? String.format(format, min + index) : Integer.toString(min + index);
	}
}
