// Stand-in for the wheel widget's text adapter base: item count, item text and text size.
package kankan.wheel.widget.a;

import android.content.Context;

public abstract class e {

	protected final Context context;
	private int textSize = 24;

	protected e(Context context) {
		this.context = context;
	}

	/** Item count. */
	public abstract int b();

	/** Item text, null when out of range. */
	public abstract CharSequence b(int index);

	/** Sets the text size. */
	public void a(int size) {
		textSize = size;
	}

	/** Text size. */
	public int a() {
		return textSize;
	}
}
