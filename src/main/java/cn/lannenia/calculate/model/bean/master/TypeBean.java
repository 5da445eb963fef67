/*
 * A filter choice whose selection lives on the bean itself; setSelect changes it, and toString
 * yields the bare id for joining into a request.
 */
package cn.lannenia.calculate.model.bean.master;

/**
 * One filter choice: its name, its id (type) and whether it is selected. The selection is kept
 * on the bean by the filter drawer, not read from JSON.
 */
public class TypeBean {

    private String name;
    private int type;
    /**
     * Starts as the constructor's argument, and afterwards only setSelect changes it.
     */
    private boolean select;

    public TypeBean(String name, int type, boolean select) {
        this.name = name;
        this.type = type;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * The id, so a list of choices joins into the "fields" parameter, e.g. "3,5".
     */
    @Override
    public String toString() {
        return String.valueOf(type);
    }
}
