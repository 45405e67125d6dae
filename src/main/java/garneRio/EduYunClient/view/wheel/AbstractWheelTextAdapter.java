/*
 * Base wheel adapter that turns each item's text from a subclass into a single-line TextView.
 * Subclasses supply getItemsCount and getItemText. getItem reuses the passed view or builds a new
 * TextView, fills in the text, applies the styling held in the fields and tags the view with its
 * index. The setters only change fields, so new styling applies to views produced afterwards.
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Abstract class for wheel text adapters.
 *
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	// Text settings
	private int textColor = 0xFF101010;
	private int textColorCenter = 0xFF101010;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Used as the minimum view height in pixels, and defaults to the same 24 as the text size.
	 */
	private int viewHeight = DEFAULT_TEXT_SIZE;
	private int gravity = Gravity.CENTER;
	private boolean bold = false;

	// Default text color
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	// Default text size
	public static final int DEFAULT_TEXT_SIZE = 24;
	
	protected Context context;

	// Constructors
	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColorCenter() {
		return textColorCenter;
	}

	public void setTextColorCenter(int textColorCenter) {
		this.textColorCenter = textColorCenter;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
	public boolean getIfBold()
	{
		return bold;
	}
	
	public void setIfBold(boolean bold)
	{
		this.bold = bold;
	}
	
	public void setHeight(int viewHeight)
	{
		this.viewHeight = viewHeight;
	}

	public void setGravity(int gravity)
	{
		this.gravity = gravity;
	}

	// Adapter interface
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..count-1 yields null instead of a view.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = new TextView(context);
			}

			// A recycled view must be a TextView, or this cast throws ClassCastException.
			TextView textView = (TextView) convertView;
			CharSequence text = getItemText(index);
			// Null item text is shown as an empty string.
			textView.setText(text == null ? "" : text);
			configureTextView(textView);
			convertView.setTag(index);
			return convertView;
		}
		return null;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(context);
		}
		TextView textView = (TextView) convertView;
		// Empty slots get the same styling, so they match the height of real items.
		configureTextView(textView);

		return convertView;
	}

	/**
	 * Configures text view. Is called for the TEXT views.
	 */
	protected void configureTextView(TextView txt) {
		txt.setTextColor(textColor);
		txt.setGravity(gravity);
		// Sizes are raw pixels, not scaled units, so the default 24 means 24 px.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txt.setLines(1);
		txt.setMinHeight(viewHeight);
		// The plain branch resets the typeface, so a recycled view that was bold does not stay
		// bold.
		if(bold)
			txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		else
			txt.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Returns text for specified item
	 *
	 * @param index
	 *            the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

}
