/*
 * ArrayList of pager items that also keeps the Context given at construction, so a consumer can
 * build fragments from the list alone.
 */
package cn.lannenia.calculate.pager;

import android.content.Context;

import java.util.ArrayList;

/**
 * @描述 ContextItemList
 */

public abstract class ContextItemList<T extends PagerItemBase> extends ArrayList<T> {

    private final Context context;

    protected ContextItemList(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
