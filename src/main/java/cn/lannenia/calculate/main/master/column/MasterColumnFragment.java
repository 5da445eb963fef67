/*
 * Shows the masters of one column with three sort tabs (comprehensive, popularity, price) and a
 * filter tab that opens an end-side drawer. Tab clicks and confirmed filters update shared fields
 * (sortType, priceOrder, selectedViewId and the filter values), and loadMasterList turns those
 * fields into a presenter request. The presenter answers through showMasters, showMessage,
 * onFilterLoaded or onError. The drawer stays locked closed except while open or after a key-up
 * unlocks it, and its options are fetched again if missing when it opens. Row exposure is reported
 * after each list load and whenever scrolling settles.
 */
package cn.lannenia.calculate.main.master.column;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.main.ListFragment;
import cn.lannenia.calculate.main.homepage.MasterRecommendListAdapter;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.calculate.model.bean.master.FilterBean;
import cn.lannenia.calculate.model.bean.master.TypeBean;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.statistics.ExposureTracker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MasterColumnFragment extends ListFragment<MasterItem, BaseViewHolder> implements DrawerLayout.DrawerListener,
        ColumnFilterDrawer.FilterSelectListener, MasterColumnView {
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.btn_back)
    View mBtBack;
    @BindView(R.id.tv_filter)
    TextView mTvFilter;
    @BindView(R.id.ll_filter)
    View mViewFilter;
    @BindView(R.id.tv_comprehensive)
    TextView mTvComprehensive;
    @BindView(R.id.tv_popularity)
    TextView mTvPopularity;


    private final int noSelection = -1;
    /**
     * Ids of the four tabs; the first one is the tab selected at start.
     */
    private final int[] sortViewIds = new int[]{R.id.tv_comprehensive, R.id.tv_popularity, R.id.ll_price, R.id.ll_filter};

    /**
     * Sort codes sent to the presenter. Filter mode does not send 4; loadMasterList sends sort 1
     * together with the filter values.
     */
    private final int sortComprehensive = 1, sortPopularity = 3, sortPrice = 2, sortFilter = 4;
    /**
     * priceOrder flips between these two values. unsetOrder is also the order sent for every
     * non-price sort.
     */
    private final int defaultOrder = 1, unsetOrder = -1;
    /**
     * Starts on the comprehensive tab, matching the initial sortType.
     */
    private int selectedViewId = sortViewIds[0];
    private int sortType = sortComprehensive;
    private int priceOrder = defaultOrder;

    /**
     * Stays -1 without arguments; an argument of -2 is rewritten to -1 in onViewCreated.
     */
    private int columnId = -1;
    private Activity activity;
    private boolean showFilter = true;
    private ColumnFilterDrawer filterDrawer;

    /**
     * Both stay -1 until the drawer confirms a selection, and non-filter requests always send -1
     * for them.
     */
    private int filterStatus = -1;
    private int filterSex = -1;
    /**
     * Null until a filter is confirmed; loadMasterList replaces null with an empty list.
     */
    private List<TypeBean> filterTypes = null;
    private MasterColumnPresenter presenter;
    private MasterAdStats adStats;

    /**
     * Colours the tapped tab with the theme colour and the other tabs grey. Choosing the filter
     * tab also opens the drawer through setFilterTabHighlight(true). Any other id changes nothing.
     */
    private void highlightSortTab(View v) {
        if (v.getId() == R.id.ll_price) {
            mTvPrice.setTextColor(ActivityCompat.getColor(activity, R.color.color_theme));
            mTvComprehensive.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            mTvPopularity.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            setFilterTabHighlight(false);
        }
        if (v.getId() == R.id.tv_comprehensive) {
            mTvPrice.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            mTvComprehensive.setTextColor(ActivityCompat.getColor(activity, R.color.color_theme));
            mTvPopularity.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            setFilterTabHighlight(false);
        }
        if (v.getId() == R.id.tv_popularity) {
            mTvPrice.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            mTvComprehensive.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            mTvPopularity.setTextColor(ActivityCompat.getColor(activity, R.color.color_theme));
            setFilterTabHighlight(false);
        }
        if (v.getId() == R.id.ll_filter) {
            setFilterTabHighlight(true);
            mTvPrice.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            mTvComprehensive.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            mTvPopularity.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
        }
    }

    /**
     * Passing true opens the end drawer as a side effect, besides recolouring the filter label and
     * its icon.
     */
    private void setFilterTabHighlight(boolean isHighlight) {
        if (isHighlight) {
            mDrawerLayout.openDrawer(Gravity.END);
            mTvFilter.setTextColor(ActivityCompat.getColor(activity, R.color.color_theme));
            Drawable topDrawable = ActivityCompat.getDrawable(activity, R.drawable.list_shaixuan_blue);
            mTvFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, topDrawable, null);
        } else {
            mTvFilter.setTextColor(ActivityCompat.getColor(activity, R.color.color_91999f));
            Drawable topDrawable = ActivityCompat.getDrawable(activity, R.drawable.list_shaixuan_grey);
            mTvFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, topDrawable, null);
        }
    }

    /**
     * Builds the request from the current fields. Examples: price tab with priceOrder 1 sends sort
     * 2, order 1; popularity sends sort 3, order -1. Only filter mode sends the filter's sex,
     * status and types.
     */
    private void loadMasterList() {
        if (filterTypes == null) {
            filterTypes = new ArrayList<>();
        }
        int order = priceOrder;
        if (sortType != sortPrice) {
            order = unsetOrder;
        }
        // Filter mode sends sort code 1 rather than sortFilter's 4, together with the stored
        // filter values.
        if (sortType == sortFilter) {
            presenter.loadMasters(getActivity(), 1, filterSex, filterStatus, columnId, filterTypes, order);
        } else {
            presenter.loadMasters(getActivity(), sortType, -1, -1, columnId, new ArrayList<TypeBean>(), order);
        }
    }

    /**
     * The arrow direction always follows priceOrder (up for 1, down for -1); the arrow is blue
     * only while price sorting is active. Example: the first price tap flips priceOrder from 1 to
     * -1, which shows a blue down arrow.
     */
    private void updatePriceIcon() {
        Drawable topDrawable;
        if (sortType == sortPrice) {
            if (priceOrder == defaultOrder) {
                topDrawable = ActivityCompat.getDrawable(activity, R.drawable.list_up_blue);
            } else {
                topDrawable = ActivityCompat.getDrawable(activity, R.drawable.list_down_blue);
            }
        } else {
            if (priceOrder == defaultOrder) {
                topDrawable = ActivityCompat.getDrawable(activity, R.drawable.list_up_grey);
            } else {
                topDrawable = ActivityCompat.getDrawable(activity, R.drawable.list_down_grey);
            }
        }
        mTvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, topDrawable, null);
    }

    @Override
    public void onError() {
        // After a presenter failure the drawer's content stays hidden.
        filterDrawer.hideContent();
    }

    @Override
    public void onFilterSelected(int status, int sex, List<TypeBean> fields) {
        // A drawer opened after a key-up left the list in another mode; confirming a filter
        // switches to filter mode, as a tap on the filter tab does.
        if (sortType != sortFilter) onFilterClick(mViewFilter);
        mDrawerLayout.closeDrawer(Gravity.END);
        // The values must be stored before loadMasterList runs, because it reads them from these
        // fields.
        filterStatus = status;
        filterSex = sex;
        filterTypes = fields;
        loadMasterList();
    }

    @Override
    public void onFilterLoaded(FilterBean filter) {
        // The callback can arrive after the fragment is detached; it then returns without touching
        // any views.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        filterDrawer.showContent();
        filterDrawer.setFilter(filter);
    }

    /**
     * Both parameters are ignored; the request is rebuilt entirely from the current fields.
     */
    public void onSortChanged(boolean isSelected, int order) {
        loadMasterList();
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // The drawer is normally locked closed, so it is unlocked here to let the key open it.
        // onDrawerClosed locks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        return mDrawerLayout.onKeyUp(keyCode, event);
    }

    @Override
    public void showMessage(String message) {
        // Any message from the presenter empties the list; the text itself is not displayed here.
        setListData(null, false);
    }

    @Override
    public void showMasters(List<MasterItem> masterItems) {
        // The new data replaces the old list, and the view jumps to the top so exposure starts
        // from the first rows.
        setListData(masterItems, false);
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        // Reports exposure 500 ms later; if the fragment is no longer added by then,
        // reportExposure returns early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 500L);
    }

    /**
     * Called from the activity's closeOverlays. closeDrawers closes every drawer, but only when
     * the end drawer is open.
     */
    public void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider_order_list);
        // Without the resource drawable, the decoration keeps its default divider.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        return itemDecoration;
    }

    @Override
    public BaseQuickAdapter<MasterItem, BaseViewHolder> createAdapter() {
        return new MasterRecommendListAdapter();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_master_column;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }


    /**
     * Only the change to the idle state triggers a report; onScrolled adds nothing.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure();
            }
        }
    };

    public void reportExposure() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Visible area lies between the title bar and 50dp above the screen bottom
        int visibleTop = (int) getResources().getDimension(R.dimen.titlebar_height) + CommonUtil.getStatusBarHeight(getActivity());
        int visibleBottom = MainApplication.screenHeight - DensityUtil.dp2px(getActivity(), 50.0F);
        // ExposureTracker receives the list together with this pixel band.
        ExposureTracker.dispatchExposure(mRecyclerView, visibleTop, visibleBottom);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onViewCreated uses it for loadMasterList and
        // loadFilter.
        presenter = new MasterColumnPresenter(getContext(), this);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Locks again after closing, so the drawer cannot be swiped open; only the filter tab or
        // an unlocking key-up opens it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // While the drawer is open it uses the default lock behaviour. If no filter has arrived,
        // the content stays hidden until onFilterLoaded shows it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        if (filterDrawer.getFilter() == null) {
            filterDrawer.hideContent();
            presenter.loadFilter();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * This opens the drawer and switches to filter mode without reloading. The list reloads on
     * onFilterSelected.
     */
    @OnClick(R.id.ll_filter)
    public void onFilterClick(View view) {
        highlightSortTab(view);
        selectedViewId = view.getId();
        sortType = sortFilter;
        // sortType is no longer price here, so the price arrow turns grey.
        updatePriceIcon();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position is zero-based, while the click statistic gets a one-based rank; for example,
        // the first row reports 1.
        MasterItem item = (MasterItem) adapter.getData().get(position);
        MasterDetailActivity.launch(activity, item.getUid(), columnId, item.getReal_name());
        adStats.reportClick(getActivity(), item.getUid(), position + 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adStats is created in onViewCreated, which runs before onResume.
        adStats.sendStatistic(getActivity());
    }

    @OnClick({R.id.tv_comprehensive, R.id.tv_popularity, R.id.ll_price
    })
    public void onViewClicked(View view) {
        // The tapped tab is always re-highlighted, even when nothing reloads. Tapping the already
        // selected comprehensive or popularity tab issues no request.
        int clickedViewId = view.getId();
        highlightSortTab(view);
        if (clickedViewId != selectedViewId || clickedViewId == R.id.ll_price) {// Allow clicking twice on price
            selectedViewId = clickedViewId;
            switch (clickedViewId) {
                case R.id.tv_comprehensive:
                    sortType = sortComprehensive;
                    break;
                case R.id.tv_popularity:
                    sortType = sortPopularity;
                    break;
                case R.id.ll_price:
                    sortType = sortPrice;
                    // The flip happens before loading. From the defaults, the first price tap
                    // therefore requests order -1 and the second requests order 1.
                    priceOrder = priceOrder == defaultOrder ? unsetOrder : defaultOrder;
                    break;
            }
            updatePriceIcon();
            loadMasterList();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        adStats = new MasterAdStats(bundle);
        String listType = null;
        if (null != bundle) {
            listType = bundle.getString("master_list_type");
            columnId = bundle.getInt("master_column", -1);
            showFilter = bundle.getBoolean("is_show", true);
        }
        // Column -2 shows the title as given and requests column -1. An empty title falls back to
        // the generic string, and any other title is put into the template.
        if (columnId == -2) {
            columnId = -1;
            mTvTitle.setText(listType);
        } else if (TextUtils.isEmpty(listType)) {
            mTvTitle.setText(R.string.master_list);
        } else {
            mTvTitle.setText(getString(R.string.master_list_holder, listType));
        }
        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        mDrawerLayout.addDrawerListener(this);
        // The drawer starts locked closed; only the filter tab, or a key-up through handleKeyUp,
        // opens it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setStatusBarBackgroundColor(Color.WHITE);
        mDrawerLayout.setDrawerTitle(Gravity.END, "筛选大师");
        filterDrawer = new ColumnFilterDrawer(getActivity());
        filterDrawer.setSelectListener(this);
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(scrollListener);
        }
        // The first request uses the initial comprehensive sort, with order -1 and no filter
        // values.
        loadMasterList();
        setupList();
        // Looks up the selected tab among the activity's views; on first creation this is the
        // comprehensive tab.
        View selectedTab = activity.findViewById(selectedViewId);
        highlightSortTab(selectedTab);
        // Filter options are fetched up front, so onDrawerOpened only fetches them again when none
        // have arrived.
        presenter.loadFilter();
        if (!showFilter) {
            mViewFilter.setVisibility(View.GONE);
        }
        ((MasterRecommendListAdapter) mAdapter).setAdStats(adStats);
    }
}
