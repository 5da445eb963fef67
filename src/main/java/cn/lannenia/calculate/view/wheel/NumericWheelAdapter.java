/*
 * Presents the consecutive integers from minValue to maxValue as wheel items, computing each item
 * from its index instead of storing a list, and optionally formatting it through a String.format
 * pattern.
 */
package cn.lannenia.calculate.view.wheel;

public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter() {
        this(0, 9);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so a range of 3 to 7 gives 5 items, and the default 0 to 9 gives
        // 10.
        return (this.maxValue - this.minValue) + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = this.minValue + index;
            return this.format != null ? String.format(this.format, Integer.valueOf(value)) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // For -12 to 5 this takes 12, which has 2 digits, and the sign makes 3.
        int max = Math.max(Math.abs(this.maxValue), Math.abs(this.minValue));
        int maxLen = Integer.toString(max).length();
        // one extra character for the minus sign
        if (this.minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
