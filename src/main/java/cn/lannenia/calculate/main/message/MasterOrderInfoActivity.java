/*
 * Shows the profile and order details of one user for a given team id. onCreate binds the views,
 * puts LoadingView in its loading state and asks MasterOrderPresenter to load by the "team_id"
 * extra; the presenter answers through onMasterOrderUser or onLoadFailed. onMasterOrderUser fills
 * the user block (avatar, names with a no-data fallback, sex, calendar type, birthday with an
 * optional hour) and then the order block. Each block is filled only if present, so a missing part
 * leaves its views as laid out.
 */
package cn.lannenia.calculate.main.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.main.message.presenter.MasterOrderPresenter;
import cn.lannenia.calculate.main.message.view.MasterOrderUserCallback;
import cn.lannenia.calculate.model.bean.message.MasterOrderUserBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.DateFormatter;
import cn.lannenia.common.image.ETNetImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/***
 * 查看用户的订单信息页面
 */
public class MasterOrderInfoActivity extends BaseActivity implements MasterOrderUserCallback {

    @BindView(R.id.btn_back)
    ETIconButtonTextView btnBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.img_touxiang)
    ETNetImageView imgTouxiang; //头像
    @BindView(R.id.tv_nickName)
    TextView tvNickName; //昵称
    @BindView(R.id.tv_real_name)
    TextView tvRealName; //真实姓名
    @BindView(R.id.tv_sex)
    TextView tvSex; //性别
    @BindView(R.id.tv_normal)
    TextView tvNormal;//历法
    @BindView(R.id.tv_birthday)
    TextView tvBirthday; // 生日

    @BindView(R.id.tv_order_id)
    TextView tvOrderId;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.tv_service_type)
    TextView tvServiceType;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.loading)
    LoadingView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_master_user_order);
        ButterKnife.bind(this);

        tvTitle.setText(getString(R.string.order_detail));

        // May be null when the extra is absent; it is passed on as is.
        String teamId = getIntent().getStringExtra("team_id");

        // Loading stays visible until onMasterOrderUser or onLoadFailed switches the state.
        loading.showLoading();

        MasterOrderPresenter presenter = new MasterOrderPresenter(this, this);
        presenter.loadMasterOrder(teamId);
    }

    @Override
    public void onMasterOrderUser(MasterOrderUserBean userBean) {
        // A response without data shows the empty state rather than the error view.
        if (null == userBean || null == userBean.getData()) {
            loading.showEmpty();
            return;
        }

        loading.hideLoading();
        MasterOrderUserBean.DataBean.UserInfoBean userInfo = userBean.getData().getUser_info();

        if (null != userInfo) {
            imgTouxiang.loadImage(userInfo.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);
            tvNickName.setText(TextUtils.isEmpty(userInfo.getNick_name()) ? getString(R.string.info_nodata) : userInfo.getNick_name());
            tvRealName.setText(TextUtils.isEmpty(userInfo.getReal_name()) ? getString(R.string.info_nodata) : userInfo.getReal_name());

            // Only 0 maps to girl; any other value shows boy.
            tvSex.setText(userInfo.getSex() == 0 ? getString(R.string.girl) : getString(R.string.boy));

            String birthday = userInfo.getBirth();
            String birthHour = userInfo.getBirth_time();

            if (!TextUtils.isEmpty(birthday)) {
                int status = userInfo.getIs_normal();
                // is_normal 0 selects the nongli label and any other value gongli; the same flag,
                // as status != 0, is passed to formatBirthday below.
                tvNormal.setText(status == 0 ? R.string.nongli : R.string.gongli);
                // hour starts at -1 so that a missing or "-1" birth time falls into the unknown
                // branch below.
                int year, month, day, hour = -1;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //format data
                try {
                    // The returned Date is discarded; the fields are read afterwards from the
                    // formatter's own Calendar, which parse fills. A parse failure is only logged.
                    dateFormat.parse(birthday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar = dateFormat.getCalendar();
                year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added; e.g. "1990-03-15" gives year
                // 1990, month 3, day 15.
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);

                // "-1" marks an unknown birth time. Otherwise its first one or two digits are the
                // hour, e.g. "08:30", "0830" and "8:30" give 8, and a non-numeric start throws
                // NumberFormatException.
                if (!TextUtils.isEmpty(birthHour) && !TextUtils.equals(birthHour, "-1")) {
                    hour = Integer.parseInt(birthHour.replaceFirst("^(\\d{1,2}).*", "$1"));
                }
                String birthFormat = CommonUtil.formatBirthday(mActivity, year, month, day, status != 0);
                tvBirthday.setText(birthFormat);

                // Hours outside 0 to 23, e.g. 25 from "25:00", are shown as unknown, the same as a
                // missing time; a valid hour is appended as two digits plus the hour suffix, e.g.
                // 8 becomes "08".
                if (hour >= 0 && hour <= 23) {
                    String hourStr = CommonUtil.formatTwoDigits(hour) + getString(R.string.shijian_shi);
                    tvBirthday.append(" " + hourStr);
                } else {
                    tvBirthday.append(" " + getString(R.string.unknown));
                }
            } else {
                tvBirthday.setText(getString(R.string.unknown));
            }

        }

        MasterOrderUserBean.DataBean.OrderInfoBean infoBean = userBean.getData().getOrder_info();
        if (null != infoBean) {
            // The order id is concatenated with "" so that a String is passed into the format.
            tvOrderId.setText(String.format(getString(R.string.message_order_id), infoBean.getOrder_id() + ""));
            tvOrderTime.setText(DateFormatter.format(infoBean.getCreate_time(), "yyyy-MM-dd HH:mm"));
            tvServiceType.setText(String.format(getString(R.string.message_order_service_type), infoBean.getService_type()));
            tvOrderPrice.setText(CommonUtil.formatPrice(infoBean.getPrice(), ""));
        }
    }

    @OnClick(R.id.btn_back)
    void back() {
        finish();
    }

    @Override
    public void onLoadFailed() {
        // Replaces the loading state with the error view.
        loading.showErrorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
