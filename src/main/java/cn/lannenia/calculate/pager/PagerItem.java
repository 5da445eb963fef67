/*
 * Describes a page's fragment by class name and argument Bundle, plus a title and width.
 * createFragment writes the position into the bundle under a fixed key and builds the fragment
 * reflectively through Fragment.instantiate. The same bundle object is reused on every call.
 */
package cn.lannenia.calculate.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * @描述 PagerItem
 */
public class PagerItem extends PagerItemBase {

    private final String className;
    private final Bundle args;

    protected PagerItem(CharSequence title, float width, String className, Bundle args) {
        super(title, width);
        this.className = className;
        this.args = args;
    }

    public static PagerItem create(CharSequence title, float width, Class<? extends Fragment> clazz, Bundle args) {
        // Stores only the class name; the class is resolved again when the fragment is created.
        return new PagerItem(title, width, clazz.getName(), args);
    }

    public static PagerItem create(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        // Uses a default width of 1.0f.
        return create(title, 1.0f, clazz, args);
    }

    static void putPosition(Bundle args, int position) {
        args.putInt("FragmentPagerItem:Position", position);
    }

    public Fragment createFragment(Context context, int position) {
        putPosition(args, position);
        return Fragment.instantiate(context, className, args);
    }
}
