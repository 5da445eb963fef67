/*
 * A titled group that holds a list of ChildsBean entries. Each entry has its own title, a string
 * id and a file url.
 */
package cn.lannenia.calculate.model.bean.master;

import java.util.List;

/**
 * One category with its services. A service's id is a number written as a string; it opens the
 * master column of that service type.
 */
public class CategoryBean {

    /**
     * title : string
     * childs : [{"title":"string","id":"0","fileUrl":"string"}]
     */

    private String title;
    private List<ChildsBean> childs;

    public List<ChildsBean> getChilds() {
        return childs;
    }

    public String getTitle() {
        return title;
    }

    public static class ChildsBean {
        private String title;
        /**
         * Stays a String, so the caller must parse it, e.g. "12" to 12, before using it as a
         * number.
         */
        private String id;
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
