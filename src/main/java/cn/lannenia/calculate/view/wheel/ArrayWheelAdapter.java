/*
 * Supplies wheel items from an array, giving each element's toString() text by position; a null
 * array counts as empty, and the maximum length is fixed at construction.
 */
package cn.lannenia.calculate.view.wheel;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;
    private int maxLength;

    public ArrayWheelAdapter(T[] items) {
        // With no limit given, the maximum length reported is -1.
        this(items, -1);
    }

    public ArrayWheelAdapter(T[] items, int maxLength) {
        this.items = items;
        this.maxLength = maxLength;
    }

    @Override
    public int getItemsCount() {
        return this.items == null ? 0 : this.items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return this.items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return this.maxLength;
    }
}
