// Stand-in for the wheel widget's array adapter (obfuscated ArrayWheelAdapter).
package kankan.wheel.widget.a;

import android.content.Context;

public class c extends e {

	private final Object[] items;

	public c(Context context, Object[] items) {
		super(context);
		this.items = items;
	}

	public int b() {
		return items.length;
	}

	public CharSequence b(int index) {
		return (index >= 0 && index < items.length) ? String.valueOf(items[index]) : null;
	}
}
