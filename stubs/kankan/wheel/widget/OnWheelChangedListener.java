package kankan.wheel.widget;

/** Stand-in for android-wheel's change listener: told the old and new current item of a wheel. */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
