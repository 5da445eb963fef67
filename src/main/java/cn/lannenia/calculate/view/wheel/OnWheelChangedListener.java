/*
 * Callback that receives a wheel view with its old and new values.
 */
package cn.lannenia.calculate.view.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheelView, int oldValue, int newValue);
}
