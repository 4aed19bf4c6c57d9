// Stand-in for the wheel widget's changing listener (obfuscated OnWheelChangedListener): called members only.
package kankan.wheel.widget;

public interface b {
	void a(WheelView wheel, int oldValue, int newValue);
}
