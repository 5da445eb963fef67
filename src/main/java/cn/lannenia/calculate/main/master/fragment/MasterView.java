/*
 * Callbacks MasterPresenter uses to hand tab data, ad sections and errors to the master fragment;
 * showTabAndCache can also request caching.
 */
package cn.lannenia.calculate.main.master.fragment;

import cn.lannenia.calculate.model.bean.master.MasterTabBean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Map;

public interface MasterView {
    void showTab(MasterTabBean tab);

    void showTabAndCache(MasterTabBean tab, boolean shouldCache);

    void showError(Throwable e);

    void addItems(Map<Integer, MultiItemEntity> items);
}
