/*
 * Shows the master tab as one RecyclerView list assembled from numbered sections. Ad sections from
 * MasterPresenter.pushAds and tab sections from a cached or freshly loaded MasterTabBean are
 * stored in the sections map under integer keys. rebuildItems then flattens the map in ascending
 * key order into items, the list ParentAdapter was built on. Startup in onActivityCreated creates
 * the map, restores the cached tab, then refreshes from the network, which caches the new tab;
 * visibility changes post a BoolHolder on EventBus and report a page view.
 */
package cn.lannenia.calculate.main.master.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.BoolHolder;
import cn.lannenia.calculate.main.ListFragment;
import cn.lannenia.calculate.main.master.adapter.ParentAdapter;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.master.HotCommon;
import cn.lannenia.calculate.model.bean.master.MasterBuyRecord;
import cn.lannenia.calculate.model.bean.master.MasterCommonBean;
import cn.lannenia.calculate.model.bean.master.MasterHotCommentTitle;
import cn.lannenia.calculate.model.bean.master.MasterOperationBean;
import cn.lannenia.calculate.model.bean.master.MasterTabBean;
import cn.lannenia.calculate.model.bean.master.ScrollBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MasterFragment extends ListFragment<MultiItemEntity, BaseViewHolder>
        implements MasterView {

    /**
     * Shared with ParentAdapter through createAdapter; rebuildItems clears and refills this same
     * instance instead of replacing it.
     */
    final ArrayList<MultiItemEntity> items = new ArrayList<>();
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.btn_back)
    View mViewBack;
    private MasterPresenter presenter;
    /**
     * Null until onActivityCreated creates it. A later put at a key replaces the earlier section,
     * so a fresh tab overwrites cached sections at the same keys, while keys the fresh tab lacks
     * keep their cached content.
     */
    private TreeMap<Integer, Object> sections;
    /**
     * Mirrors onHiddenChanged, so onResume only posts true and reports a page view while the
     * fragment is not hidden.
     */
    private boolean hidden = false;

    @Override
    public void showTab(MasterTabBean bean) {
        // Cached tabs are shown without writing them back to the cache.
        showTabAndCache(bean, false);
    }

    @Override
    public void showTabAndCache(MasterTabBean bean, boolean shouldCache) {
        // Each non-empty list goes in under a fixed key: buy records at 2, topics at 4, the hot
        // comment title at 5 and comments at 6, so rows appear in that order, with ad sections
        // placed by their own item types.
        if (bean != null) {
            List<MasterOperationBean> topics = bean.getTopics();
            if (topics != null && topics.size() > 0) {
                sections.put(4, topics);
                for (int i = 0; i < topics.size(); i++) {
                    // Each topic and each comment stores its index within its own list, starting
                    // from 0.
                    topics.get(i).setPosition(i);
                }
            }
            List<HotCommon> comments = bean.getCommont();
            if (comments != null && comments.size() > 0) {
                MasterHotCommentTitle hotComment = new MasterHotCommentTitle("用户热评");
                sections.put(5, hotComment);
                sections.put(6, comments);
                for (int i = 0; i < comments.size(); i++) {
                    comments.get(i).setPosition(i);
                }
            }
            List<ScrollBean> scrollingTexts = bean.getScrollingTexts();
            if (scrollingTexts != null && scrollingTexts.size() > 0) {
                MasterBuyRecord buyRecord = new MasterBuyRecord(scrollingTexts);
                sections.put(2, buyRecord);
            }
            rebuildItems();
            // The list is rebuilt once after all sections are set; only network results are
            // cached, so a restored cache is never written again.
            if (shouldCache) {
                presenter.cacheTab(bean);
            }
        }
    }

    @Override
    public void showError(Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }
        // sections is left as it was, and sections already shown stay on screen.
        if (items.isEmpty()) setListData(null, false);
    }

    @Override
    public void addItems(Map<Integer, MultiItemEntity> items) {
        if (items != null) {
            // Entries replace sections at the same keys, so calling pushAds on every refresh does
            // not duplicate the ads.
            sections.putAll(items);
            rebuildItems();
        }
    }

    @Override
    public void refresh(boolean shouldLoadDialog, int loadType) {
        // The arguments are not used. Ads are pushed synchronously from the ad cache before the
        // tab request starts, so ad sections can appear before tab data arrives.
        presenter.pushAds();
        presenter.loadTabs(getContext());
    }

    /**
     * An empty map returns before items is cleared, so the list keeps its previous rows.
     */
    void rebuildItems() {
        if (null == sections) {
            return;
        }
        Set<Integer> keySet = sections.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        items.clear();
        for (Integer position : keySet) {
            Object obj = sections.get(position);
            if (obj != null) {
                // Only ArrayList values are expanded row by row, and only MultiItemEntity values
                // are added singly; other values and empty lists add nothing. Example: keys 2, 4
                // and 6 holding a buy record, three topics and two comments give six rows in that
                // order.
                if (obj instanceof ArrayList) {
                    ArrayList list = (ArrayList) obj;
                    if (list.size() > 0) {
                        items.addAll(list);
                    }
                } else if (obj instanceof MultiItemEntity) {
                    items.add((MultiItemEntity) obj);
                }
            }
        }
        setListData(items, false);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            // This is the bottom gap under types 3 and 4, reserved by getItemOffsets and filled
            // with dividerColor in onDraw.
            private final int dividerHeight = getResources().getDimensionPixelSize(R.dimen
                    .dimen_10);
            private int dividerColor = ContextCompat.getColor(getContext(), R.color
                    .color_f4f4f4);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable
                    .recycler_divider_order_list);
            private final Rect bounds = new Rect();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Without a layout manager or divider drawable nothing is drawn; getItemOffsets
                // also reserves no space when the drawable is missing, even for types 3 and 4.
                if (parent.getLayoutManager() == null || divider == null) {
                    return;
                }
                c.save();
                final int left;
                final int right;
                // With clipToPadding, drawing is clipped to the padded area and dividers span only
                // the padded width; otherwise they span the full width.
                if (parent.getClipToPadding()) {
                    left = parent.getPaddingLeft();
                    right = parent.getWidth() - parent.getPaddingRight();
                    c.clipRect(left, parent.getPaddingTop(), right,
                            parent.getHeight() - parent.getPaddingBottom());
                } else {
                    left = 0;
                    right = parent.getWidth();
                }
                // The cast requires the RecyclerView's layout manager to be a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder childVh = parent.getChildViewHolder(child);
                    if (childVh == null) {
                        break;
                    }
                    int type = layoutManager.getItemViewType(childVh.itemView);
                    if (type == 3 || type == 4) {
                        // 图标和横幅区块下方绘制色块间隔
                        paint.setColor(dividerColor);
                        parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                        // The gap fills the bottom offset reserved in getItemOffsets, shifted by
                        // the child's translation so it follows animations; with a decorated
                        // bottom of 800, translationY 0 and a 20 px dimension, the rectangle
                        // covers 780 to 800.
                        final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                        bounds.top = bottom - dividerHeight;
                        bounds.bottom = bottom;
                        c.drawRect(bounds, paint);
                    } else if (type == 6) {
                        // 热评条目下方绘制分割线
                        parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                        final int bottom = bounds.bottom + Math.round(
                                child.getTranslationY());
                        // The divider takes its intrinsic height directly above the decorated
                        // bottom and spans from left to right.
                        final int top = bottom - divider.getIntrinsicHeight();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }
                }
                c.restore();
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (divider == null) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Other view types leave outRect as received.
                int type = parent.getChildViewHolder(view).getItemViewType();
                if (type == 3 || type == 4) {
                    outRect.set(0, 0, 0, dividerHeight);
                } else if (type == 6) {
                    // Type 6 reserves the drawable's intrinsic width on the right as well as its
                    // intrinsic height at the bottom.
                    outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
                }
            }
        };
    }

    @Override
    public BaseQuickAdapter<MultiItemEntity, BaseViewHolder> createAdapter() {
        // Built on the items field itself, so rebuildItems can refill it in place.
        return new ParentAdapter(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_greate_master;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    void trackPageShow() {
        Statistics.reportPageView(getActivity(), -1, 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On KITKAT and later the root is pushed down by the status bar height, so its content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = CommonUtil.getStatusBarHeight(getActivity());
            ((FrameLayout.LayoutParams) ll_root.getLayoutParams()).topMargin = statusHeight;
        }
        mTitle.setText(R.string.find_master);
        mViewBack.setVisibility(View.GONE);
        if (null != mRecyclerView) {
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The visible-item check runs each time scrolling stops, and also once 300
                        // ms after setup to cover the first screen, before any scroll has
                        // happened.
                        CommonUtil.checkVisibleItems(recyclerView);
                    }
                }
            });
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.checkVisibleItems(mRecyclerView);
                }
            }, 300);
        }
        // The map must exist before restoreCachedTab and refresh run: pushAds inside refresh calls
        // addItems synchronously, which writes into it. The comparator gives ascending key order.
        sections = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });
        // The cached tab is requested before the network load, and the network result overwrites
        // any sections at the same keys.
        presenter.restoreCachedTab();
        refresh(false, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onActivityCreated uses it; the fragment serves
        // as both the lifecycle provider and the view.
        presenter = new MasterPresenter(this, this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Posts true when the fragment is shown and false when it is hidden; only showing reports
        // a page view.
        EventBus.getDefault().post(new BoolHolder(!this.hidden));
        if (!hidden) {
            trackPageShow();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        Object obj = adapter.getItem(position);
        if (obj instanceof HotCommon) {
            HotCommon hotCommon = (HotCommon) obj;
            HotCommon.MasterBean masterBean = hotCommon.getMaster();
            if (masterBean != null) {
                Context context = view.getContext();
                MasterCommonBean commentBean = hotCommon.getComment();
                // -1 is passed when the hot comment has no comment or no service info.
                int serviceId = -1;
                if (commentBean != null && commentBean.getService_info() != null) {
                    serviceId = commentBean.getService_info().getService_id();
                }
                // Opens the master's detail page with the uid and real name, then records a click
                // on the row's ETADLayout, which the row must contain.
                MasterDetailActivity.launch(context, masterBean.getUid(), serviceId, masterBean.getReal_name());
                ((ETADLayout) view.findViewById(R.id.et_layout)).trackClick();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always posts false, even when the fragment was already hidden.
        EventBus.getDefault().post(new BoolHolder(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming posts true only when the fragment is the user-visible page and is not hidden.
        if (getUserVisibleHint() && !hidden) {
            EventBus.getDefault().post(new BoolHolder(true));
            trackPageShow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Page views are reported on becoming visible, whatever the hidden flag says.
        if (visible) {
            trackPageShow();
        }

    }
}
