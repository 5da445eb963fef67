/*
 * Puts the page of comments two levels deep, data and then content, beside a top-level status.
 * Readers check status before unwrapping.
 */
package cn.lannenia.calculate.model.bean.master;

import java.util.List;

/**
 * Whole reply of one page of a master's comments (api/comments): status (1000 = OK) and the page.
 */
public class MasterCommonResponse {

    /**
     * data : {"content":[MasterCommonBean]}
     * status : 0
     */

    private DataBean data;
    private int status;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public static class DataBean {
        /**
         * Null if data lacks a content key, so check it before iterating the page.
         */
        private List<MasterCommonBean> content;

        public List<MasterCommonBean> getContent() {
            return content;
        }
    }
}
