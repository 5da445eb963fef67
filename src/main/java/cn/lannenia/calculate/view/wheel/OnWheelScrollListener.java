/*
 * Callback pair notified when a wheel view starts and finishes scrolling.
 */
package cn.lannenia.calculate.view.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheelView);

    void onScrollingFinished(WheelView wheelView);
}
