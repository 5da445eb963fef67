/*
 * Holds three lists of TypeBean choices, all of the same shape: a name and an int type.
 */
package cn.lannenia.calculate.model.bean.master;

import java.util.List;

/**
 * Choices of the master filter (api/masters/enum): the two groups of service fields and the two
 * sexes, boy first and girl second.
 */
public class FilterBean {

    /**
     * needField : [{"name":"string","type":0}]
     * unneedField : [{"name":"string","type":0}]
     * sex : [{"name":"string","type":1},{"name":"string","type":0}]
     */

    private List<TypeBean> needField;
    private List<TypeBean> unneedField;
    private List<TypeBean> sex;

    public List<TypeBean> getNeedField() {
        return needField;
    }

    /**
     * Each entry's int type identifies the sex, so a caller can match on type instead of relying
     * on list order.
     */
    public List<TypeBean> getSex() {
        return sex;
    }

    public List<TypeBean> getUnneedField() {
        return unneedField;
    }
}
