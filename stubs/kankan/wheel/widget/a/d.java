// Stand-in for the wheel widget's numeric adapter (obfuscated NumericWheelAdapter).
package kankan.wheel.widget.a;

import android.content.Context;

public class d extends e {

	private final int min, max;
	private final String format;

	public d(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public d(Context context, int min, int max, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int b() {
		return max - min + 1;
	}

	public CharSequence b(int index) {
		if (index < 0 || index >= b()) {
			return null;
		}
		return format != null ? String.format(format, min + index) : Integer.toString(min + index);
	}
}
