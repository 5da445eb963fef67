/*
 * Callbacks through which the presenter hands the screen a master list, filter options, an error
 * message or a bare filter-load failure.
 */
package cn.lannenia.calculate.main.master.column;

import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.calculate.model.bean.master.FilterBean;

import java.util.List;

public interface MasterColumnView {
    void showMessage(String msg);

    void showMasters(List<MasterItem> masters);

    void onFilterLoaded(FilterBean filterBean);

    void onError();
}
