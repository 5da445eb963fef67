/*
 * Holds the master tab's three raw lists. topics become MasterOperationBean rows of type 4,
 * commont becomes HotCommon rows of type 6, and scrollingTexts holds ScrollBean records. Each
 * getter returns the stored list, not a copy.
 */
package cn.lannenia.calculate.model.bean.master;

import java.util.List;

/**
 * Body of the master tab (api/tab/master), also cached as JSON. The lists are Gson's ArrayLists,
 * which the page expands into its rows. "commont" is the server's spelling.
 */
public class MasterTabBean {

    /**
     * topics : [MasterOperationBean]
     * commont : [HotCommon]
     * scrollingTexts : [ScrollBean]
     */

    private List<MasterOperationBean> topics;
    private List<HotCommon> commont;
    private List<ScrollBean> scrollingTexts;

    public List<HotCommon> getCommont() {
        return commont;
    }

    public List<ScrollBean> getScrollingTexts() {
        return scrollingTexts;
    }

    public List<MasterOperationBean> getTopics() {
        return topics;
    }
}
