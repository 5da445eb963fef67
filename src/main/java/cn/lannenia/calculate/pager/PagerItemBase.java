/*
 * Holds a page title and width fixed at construction; only the title is exposed.
 */
package cn.lannenia.calculate.pager;

/**
 * @描述 PagerItemBase
 */
public abstract class PagerItemBase {

    private final CharSequence title;
    private final float width;

    protected PagerItemBase(CharSequence title, float width) {
        this.title = title;
        this.width = width;
    }

    public CharSequence getTitle() {
        return title;
    }
}
