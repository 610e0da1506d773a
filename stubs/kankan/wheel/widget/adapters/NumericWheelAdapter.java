package kankan.wheel.widget.adapters;

import android.content.Context;

/** Stand-in for android-wheel's number adapter: item i is the number min + i, up to max. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(min + index);
	}
}
