// Stand-in for the wheel widget's OnWheelChangedListener: called members only.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
