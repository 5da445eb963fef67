/*
 * A single callback delivers a tab's ranking list. MasterTopFragment splits it into the top three
 * and the rest.
 */
package cn.lannenia.calculate.main.homepage.view;

import cn.lannenia.base.view.BaseView;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;

import java.util.List;

public interface MasterTopView extends BaseView {
    void showMasterTops(List<MasterTop> masterTops);
}
