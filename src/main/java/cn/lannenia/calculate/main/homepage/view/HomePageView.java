/*
 * Callbacks through which the presenter delivers home data. In HomePageFragment, showHomePage
 * handles network data (ending the refresh and saving it), updateHomePage handles cached data, and
 * showAdModel handles ads.
 */
package cn.lannenia.calculate.main.homepage.view;

import cn.lannenia.base.view.BaseView;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.homepage.HomePageBean;

public interface HomePageView extends BaseView {

    void showHomePage(HomePageBean model);

    void updateHomePage(HomePageBean cachedBean);

    void showAdModel(ADModelWrapper model);
}
