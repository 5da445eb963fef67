package cn.lannenia.calculate.main.message.provider;

import android.view.View;

/**
 * 消息的监听事件
 */

public interface ItemChildListener<T> {

    /**
     * Reports a tap on a child view, with the item's data and its position in the list.
     */
    void onItemChildClick(T data, View view, int position);


}
