/*
 * Fragment pager adapter that takes its page count, titles and fragments from a PagerItemList,
 * creating each fragment from the item's class name and the list's Context. It also tracks the
 * fragment at each position through weak references. instantiateItem records whatever the
 * FragmentManager returns, new or restored, and destroyItem drops that entry. getCachedFragment
 * therefore returns null for pages that are not instantiated or whose fragments are already
 * collected.
 */
package cn.lannenia.calculate.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * @描述 ItemPagerAdapter
 */
public class ItemPagerAdapter extends FragmentPagerAdapter {

    private final PagerItemList items;
    /**
     * The references are weak, so this cache never keeps a fragment alive; the initial capacity
     * equals the item count.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> fragments;

    public ItemPagerAdapter(FragmentManager fm, PagerItemList items) {
        super(fm);
        this.items = items;
        this.fragments = new SparseArrayCompat<>(items.size());
    }

    public Fragment getCachedFragment(int position) {
        WeakReference<Fragment> ref = fragments.get(position);
        return ref != null ? ref.get() : null;
    }

    protected PagerItem getPagerItem(int position) {
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when no fragment for the position exists yet in the
        // FragmentManager.
        return getPagerItem(position).createFragment(items.getContext(), position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back an existing fragment without calling getItem, so recording here also
        // covers reattached ones.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            fragments.put(position, new WeakReference<>((Fragment) fragment));
        }

        return fragment;
    }
}
