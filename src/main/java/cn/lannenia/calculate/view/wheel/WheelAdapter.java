/*
 * Contract for wheel data: item count, item text by index and maximum text length.
 */
package cn.lannenia.calculate.view.wheel;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
