/*
 * List of PagerItem bound to a Context and assembled through a Builder. Each add appends, so page
 * positions follow the order of the calls.
 */
package cn.lannenia.calculate.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * @描述 PagerItemList
 */
public class PagerItemList extends ContextItemList<PagerItem> {

    public PagerItemList(Context context) {
        super(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final PagerItemList items;

        public Builder(Context context) {
            items = new PagerItemList(context);
        }

        public Builder add(PagerItem item) {
            items.add(item);
            return this;
        }

        public Builder add(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
            // Shorthand that creates the item with the default width of 1.0f.
            return add(PagerItem.create(title, clazz, args));
        }

        public PagerItemList build() {
            // Returns the same list it filled, not a copy, so later add calls on this builder also
            // change the built list.
            return items;
        }
    }
}
