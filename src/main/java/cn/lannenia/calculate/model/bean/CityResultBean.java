/*
 * Plain holder whose public field names match the reply's JSON keys, so the keys map onto the
 * fields with no annotations; renaming a field breaks that match.
 */
package cn.lannenia.calculate.model.bean;

import java.util.List;

/**
 * Reply of the weather host's city lookup. Callers read the public fields directly and use only
 * the first entry of data.
 */
public class CityResultBean {

    /**
     * data : [{"cityid":"string","city_level_id":"string","name":"string"}]
     */

    public List<DataBean> data;

    public static class DataBean {
        public String cityid;
        public String city_level_id;
        public String name;
    }
}
