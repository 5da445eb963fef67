/*
 * A multi-type recycler adapter for the home page. Each item's view type is the bean's own
 * getItemType value, and the provider registered for that type renders it. The constructor starts
 * with no data and calls finishInitialize, which in this adapter library runs
 * registerItemProvider.
 */
package cn.lannenia.calculate.main.homepage;

import cn.lannenia.calculate.main.homepage.provider.AdListProvider;
import cn.lannenia.calculate.main.homepage.provider.BannerProvider;
import cn.lannenia.calculate.main.homepage.provider.IconAdProvider;
import cn.lannenia.calculate.main.homepage.provider.MasterListProvider;
import cn.lannenia.calculate.main.homepage.provider.MasterTopProvider;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

public class HomePageAdapter extends MultipleItemRvAdapter<HomePageBeanType, BaseViewHolder> {

    public HomePageAdapter() {
        super(null);
        finishInitialize();
    }

    /*
    以下是关键，我们需要将type数据放入adapter中
     */
    @Override
    protected int getViewType(HomePageBeanType homePageBeanType) {
        return homePageBeanType.getItemType();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new AdListProvider());
        mProviderDelegate.registerProvider(new IconAdProvider());
        // BannerProvider gets the adapter's RecyclerView as returned at the moment registration
        // runs.
        mProviderDelegate.registerProvider(new BannerProvider(getRecyclerView()));
        mProviderDelegate.registerProvider(new MasterListProvider());
        mProviderDelegate.registerProvider(new MasterTopProvider());
    }
}
