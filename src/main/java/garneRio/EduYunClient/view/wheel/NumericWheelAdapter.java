/*
 * Computes each item's text from the range on demand instead of storing a list, and its count is
 * the range's size.
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;

/**
 * Wheel of the whole numbers minValue..maxValue; item i shows minValue + i, through the format
 * when one is given (e.g. "%02d月").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Indices outside 0..count-1 give null; with 1..12, index 0 shows 1, index 11 shows 12 and
        // index 12 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so 1..12 gives 12; with maxValue below minValue the count is 0
        // or negative and no index has text.
        return maxValue - minValue + 1;
    }
}
