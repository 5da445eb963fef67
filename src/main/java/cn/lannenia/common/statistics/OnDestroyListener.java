/*
 * Called by ETADLayout when it is detached from its window.
 */
package cn.lannenia.common.statistics;

/**
 * view destroy监听
 */
public interface OnDestroyListener {
    public void onViewDestroyed();
}
