/*
 * Binds the ButterKnife fields to the fragment's view each time a view is created, and drops the
 * binding when that view is destroyed. The fields therefore follow the view's life, which can be
 * shorter than the fragment's.
 */
package cn.lannenia.base.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Base of the support fragments: a LifecycleProvider (RxFragment) whose views are bound by
 * ButterKnife once the view is created, and unbound with it.
 */
public class BaseFragment extends RxFragment {

    private Unbinder unbinder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
