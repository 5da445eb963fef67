/*
 * Shows one tab of the order list, filtered by the "order_status" argument. Page 1 is loaded
 * through OrderListPresenter when the tab becomes visible, or on view creation if it is already
 * visible. Results return through the OrderListView callbacks and feed ListFragment's list. Row
 * and button taps are routed by each order's own status to the detail, chat or comment screens, or
 * to cancel and delete requests. Cancel and delete results update single rows by their list
 * position rather than reloading. The tab also reports page views with status-specific ids, and
 * re-checks visible items after scrolling and loading.
 */
package cn.lannenia.calculate.main.order.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.main.ListFragment;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.main.message.CommentServiceActivity;
import cn.lannenia.calculate.main.message.MessageTeamActivityNew;
import cn.lannenia.calculate.main.order.adapter.OrderLiAdapter;
import cn.lannenia.calculate.main.order.detail.OrderDetailActivity;
import cn.lannenia.calculate.model.bean.order.CancelOrderBean;
import cn.lannenia.calculate.model.bean.order.OrderStatusBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrderListFragment extends ListFragment<OrderStatusBean, BaseViewHolder> implements OrderListView {
    /**
     * Created in onCreate. setUserVisibleHint can be called before onCreate, which is why it
     * checks presenter for null.
     */
    private OrderListPresenter presenter;
    /**
     * Cleared only by the load in setUserVisibleHint, so onViewCreated loads only when no
     * visible-hint load has already happened.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = new OrderListPresenter(this, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a tab whose visible hint arrived while presenter was still null, so that path
        // skipped loading.
        if (firstLoad && getUserVisibleHint()) {
            showLoadingView();
            loadData(false, 1);
        }
        setEmptyText(getString(R.string.order_empty));

        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Each time scrolling comes to rest, the visible-item check is scheduled.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        fixRecyclerLayout();
                    }
                }
            });
        }
    }

    private void fixRecyclerLayout() {
        if (mRecyclerView != null) {
            // Posted to the RecyclerView with a 200 ms delay, so the check runs later on the main
            // thread rather than during the scroll or load callback.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.checkVisibleItems(mRecyclerView);
                }
            }, 200);
        }
    }


    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider_order_list);
        // If the drawable cannot be loaded, the divider keeps its default drawable.
        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        return divider;
    }

    @Override
    public BaseQuickAdapter<OrderStatusBean, BaseViewHolder> createAdapter() {
        // Starts with no data; rows arrive through setListData.
        return new OrderLiAdapter(R.layout.item_order, null);
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();
        // Every time the tab becomes visible with arguments and a presenter, it reloads page 1
        // behind a loading dialog. onResume calls this again, so returning to a visible tab
        // reloads it too.
        if (isVisibleToUser && bundle != null && presenter != null) {
            showLoadingDialog();
            loadData(false, 1);
            firstLoad = false;
        }
    }

    @Override
    public void loadData(boolean isRefresh, int page) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments no request is made. A missing key falls back to -1, the "all"
            // status.
            int orderStatus = bundle.getInt("order_status", -1);
            presenter.loadOrders(getContext(), orderStatus, page, isRefresh);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Items that are not OrderStatusBean are ignored.
        Object model = adapter.getData().get(position);
        if (!(model instanceof OrderStatusBean)) {
            return;
        }
        OrderStatusBean statusBean = (OrderStatusBean) model;
        // Status 1 opens the detail screen; 4, 5 and 6 open the chat; every other status does
        // nothing. Only statuses 1 and 4 reach trackRowClick, because 5 and 6 return first.
        switch (statusBean.getOrder_status()) {
            case 4://进行中
                openMessageTeam(statusBean);
                break;
            case 1: //待支付
                openOrderDetail(statusBean);
                break;
            case 5://待评价
            case 6:
                openMessageTeam(statusBean);
                return;
            default:
                return;
        }
        trackRowClick(view);
    }

    private void trackRowClick(View view) {
        // Rows without the et_layout view are not tracked.
        ETADLayout adLayout = (ETADLayout) view.findViewById(R.id.et_layout);
        if (adLayout != null) {
            adLayout.trackClick();
        }
    }

    private void openOrderDetail(OrderStatusBean model) {
        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        // Passing the bean as an extra requires OrderStatusBean to be Serializable or Parcelable.
        intent.putExtra("order_data", model);
        startActivity(intent);
    }

    void openMessageTeam(OrderStatusBean statusBean) {
        MessageTeamActivityNew.start(getContext(), statusBean.getTeam_id(),
                statusBean.getMaster_id(), statusBean.getOrder_id(), statusBean.getMaster_name());
    }

    void startCommentActivity(int position, OrderStatusBean statusBean) {
        Intent intent = new Intent();
        intent.setClass(getContext(), CommentServiceActivity.class);
        intent.putExtra("order_id", statusBean.getOrder_id());
        // Despite the key name, this carries the list row, not a tab index. onActivityResult reads
        // it back under the same key with request code 100.
        intent.putExtra("order_tab_position", position);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
        Object model = adapter.getData().get(position);
        if (!(model instanceof OrderStatusBean)) {
            return;
        }
        final OrderStatusBean statusBean = (OrderStatusBean) model;
        switch (view.getId()) {
            case R.id.order_op:
                // On the order_op button, 1 opens the detail, 5 the comment screen and 4 the chat.
                // Any other status asks to confirm deletion. Only the first three reach
                // trackItemClick.
                switch (statusBean.getOrder_status()) {
                    case 1: //未付款
                        openOrderDetail(statusBean);
                        break;
                    case 5:
                        startCommentActivity(position, statusBean);
                        break;
                    case 4://进行中的
                        openMessageTeam(statusBean);
                        break;
                    default:
                        final ConfirmDialog dialog = new ConfirmDialog(getContext());
                        dialog.setTitle(R.string.delete_order);
                        dialog.setMessage(getString(R.string.delete_hint));
                        dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The loading dialog opens after the request is sent;
                                // onDeleteOrderResult closes it on success or failure.
                                presenter.deleteOrder(getContext(), statusBean.getOrder_id(), position);
                                showLoadingDialog();
                            }
                        });
                        dialog.show();
                        // Returns so that showing the delete dialog is not tracked as an item
                        // click.
                        return;
                }
                trackItemClick(position);
                break;
            case R.id.tv_cancel_order:
                // Cancelling has no confirmation step.
                presenter.cancelOrder(getContext(), statusBean.getOrder_id(), position);
                showLoadingDialog();
                break;
            case R.id.cs_center:
                // An order with no service type launches the master detail with type -1.
                int typeId = -1;
                OrderStatusBean.ServiceTypeBean typeBean = statusBean.getService_type();
                if (typeBean != null) typeId = typeBean.getId();
                MasterDetailActivity.launch(getActivity(), statusBean.getMaster_id(),
                        typeId, statusBean.getMaster_name());
                break;
        }
    }

    void trackItemClick(int position) {
        if (mRecyclerView != null) {
            // Returns null for a row that is not laid out, and then nothing is tracked.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView != null) {
                trackRowClick(holder.itemView);
            }
        }
    }

    @Override
    public void onOrderListLoaded(List<OrderStatusBean> models, boolean isRefresh) {
        dismissLoadingDialog();
        // isRefresh comes back exactly as loadData passed it to the presenter.
        setListData(models, isRefresh);
        fixRecyclerLayout();
    }

    @Override
    public void onLoadError(Throwable throwable) {
        // Reached when a page load fails; cancel and delete failures keep the list (see the presenter).
        dismissLoadingDialog();
        setListData(null, false);
        showErrorView();
        if (throwable != null)
            throwable.printStackTrace();
    }

    @Override
    public void onCancelOrderResult(CancelOrderBean model, int position) {
        // A null model (sent by the presenter on error) or an unsuccessful result leaves the row
        // unchanged. On success the row is set locally to status 2, the value cancelOrder sent,
        // and only that row is redrawn.
        if (model != null && model.isSuccess()) {
            OrderStatusBean statusBean = getItem(position);
            if (statusBean != null) {
                statusBean.setOrder_status(2);
            }
            refreshItem(position);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onDeleteOrderResult(CancelOrderBean model, int position) {
        if (model != null && model.isSuccess()) {
            // On success the row is removed locally, without reloading the list.
            removeItem(position);
        }
        dismissLoadingDialog();
    }

    void reportPageView() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        int orderStatus = bundle.getInt("order_status", -1);
        int pageId;
        // Maps the tab's status to the page id given to Statistics. For example, the status-4 tab
        // reports -203, and -1 or any unlisted status reports -201.
        switch (orderStatus) {
            case 1: //待支付
                pageId = -202;
                break;
            case 4: //进行中
                pageId = -203;
                break;
            case 5: //待评价
                pageId = -204;
                break;
            case -1: //全部
            default: //其他状态
                pageId = -201;
                break;
        }
        Statistics.reportPageView(getActivity(), pageId, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result from the comment screen started with code 100. If the returned
        // row still holds the returned order id, that row is removed. Otherwise the list has
        // changed since then, so page 1 is reloaded.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            long orderId = data.getLongExtra("order_id", -1);
            int position = data.getIntExtra("order_tab_position", -1);
            if (position != -1) {
                OrderStatusBean statusBean = getItem(position);
                if (statusBean.getOrder_id() == orderId) {
                    removeItem(position);
                } else {
                    loadData(false, 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applying the current hint runs the visible-tab load again, so a visible tab refreshes
        // on every resume.
        this.setUserVisibleHint(this.getUserVisibleHint());
        if (getUserVisibleHint()) {
            reportPageView();
        }
    }
}
