/*
 * Shows one ranking tab of masters, chosen by the tab_type argument. The presenter's list is split
 * into two parts: the first three masters fill the header (the first master's cover photo plus the
 * rank controller), and the rest fill the list below. Loading starts once in onViewCreated and
 * repeats whenever the tab becomes visible. Item clicks report a rank-based label and open the
 * master detail screen.
 */
package cn.lannenia.calculate.main.homepage.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.ListFragment;
import cn.lannenia.calculate.main.homepage.MasterTopRankController;
import cn.lannenia.calculate.main.homepage.RvMasterTopListAdapter;
import cn.lannenia.calculate.main.homepage.presenter.MasterTopPresenter;
import cn.lannenia.calculate.main.homepage.view.MasterTopView;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ExposureTracker;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MasterTopFragment extends ListFragment<MasterTop, BaseViewHolder> implements MasterTopView {

    private ETNetImageView coverImage;
    private TextView titleView;
    private MasterTopPresenter presenter;
    /**
     * -1 until onViewCreated reads the arguments. loadData does nothing while it is -1.
     */
    private int tabType = -1;
    private int position = -1;
    private MasterTopRankController rankController;
    /**
     * Marks that the first load was made from onViewCreated. Until then, visibility changes do not
     * trigger loads.
     */
    private boolean headerLoaded = false;

    public static String buildStatArgs(int tab, int position) {
        String label = "";
        if (tab == 1) {
            label = String.format("-1.5.1.%s", position);
        }
        if (tab == 0) {
            label = String.format("-1.5.2.%s", position);
        }
        if (tab == 2) {
            label = String.format("-1.5.3.%s", position);
        }
        return label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it exists before onViewCreated calls loadData.
        presenter = new MasterTopPresenter(getActivity(), this, this);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public BaseQuickAdapter<MasterTop, BaseViewHolder> createAdapter() {
        RvMasterTopListAdapter adapter = new RvMasterTopListAdapter();
        // The header is built here, possibly while tabType is still -1. onViewCreated later passes
        // the real type to the rank controller and the adapter.
        adapter.addHeaderView(createHeaderView());
        return adapter;
    }

    private void openMasterDetail(MasterTop masterTop) {
        MasterDetailActivity.launch(getActivity(), masterTop.getId(),
                -1, masterTop.getName());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The click position is checked against the adapter data before the item is read.
        if (adapter.getData() == null) return;
        if (adapter.getData().size() <= position) return;
        MasterTop item = (MasterTop) adapter.getData().get(position);
        Statistics.reportClickWithArgs(getActivity(), (int) item.getId(),
                1,
                buildStatArgs(tabType, position + 4),
                "");
        openMasterDetail(item);
    }

    private void pickTopThree(List<MasterTop> datas) {
        List<MasterTop> tops = new ArrayList<>();
        // Header takes the first three masters, or all of them when there are fewer.
        if (datas.size() > 0) {
            tops.addAll(datas.subList(0, Math.min(3, datas.size())));
        }
        bindHeader(tops);
    }

    private void bindHeader(List<MasterTop> datas) {
        // nothing to show on the cover without a first master
        if (datas.isEmpty()) {
            return;
        }
        MasterTop master = datas.get(0);
        titleView.setText(String.format("%s 占领了封面", master.getName()));
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(getActivity());
        // The cover is as wide as the screen and 0.45066667 times as tall. A 1080 px wide screen
        // gives a height of 486 px.
        layoutParams.height = (int) (DensityUtil.getScreenWidth(getActivity()) * 0.45066667f);
        coverImage.loadImage(master.getPhoto(), R.drawable.img_empty_default_rectangle);

        // The rank controller receives the same one to three masters as the cover.
        rankController.bindMasters(datas);
    }

    private void reportExposure() {
        if (getActivity() == null || !isAdded()) return;
        // The window starts 40 dp lower than on the home page, below the status bar and title bar.
        // Its height is the full screen height.
        int top = CommonUtil.getStatusBarHeight(getActivity()) +
                (int) getResources().getDimension(R.dimen.titlebar_height) +
                DensityUtil.dp2px(getActivity(), 40);

        int height = MainApplication.screenHeight;
        ExposureTracker.dispatchExposure(mRecyclerView, top, height);
    }

    private View createHeaderView() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_master_top_list, null);
        coverImage = view.findViewById(R.id.iv_header_icon);
        titleView = view.findViewById(R.id.tv_master_name);

        rankController = new MasterTopRankController(getActivity(), view, tabType);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getInt("tab_type", -1);
            position = getArguments().getInt("position", -1);
        }
        // Only the first view creation loads data. Later reloads come from setUserVisibleHint.
        if (!headerLoaded) {
            loadData(false, 1);
            headerLoaded = true;
        }
        // The tab type is now known from the arguments, so the header controller and the adapter
        // receive it here.
        rankController.setRankType(tabType);
        ((RvMasterTopListAdapter) mAdapter).setTopType(tabType);
        setupList();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    @Override
    public void loadData(boolean isLoadMore, int page) {
        if (tabType == -1) {
            return;
        }
        presenter.loadMasterTop(getActivity(), tabType);
    }

    @Override
    public void hideLoading() {
        finishLoading();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(Throwable t) {
        // On error the list is emptied, and the loading state is finished as in hideLoading.
        setListData(null, false);
        finishLoading();
    }

    @Override
    public void showMasterTops(List<MasterTop> masterTops) {

        if (getActivity() == null || !isAdded()) return;

        pickTopThree(masterTops);

        // setListData is called only when there are more than three masters. With three or fewer,
        // only the header is bound.
        if (masterTops.size() > 3) {
            setListData(masterTops.subList(3, masterTops.size()), false);
        }
        // Waits 500 ms so the rows are laid out before exposure is measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 500);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After the first load, the tab reloads each time it becomes visible to the user.
        if (headerLoaded && isVisibleToUser) {
            loadData(false, 1);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider_order_list);
        // The custom divider is applied only when the drawable resolves. Otherwise the default
        // divider is kept.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        return itemDecoration;
    }
}
