package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

/** Stand-in for android-wheel's text adapter base: the items' count and text, and the text size (sp) and colour. */
public abstract class AbstractWheelTextAdapter {

	private int textSize = 18;
	private int textColor = Color.BLACK;

	protected AbstractWheelTextAdapter(Context context) {
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
