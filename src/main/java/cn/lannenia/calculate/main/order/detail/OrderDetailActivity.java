/*
 * Shows one order's details and runs its payment. loadOrderData fills the page from the
 * "order_data" extra, which is either an OrderBean, whose master details come from separate
 * extras, or an OrderStatusBean. Tapping pay asks OrderPaymentPresenter to create a payment and
 * hands the returned payment info to Pingpp. When Pingpp reports back in onActivityResult, the
 * order's status is queried, and only a confirmed status switches the page to its paid state.
 * After that, the same button opens the chat with the master and closes the page. Page, view and
 * click events are reported to Statistics.
 */
package cn.lannenia.calculate.main.order.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.main.message.MessageTeamActivityNew;
import cn.lannenia.calculate.main.order.OrderPayDialog;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.bean.order.OrderBean;
import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.model.bean.order.OrderPayStatus;
import cn.lannenia.calculate.model.bean.order.OrderStatusBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.DateFormatter;
import cn.lannenia.calculate.view.OrderProgressView;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.Statistics;

import com.pingplusplus.android.Pingpp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单详情
 */
public class OrderDetailActivity extends BaseActivity implements OrderDetailView, View.OnClickListener {


    @BindView(R.id.tv_title)
    TextView mTitleView;
    @BindView(R.id.order_number)
    TextView mOrderNumber;
    @BindView(R.id.iv_master)
    ETNetImageView mIvMaster;
    @BindView(R.id.tv_master_name)
    TextView mTvMasterName;
    @BindView(R.id.tv_master_column)
    TextView mTvMasterColumn;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.bt_wechat)
    RadioButton mBtWechat;
    @BindView(R.id.bt_ali)
    RadioButton mBtAli;
    @BindView(R.id.rg_pay_method)
    RadioGroup mGroupPayMethod;
    @BindView(R.id.tv_create_time)
    TextView mTvCreateTime;
    @BindView(R.id.tv_real_price)
    TextView mTvRealPrice;
    @BindView(R.id.tv_pay_method)
    TextView mTvPayMethod;
    @BindView(R.id.bt_pay)
    TextView mTvBuy;
    @BindView(R.id.order_progress)
    OrderProgressView mOrderProgressView;
    @BindView(R.id.btn_back)
    View mViewBack;
    @BindView(R.id.loading)
    LoadingView mLoadingView;

    private OrderPaymentPresenter presenter;
    private String[] progressSteps;
    private long orderId;
    private long masterId;
    /**
     * Set on each pay tap, then reused by the status query and to pick the method label in
     * onPayStatus.
     */
    private String payMethod;
    /**
     * Stays 1 for an OrderBean; only OrderStatusBean input changes it.
     */
    private int orderStatus = 1;
    private String masterAvatar, masterName;
    private String masterColumn;
    private int serviceTypeId;
    private int source;//1 来自 OrderStatusBean，2 来自 OrderBean
    /**
     * Becomes true only in onPayStatus after a confirmed payment; from then on the pay button
     * opens the chat instead of paying again.
     */
    private boolean paid;

    @OnClick
    public void onViewClicked() {
        // mTvBuy has id bt_pay, so onClick opens the chat with the master and then finishes the
        // page.
        if (paid) {
            onClick(mTvBuy);
            return;
        }
        // The radio choice sets the method sent to the server and the pay code reported: bt_ali
        // gives "alipay" and 2, and anything else, including no selection, gives "wx" and 1.
        int id = mGroupPayMethod.getCheckedRadioButtonId();
        payMethod = "wx";
        int payType = 1;
        if (id == R.id.bt_ali) {
            payMethod = "alipay";
            payType = 2;
        } else if (id == R.id.bt_wechat) {
            payMethod = "wx";
        }
        if (mLoadingView != null) {
            mLoadingView.showLoading();
        }
        // The button stays disabled until onError or onPayStatus re-enables it, so repeated taps
        // cannot start a second payment.
        mTvBuy.setEnabled(false);
        presenter.pay(this, orderId, payMethod);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service_id", serviceTypeId);

            jsonObject.put("master_id", masterId);
            jsonObject.put("source", source);
            jsonObject.put("pay", payType);
            Statistics.reportClickWithArgs(this, -3012, 3, "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // progressSteps must be loaded before loadOrderData, which passes it to the progress view.
        progressSteps = getResources().getStringArray(R.array.order_progress);
        mTitleView.setText(R.string.mine_order);
        presenter = new OrderPaymentPresenter(this, this);
        loadOrderData();

        mViewBack.setOnClickListener(this);
    }

    private void loadOrderData() {
        Intent data = getIntent();
        long price = 0, realPrice = 0;
        Parcelable parcelable = data.getParcelableExtra("order_data");
        // Without the extra, a toast is the only feedback: views keep their layout defaults and
        // the view report below is skipped.
        if (parcelable == null) {
            CommonUtil.showToast(this, "数据缺失");
            return;
        }
        long createTimeMills = 0;

        if (parcelable instanceof OrderBean) {

            source = 2;
            OrderBean orderBean = (OrderBean) parcelable;
            // An OrderBean is always treated as unpaid, so the progress view shows step 1.
            orderStatus = 1;
            orderId = orderBean.getOrderId();
            createTimeMills = orderBean.getCreate_time();
            // OrderBean amounts are doubles; times 100, rounded, gives the long unit that
            // OrderStatusBean.getAmount uses, e.g. 12.5 becomes 1250.
            price = Math.round(100.0 * orderBean.getTotalAmount());
            realPrice = Math.round(100.0 * orderBean.getPay_amount());


            // A missing master_id gives -1. A missing master_trade leaves masterColumn null and
            // serviceTypeId 0.
            masterId = data.getLongExtra("master_id", -1);
            masterName = data.getStringExtra("master_name");
            masterAvatar = data.getStringExtra("master_avatar");
            MasterDetailBean.TradeInfoBean tradeInfoBean = data.getParcelableExtra("master_trade");
            if (tradeInfoBean != null) {
                masterColumn = tradeInfoBean.getType();
                serviceTypeId = tradeInfoBean.getTypeId();
            }


        } else if (parcelable instanceof OrderStatusBean) {

            source = 1;
            OrderStatusBean orderStatusBean = (OrderStatusBean) parcelable;
            orderStatus = orderStatusBean.getOrder_status();
            orderId = orderStatusBean.getOrder_id();
            createTimeMills = orderStatusBean.getCreate_time();
            // This bean has a single amount, so the price and the paid price show the same value.
            realPrice = price = orderStatusBean.getAmount();
            masterColumn = orderStatusBean.getService_type().getName();
            serviceTypeId = orderStatusBean.getService_type().getId();
            masterId = orderStatusBean.getMaster_id();
            masterName = orderStatusBean.getMaster_name();
            masterAvatar = orderStatusBean.getAvatar();
        }
        mTvMasterColumn.setText(getString(R.string.consult, masterColumn));
        mTvPrice.setText(CommonUtil.formatPrice(price, ""));
        mTvRealPrice.setText(CommonUtil.formatPrice(realPrice, ""));
        mTvCreateTime.setText(DateFormatter.format(createTimeMills, "yyyy-MM-dd HH:mm"));
        mOrderNumber.setText(getString(R.string.order_number, String.valueOf(orderId)));

        mIvMaster.setImageUrl(masterAvatar);
        mTvMasterName.setText(masterName);

        // Status 1 maps to step 1 and status 4 to step 3; any other status leaves the progress
        // view as laid out.
        if (orderStatus == 1) {
            mOrderProgressView.setProgress(progressSteps, 1);
        } else if (orderStatus == 4) {
            mOrderProgressView.setProgress(progressSteps, 3);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service_id", serviceTypeId);

            jsonObject.put("master_id", masterId);
            jsonObject.put("source", source);
            Statistics.reportViewWithArgs(this, -3012, 3, "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOrderData(OrderData data) {

        String payment = data.getPayment_info();
        if (!TextUtils.isEmpty(payment)) {
            Pingpp.createPayment(this, payment);
        } else {
            onError(null);
        }
    }

    @Override
    public void onPayStatus(OrderPayStatus status) {
        // Only pay_status 1 counts as paid; a null status or any other value shows the retry
        // message through onError.
        if (status != null && status.getPay_status() == 1) {
            paid = true;
            if (mLoadingView != null) {
                mLoadingView.hideLoading();
            }

            mGroupPayMethod.setVisibility(View.GONE);
            if (TextUtils.equals(payMethod, "wx")) {
                mTvPayMethod.setText(R.string.wechat_payment);
            } else if (TextUtils.equals(payMethod, "alipay")) {
                mTvPayMethod.setText(R.string.ali_payment);
            }

            mOrderProgressView.setProgress(progressSteps, 3);
            mTvBuy.setText(R.string.consult_master);

            OrderPayDialog.show(getSupportFragmentManager(), masterId, masterName, masterAvatar).setListener(this);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("service_id", serviceTypeId);

                jsonObject.put("master_id", masterId);
                jsonObject.put("source", source);

                Statistics.reportViewWithArgs(this, -3013, 3, "", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            onError(new Throwable("支付失败，请重试"));
        }
        // The button is re-enabled in both branches; after success it leads to the chat because
        // paid is now set.
        mTvBuy.setEnabled(true);
    }

    @Override
    public void onError(Throwable error) {
        if (error != null) {
            CommonUtil.showToast(this, error.getMessage());
            error.printStackTrace();
        }

        mTvBuy.setEnabled(true);
        if (mLoadingView != null) {
            mLoadingView.hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Pingpp payment request with RESULT_OK is handled here; the outcome itself is
        // read from the pay_result extra.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            final String result = bundle.getString("pay_result");
            /**
             * success    支付成功         | cancel    用户取消支付
             * fail       支付失败         | invalid   未安装客户端
             * unknown    支付结果未知
             */
            if (TextUtils.equals(result, "success") || TextUtils.equals(result, "unknown")) {
                //只需要在支付成功后查询已支付接口刷新页面即可
                presenter.queryStatus(this, orderId, payMethod);
            } else {
                // A result not matched below is shown as its raw string; known ones are replaced
                // with a readable message before onError resets the button.
                String msg = result;
                if (TextUtils.equals(result, "fail")) {
                    msg = "支付失败，请重试";
                } else if (TextUtils.equals(result, "cancel")) {
                    msg = "取消支付";
                } else if (TextUtils.equals(result, "invalid")) {
                    msg = "未安装客户端";
                }
                onError(new Throwable(msg));
                Log.i("onActivityResult", msg + " " + bundle.getString("error_msg") + " " + bundle.getString("extra_msg"));
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("service_id", serviceTypeId);
                    jsonObject.put("master_id", masterId);
                    jsonObject.put("source", source);
                    Statistics.reportClickWithArgs(this, -3013, 3, "", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // falls through: also opens the chat and closes the page
            case R.id.bt_pay:
                MessageTeamActivityNew.start(this, "", masterId, orderId, masterName);
                // falls through: closes the page
            case R.id.btn_back:
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service_id", serviceTypeId);
            jsonObject.put("master_id", masterId);
            jsonObject.put("source", source);
            Statistics.reportPageViewWithArgs(this, -3011, 3, "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
