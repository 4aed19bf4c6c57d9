// Stand-in for the wheel widget's scrolling listener (obfuscated OnWheelScrollListener): called members only.
package kankan.wheel.widget;

public interface d {
	/** Scrolling started. */
	void a(WheelView wheel);

	/** Scrolling finished. */
	void b(WheelView wheel);
}
