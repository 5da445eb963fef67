/*
 * Shows the home page as a pull-to-refresh list of up to five sections: icon, module and banner
 * ads, then hot and recommended masters. The presenter delivers cached and network home data
 * through updateHomePage and showHomePage, and ad data through showAdModel. Each of these stores
 * the new data and calls refreshDataList, which rebuilds typeList from the five section fields in
 * a fixed order and hands it to the adapter. Exposure is reported when scrolling stops and 500 ms
 * after each rebuild.
 */
package cn.lannenia.calculate.main.homepage.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.main.homepage.HomePageAdapter;
import cn.lannenia.calculate.main.homepage.presenter.HomePagePresenter;
import cn.lannenia.calculate.main.homepage.view.HomePageView;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.homepage.HomePageBean;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.view.PullHeaderView;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.ExposureTracker;
import cn.lannenia.common.statistics.Statistics;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements HomePageView {

    @BindView(R.id.ll_root)
    LinearLayout ll_root;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_back)
    ETIconButtonTextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pull_to_refresh)
    SpringView mPullToRefresh;
    @BindView(R.id.top_line)
    View topLine;

    private HomePagePresenter presenter;
    private HomePageAdapter adapter;
    private HomePageBean homePageBean = null;
    /**
     * Reused across rebuilds: cleared and refilled by refreshDataList. The refresh listener reads
     * its size to tell whether any section has been shown yet.
     */
    private List<HomePageBeanType> typeList = new ArrayList<>();

    /**
     * Mirrors the last onHiddenChanged value so that onResume skips the page-view report while the
     * fragment is hidden.
     */
    private boolean hidden = false;

    private View findMasterView;
    private Handler handler = new Handler();

    /**
     * Last ad result, from the cache or the network. A pull-to-refresh reloads ads when this is
     * null or has no layout entries.
     */
    private ADModelWrapper adModel;
    /**
     * Section fields stay null while a section has no data; refreshDataList adds only the non-null
     * ones. The three ad sections are set by buildAdTypes and the two master sections by
     * updateMasterTypes.
     */
    private HomePageBeanType moduleType;
    private HomePageBeanType bannerType;
    private HomePageBeanType iconType;
    private HomePageBeanType hotMasterType;
    private HomePageBeanType rcmdMasterType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The presenter must exist before loadAdData and the refresh listener call into it.
        // initViews only registers listeners that use it later.
        presenter = new HomePagePresenter(getActivity(), this, this);
        presenter.loadHomePage(getActivity());
        // Both the network request and the cached read are started. Each result arrives through
        // its own callback, and whichever arrives last decides the master sections.
        presenter.loadCachedHomePage();
        initTitleBar();
        loadAdData();
    }

    private void initTitleBar() {
        btnBack.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.app_name));
    }

    private void initViews() {
        initRecyclerView();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_homepage, null);
        findMasterView = header.findViewById(R.id.rl_find_master);
        adapter.addHeaderView(header);

        // From KitKat on, the root is pushed down by the status bar height, so the title bar
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = CommonUtil.getStatusBarHeight(getActivity());
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_root.getLayoutParams();
            lp.topMargin = statusHeight;
        }

        mPullToRefresh.setHeader(new PullHeaderView());
        mPullToRefresh.setEnableFooter(false);
        mPullToRefresh.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ads are reloaded only when nothing has been shown yet, no ad model exists, or it
                // has no layout entries. Otherwise the existing ad sections are kept and only the
                // home data is reloaded.
                if (typeList.size() == 0) {
                    loadAdData();
                } else if (adModel == null) {
                    loadAdData();
                } else if (adModel.getLayout() == null || adModel.getLayout().size() == 0) {
                    loadAdData();
                }
                presenter.loadHomePage(getActivity());
            }

            @Override
            public void onLoadMore() {

            }

        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is measured only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        ETADLayout etad = header.findViewById(R.id.ad_layout);
        etad.setTrackInfo(-101, 1, 0);
        initHeaderClick();
    }

    private void initRecyclerView() {
        adapter = new HomePageAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(adapter);
    }

    private void initHeaderClick() {
        findMasterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMasterColumn(v);
                Statistics.reportClick(getActivity(), -101, 1);
            }
        });
    }

    /**
     * Prefers the cached ad. When it has a layout, the ad sections are built at once. Otherwise
     * the presenter is asked to load ads, which come back through showAdModel.
     */
    private void loadAdData() {
        adModel = presenter.getCachedAd();
        if (adModel != null && adModel.getLayout() != null) {
            buildAdTypes(adModel.getLayout());
        } else {
            presenter.loadAds();
        }
    }

    /**
     * 刷新数据列表
     */
    private void refreshDataList() {

        // Presenter callbacks can arrive after the fragment has been detached. In that case
        // nothing is rebuilt.
        if (getActivity() == null || !isAdded()) return;

        // Sections are always added as icon, module, banner, hot masters, then recommended
        // masters, whatever order the data arrived in.
        typeList.clear();

        if (iconType != null) {
            typeList.add(iconType);
            // Each section that is added is flagged with isRefresh before the adapter receives the
            // list.
            iconType.isRefresh = true;
        }

        if (moduleType != null) {
            typeList.add(moduleType);
            moduleType.isRefresh = true;
        }

        if (bannerType != null) {
            typeList.add(bannerType);
            bannerType.isRefresh = true;
        }

        if (hotMasterType != null) {
            typeList.add(hotMasterType);
            hotMasterType.isRefresh = true;
        }

        if (rcmdMasterType != null) {
            typeList.add(rcmdMasterType);
            rcmdMasterType.isRefresh = true;
        }

        adapter.setNewData(typeList);
        // Delayed by 500 ms so the new rows are laid out before exposure is measured.
        // reportExposure repeats the detachment check for the delayed call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 500);
    }

    /**
     * Builds a fresh hot-masters section (type 1) and recommended-masters section (type 5) from
     * homePageBean when its lists are non-empty. When a list is null or empty, the old section's
     * list is cleared and the section is dropped. A null bean leaves both sections unchanged.
     */
    private void updateMasterTypes() {
        if (homePageBean == null) {
            return;
        }
        if (homePageBean.getHot_masters() != null
                && homePageBean.getHot_masters().size() > 0) {
            hotMasterType = new HomePageBeanType(1);
            hotMasterType.masters = homePageBean.getHot_masters();
        } else {
            if (hotMasterType != null) {
                hotMasterType.masters.clear();
                hotMasterType.masters = null;
                hotMasterType = null;
            }
        }
        if (homePageBean.getRcmd_masters() != null
                && homePageBean.getRcmd_masters().size() > 0) {
            rcmdMasterType = new HomePageBeanType(5);
            rcmdMasterType.masterList = homePageBean.getRcmd_masters();
        } else {
            if (rcmdMasterType != null) {
                rcmdMasterType.masterList.clear();
                rcmdMasterType.masterList = null;
                rcmdMasterType = null;
            }
        }
    }

    /**
     * 重新计算ExposureView
     */
    public void reportExposure() {

        if (getActivity() == null || !isAdded()) return;

        // The visible window starts below the status bar and title bar. For example, a 72 px
        // status bar plus a 144 px title bar gives top = 216. Its height is the screen height
        // minus 50 dp.
        int top = CommonUtil.getStatusBarHeight(getActivity()) + (int) getResources().getDimension(R.dimen.titlebar_height);

        int height = MainApplication.screenHeight - DensityUtil.dp2px(getActivity(), 50);

        ExposureTracker.dispatchExposure(mRecyclerView, top, height);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // A page view is reported each time the fragment is shown again, and also in onResume
        // unless it is hidden.
        if (!hidden) {
            Statistics.reportPageView(getActivity(), -1, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            Statistics.reportPageView(getActivity(), -1, 1);
        }
    }


    @Override
    public void showHomePage(HomePageBean model) {

        if (getActivity() == null || !isAdded()) return;

        // Ends the pull-to-refresh animation. showError does the same, so a refresh always ends
        // whether it succeeds or fails.
        mPullToRefresh.finishRefresh();
        homePageBean = model;
        updateMasterTypes();
        refreshDataList();
        // Only network results reach here and are saved. updateHomePage displays cached data
        // without saving it again.
        presenter.saveHomePage(model);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(Throwable t) {
        mPullToRefresh.finishRefresh();
    }


    /**
     * Opens the master column with fixed extras. The same launch serves the header click.
     */
    public void openMasterColumn(View v) {
        Intent intent = new Intent(getActivity(), MasterColumnActivity.class);
        intent.putExtra("master_column", -2);
        intent.putExtra("master_list_type", "智能推荐您的专属大师");
        intent.putExtra("is_show", false);
        startActivity(intent);
    }

    @Override
    public void updateHomePage(HomePageBean cachedBean) {
        // Cached data takes the same rebuild path as network data, but it neither ends a refresh
        // nor is saved. refreshDataList still guards against a detached fragment.
        this.homePageBean = cachedBean;
        updateMasterTypes();
        refreshDataList();
    }

    @Override
    public void showAdModel(ADModelWrapper model) {
        adModel = model;
        if (model != null && model.getLayout() != null) {
            buildAdTypes(model.getLayout());
        }
    }

    /**
     * Maps each ad group with a non-empty ad list to a section by its key: icon is type 3, banner
     * is type 2, module is type 4. A later group with the same key replaces an earlier one.
     * Unknown keys, null groups and empty groups are skipped, and sections missing from this
     * result keep their previous value. The list is rebuilt even when ads is null or empty.
     */
    public void buildAdTypes(List<ADModelWrapper.AdDexBean> ads) {
        if (ads != null && ads.size() > 0) {
            for (ADModelWrapper.AdDexBean ad : ads) {
                if (ad == null
                        || ad.getAds() == null
                        || ad.getAds().size() == 0) {
                    continue;
                }
                if (TextUtils.equals(ad.getKey(), "icon")) {
                    iconType = new HomePageBeanType(3);
                    iconType.homeIconADs = ad;
                }
                if (TextUtils.equals(ad.getKey(), "banner")) {
                    bannerType = new HomePageBeanType(2);
                    bannerType.banners = ad;
                }
                if (TextUtils.equals(ad.getKey(), "module")) {
                    moduleType = new HomePageBeanType(4);
                    moduleType.module = ad;
                }
            }
        }
        refreshDataList();
    }
}
