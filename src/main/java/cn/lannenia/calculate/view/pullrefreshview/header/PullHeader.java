/*
 * Abstract header for SpringView: subclasses inflate their views and react to the pull callbacks,
 * while the two base methods set how far the header must be pulled and how far it can be pulled.
 * The limit defaults to the header's measured height and the maximum to twice that, so a header 80
 * px tall refreshes from 80 px and stops at 160.
 */
package cn.lannenia.calculate.view.pullrefreshview.header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Header of a SpringView. createView attaches the header's views to the SpringView given as
 * parent; the SpringView then takes its last child as the header view, which is the view passed
 * to the callbacks below.
 */
public abstract class PullHeader {

    /**
     * Inflates the header into parent (attached), returning the parent or the inflated view.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * The pull passed the limit and was released: refreshing starts.
     */
    public abstract void startRefresh();

    /**
     * A pull starts.
     */
    public abstract void onPulling(View headerView);

    /**
     * The header moved by dy pixels while pulled.
     */
    public abstract void onScrolled(View headerView, int dy);

    /**
     * The pull crossed the limit: belowLimit true when it is short of the refresh distance.
     */
    public abstract void onStateChanged(View headerView, boolean belowLimit);

    /**
     * The header went back after a refresh or a pull short of the limit.
     */
    public abstract void reset();

    /**
     * Distance to pull before releasing refreshes: the header's own height.
     */
    public int getDragLimitHeight(View headerView) {
        // Zero before the header is measured; SpringView then falls back to its own default.
        return headerView.getMeasuredHeight();
    }

    /**
     * Farthest the header can be pulled: twice the limit.
     */
    public int getDragMaxHeight(View headerView) {
        return getDragLimitHeight(headerView) * 2;
    }
}
