// Stand-in for the wheel widget's AbstractWheelTextAdapter: item count, item text and text size.
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter {

	protected final Context context;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	/** Item text, null when out of range. */
	public abstract CharSequence getItemText(int index);

	public void setTextSize(int size) {
		textSize = size;
	}

	public int getTextSize() {
		return textSize;
	}
}
