/*
 * Base presenter that only keeps the Context it was built with, for its subclasses.
 */
package cn.lannenia.base.presenter;

import android.content.Context;

public class BasePresenter {

    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }
}
