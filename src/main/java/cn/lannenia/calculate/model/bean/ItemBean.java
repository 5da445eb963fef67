/*
 * Holds a label's text and whether it is chosen; isSelect starts false.
 */
package cn.lannenia.calculate.model.bean;

/**
 * One selectable label of the comment page. Not read from JSON.
 */
public class ItemBean {

    public String name;
    public boolean isSelect;

    public ItemBean(String name) {
        this.name = name;
    }
}
