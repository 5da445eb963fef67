/*
 * A top-level wrapper whose only key, data, is the list of CategoryBean groups.
 */
package cn.lannenia.calculate.model.bean.master;

import java.util.List;

/**
 * All service categories, read from the bundled asset more.txt.
 */
public class CategorysBean {

    /**
     * data : [CategoryBean]
     */

    private List<CategoryBean> data;

    public List<CategoryBean> getData() {
        return data;
    }
}
