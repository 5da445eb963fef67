/*
 * Shows one master's profile page: a header with photo, skills, counts, introduction, study
 * history, qualifications, sample and star scores sits above a paged comment list, and a bottom
 * bar lets the user pick a service type and either order it or toggle a reminder. onCreate reads
 * the master id and preselected type from the intent, binds both holders, builds the title bar and
 * list, then asks MasterDetailPresenter for the detail and the first comment page. The presenter
 * answers through the MasterDetailView callbacks: showDetail fills the header and enables
 * scrolling, showComments appends pages, showOrder opens the order page and showError shows the
 * error view. The selection state in selectedTradeIndex, selectedTypeId and remindStatus is shared
 * by header binding, the type dialog, the buy button and statistics.
 */
package cn.lannenia.calculate.main.master.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.customview.StarViewBar;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.master.ChooseTypeDialog;
import cn.lannenia.calculate.main.master.adapter.CommonAdapter;
import cn.lannenia.calculate.main.order.detail.OrderDetailActivity;
import cn.lannenia.calculate.model.bean.master.MasterCommonBean;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.bean.order.OrderBean;
import cn.lannenia.calculate.view.AutoWrapView;
import cn.lannenia.calculate.view.StudyAxisView;
import cn.lannenia.calculate.view.RefreshFooterLoadMoreView;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;
import cn.lannenia.common.network.exception.ApiException;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命理师详情
 */
public class MasterDetailActivity extends BaseActivity implements View.OnClickListener, ChooseTypeDialog.OnTypeSelectListener, MasterDetailView {

    /**
     * Fades the title bar in as the list scrolls; it is created in initTitleBar, attached only
     * once detail data is bound, and removed on detail failure and in onDestroy.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * 当前选择的服务类型下标
     */
    private int selectedTradeIndex = 0;
    /**
     * Null until the first detail arrives; onClick and showOrder skip their work while it is null.
     */
    private MasterDetailBean detailBean;
    private MasterDetailPresenter presenter;
    /**
     * Service types of the master; selectedTradeIndex indexes into this list.
     */
    private List<MasterDetailBean.TradeInfoBean> tradeInfoList;
    /**
     * selectedTypeId is -1 while no type is known; remindStatus holds the value sent with the next
     * reminder request and stays -1 until updateRemindButton runs.
     */
    private int selectedTypeId = -1, remindStatus = -1;
    private CommonAdapter commentAdapter;
    /**
     * Set from the intent in onCreate; -1 when the extra is missing, which shows the error view
     * and suppresses the master id in statistics.
     */
    private long masterId;
    /**
     * Next comment page for load-more; page 1 is requested directly in onCreate, and this value
     * only advances when a full page arrives.
     */
    private int pageNo = 1;
    private boolean isFromPush = false;
    /**
     * dataLoaded gates vertical scrolling of the list; loadingMore blocks load-more requests while
     * the first comment page is still pending.
     */
    private boolean dataLoaded = false, loadingMore = false;
    /**
     * Bound to the inflated list header in initCommentList, which must run before bindData touches
     * its views.
     */
    HolderHead headHolder = new HolderHead();

    /**
     * Estimates how far the list has scrolled by assuming every row above the first visible one
     * has that row's height. With first visible position 0, a height of 600 px and a decorated
     * bottom of 450 px, the result is 600 - 450 = 150 px. It reads child 0 directly, so it expects
     * at least one attached child.
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = recyclerView.getChildAt(0);
        return (layoutManager.findFirstVisibleItemPosition() + 1) * view.getHeight() - layoutManager.getDecoratedBottom(view);
    }

    /**
     * Views of the list header, filled when initCommentList binds this holder to the inflated
     * header layout.
     */
    class HolderHead {

        @BindView(R.id.iv_photo)
        ETNetImageView mIvPhoto;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.aw_good_at)
        AutoWrapView mAwGoodAt;
        @BindView(R.id.tv_anser)
        TextView mTvAnser;
        @BindView(R.id.tv_comment)
        TextView mTvComment;
        @BindView(R.id.fl_tag)
        View mTvTag1;
        @BindView(R.id.tv_info)
        TextView mTvInfo;
        @BindView(R.id.ll_info)
        LinearLayout mLlInfo;
        @BindView(R.id.tv_study_experience)
        TextView mTvStudyExperience;
        @BindView(R.id.sa_axis)
        StudyAxisView mSaAxis;
        @BindView(R.id.tv_info_content)
        TextView mTvInfoContent;
        @BindView(R.id.iv_info)
        ETNetImageView mIvInfo;
        @BindView(R.id.ll_qualifications)
        ViewGroup mGroupQualifications;
        @BindView(R.id.tv_qualifications)
        TextView mTvQualifications;
        @BindView(R.id.tv_sample_title)
        TextView mTvSampleTitle;
        @BindView(R.id.tv_sample)
        TextView mTvSample;
        @BindView(R.id.view_division1)
        View mViewDivision;
        @BindView(R.id.star_quality_answers)
        StarViewBar mStarQualityAnswers;
        @BindView(R.id.star_service_attitude)
        StarViewBar mStarServiceAttitude;
        @BindView(R.id.star_quickly_answer)
        StarViewBar mStarQuicklyAnswer;
        @BindView(R.id.tv_quality_answers)
        TextView mTvQualityAnswers;
        @BindView(R.id.tv_service_attitude)
        TextView mTvServiceAttitude;
        @BindView(R.id.tv_quickly_answer)
        TextView mTvQuicklyAnswer;
    }

    /**
     * Views of the activity's own layout, bound first in onCreate.
     */
    Holder holder = new Holder();

    /**
     * 设置评分
     *
     * @param scoreQuality          回答质量
     * @param scoreServiceScore     服务态度
     * @param scoreQuicklyResponse  回复速度
     */
    private void setStarScores(float scoreQuality, float scoreServiceScore, float scoreQuicklyResponse) {
        // A zero score is shown as 5, so a master without ratings, including one with a null score
        // object, displays full marks.
        scoreQuality = scoreQuality == 0 ? 5 : scoreQuality;
        headHolder.mStarQualityAnswers.setStarMark(scoreQuality);
        BigDecimal b1 = new BigDecimal(scoreQuality);
        // Rounds half up to one decimal for the label while the star bar keeps the raw value: 4.25
        // becomes 4.3, and 4.0 prints as 4.0.
        headHolder.mTvQualityAnswers.setText(String.valueOf(b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));

        scoreServiceScore = scoreServiceScore == 0 ? 5 : scoreServiceScore;
        headHolder.mStarServiceAttitude.setStarMark(scoreServiceScore);
        BigDecimal b2 = new BigDecimal(scoreServiceScore);
        headHolder.mTvServiceAttitude.setText(String.valueOf(b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));

        scoreQuicklyResponse = scoreQuicklyResponse == 0 ? 5 : scoreQuicklyResponse;
        headHolder.mStarQuicklyAnswer.setStarMark(scoreQuicklyResponse);
        BigDecimal b3 = new BigDecimal(scoreQuicklyResponse);
        headHolder.mTvQuicklyAnswer.setText(String.valueOf(b3.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
    }

    /**
     * Puts the extras under the keys onCreate reads; serviceTypeId preselects a service type, and
     * title fills the title bar before the detail loads.
     */
    public static void launch(Context context, long masterId, int serviceTypeId, String title) {
        Intent intent = new Intent();
        intent.setClass(context, MasterDetailActivity.class);
        intent.putExtra("master_id", masterId);
        intent.putExtra("master_column", serviceTypeId);
        intent.putExtra("master_name", title);
        context.startActivity(intent);
    }

    private void bindData(MasterDetailBean bean) {
        // From here the list may scroll, because the layout manager's canScrollVertically returns
        // this flag.
        dataLoaded = true;
        // The fade listener is attached only now, so the title stays hidden until real content can
        // scroll.
        holder.mHotCommont.addOnScrollListener(scrollListener);
        detailBean = bean;
        tradeInfoList = bean.getTradeInfo();
        holder.mTitle.setText(bean.getName());
        headHolder.mIvPhoto.setImageUrl(bean.getAvatar());
        if (null != tradeInfoList && tradeInfoList.size() > 0) {
            // A type id from the intent or an earlier selection wins when this master offers it;
            // otherwise the current index, 0 at first, is kept.
            if (selectedTypeId != -1) {
                for (int i = 0; i < tradeInfoList.size(); i++) {
                    if (tradeInfoList.get(i).getTypeId() == selectedTypeId) {
                        selectedTradeIndex = i;
                        break;
                    }
                }
            }

            MasterDetailBean.TradeInfoBean tradeInfoBean = tradeInfoList.get(selectedTradeIndex);

            // Stores the id of the type actually shown, so the statistics report it.
            selectedTypeId = tradeInfoBean.getTypeId();
            holder.mTvChooseContent.setText(getString(R.string.choosed, tradeInfoBean.getType()));
            holder.mTvPrice.setText(CommonUtil.formatPrice(tradeInfoBean.getPrice(), ""));
            // Reports a view event carrying the chosen service and master ids.
            reportStatistics(0);
        }
        headHolder.mTvName.setText(bean.getName());
        // Sex 1 puts the male icon after the name; any other value puts the female icon.
        headHolder.mTvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, bean.getSex() == 1 ? R.drawable.male : R.drawable.female, 0);

        // Cleared first so that rebinding does not append duplicate skill chips.
        headHolder.mAwGoodAt.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_5);
        for (String s : bean.getStrongFields()) {
            TextView tv = new TextView(MasterDetailActivity.this);
            tv.setTextColor(0xFFFFFFFF);
            tv.setPadding(padding, 0, padding, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setBackgroundResource(R.drawable.shape_33ffffff_r3);
            tv.setText(s);
            headHolder.mAwGoodAt.addView(tv);
        }

        String answer = String.valueOf(bean.getAnswerCount());
        String countText = getString(R.string.answer_count, answer);
        // The size, color and bold spans cover the first answer.length() characters, so only the
        // count is styled if the format string puts it first; for 128 answers that is characters 0
        // to 3.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.dimen_28));
        ForegroundColorSpan fColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_1c1c1c));
        SpannableString spannableString = new SpannableString(countText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(sizeSpan, 0, answer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fColorSpan, 0, answer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(boldSpan, 0, answer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        headHolder.mTvAnser.setText(spannableString);

        // The comment count gets the same styling, applied over as many leading characters as the
        // count has digits.
        String comment = String.valueOf(bean.getCommentCount());
        countText = getString(R.string.common_count, comment);
        spannableString = new SpannableString(countText);
        boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(sizeSpan, 0, comment.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fColorSpan, 0, comment.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(boldSpan, 0, comment.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        headHolder.mTvComment.setText(spannableString);

        MasterDetailBean.IntroBean intro = bean.getIntro();
        if (null != intro) {
            headHolder.mTvInfoContent.setText(intro.getDesc());
            List<String> photos = intro.getPhotos();
            if (null != photos && photos.size() > 0) {
                // Only the first intro photo is shown, with a placeholder color while it loads.
                headHolder.mIvInfo.loadImageWithPlaceholder(photos.get(0), R.color.color_e1e1e1);
            }
        }

        List<MasterDetailBean.LearningXpsBean> experiences = bean.getLearningXps();
        // With no study entries, both the axis and its title are hidden instead of showing an
        // empty section.
        if (null != experiences && experiences.size() > 0) {
            headHolder.mSaAxis.setStudyData(experiences);
        } else {
            headHolder.mSaAxis.setVisibility(View.GONE);
            headHolder.mTvStudyExperience.setVisibility(View.GONE);
        }

        List<String> qualifications = bean.getQualifications();
        if (null != qualifications && qualifications.size() > 0) {
            // Each qualification becomes a plain TextView; an empty or null list hides the group
            // and its title instead.
            headHolder.mGroupQualifications.removeAllViews();
            for (String qualification : qualifications) {
                TextView textView = new TextView(MasterDetailActivity.this);
                textView.setText(qualification);
                headHolder.mGroupQualifications.addView(textView);
            }
        } else {
            headHolder.mGroupQualifications.setVisibility(View.GONE);
            headHolder.mTvQualifications.setVisibility(View.GONE);
        }

        // Only a value of 1 shows the tag; otherwise its visibility is left as the layout sets it.
        if (bean.getIsExclCoop() == 1) {
            headHolder.mTvTag1.setVisibility(View.VISIBLE);
        }

        // An empty or null example hides the sample, its title and the divider.
        if (TextUtils.isEmpty(bean.getExample())) {
            headHolder.mTvSample.setVisibility(View.GONE);
            headHolder.mTvSampleTitle.setVisibility(View.GONE);
            headHolder.mViewDivision.setVisibility(View.GONE);
        } else {
            headHolder.mTvSample.setText(bean.getExample());
        }

        // A missing score object falls back to three zeros, which setStarScores shows as 5.
        MasterDetailBean.CommentScoreBean commentScore = bean.getCommentScore();
        if (null != commentScore) {
            setStarScores(commentScore.getAnsQuality(), commentScore.getServiceAttitude(), commentScore.getAnsSpeed());
        } else {
            setStarScores(0f,0f,0f);
        }
        // Order status 0 puts the buy button into reminder mode; any other status keeps the
        // layout's ordering button, matching the branch in onClick.
        if (bean.getOrderStatus() == 0) {
            updateRemindButton(bean.getRemind_status());
        }
    }

    private void initTitleBar() {
        // From KitKat on, the title bar grows by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = CommonUtil.getStatusBarHeight(getApplicationContext());
            ((ViewGroup.MarginLayoutParams) holder.mTitleBar.getLayoutParams()).height += height;
        }

        // mutate gives the back icon its own drawable state, so the white filter does not tint
        // other users of the same resource.
        Drawable back = holder.mBtBack.getDrawable();
        if (back != null) {
            back.mutate().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        }

        holder.mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        holder.mTitle.setTextColor(0xFFFFFFFF);
        holder.mTitleBar.setBackgroundResource(R.color.color_theme);
        // The bar's own state, so that its fading alpha stays off every other color_theme background.
        holder.mTitleBar.getBackground().mutate();
        scrollListener = new RecyclerView.OnScrollListener() {

            // Fade distance in pixels, read once when the listener is created.
            int threshold = getResources().getDimensionPixelSize(R.dimen.dimen_150);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Divides the scroll offset by the threshold and clamps the result to 0..1. With a
                // 300 px threshold, 150 px scrolled gives 0.5, a background alpha of (int)(255 *
                // 0.5) = 127 and a title alpha of 0.5.
                float scale = getScrollOffset(recyclerView) * 1f / threshold;
                if (scale >= 1) {
                    scale = 1;
                }

                if (scale < 0) {
                    scale = 0;
                }

                if (null != holder.mTitleBar.getBackground()) {
                    holder.mTitleBar.getBackground().setAlpha((int) (0xFF * scale));
                    holder.mTitle.setAlpha(scale);
                }
            }
        };

        // Both clicks go to onClick, which branches on the view id.
        holder.mTvBuy.setOnClickListener(this);
        holder.mCsChoose.setOnClickListener(this);
    }

    private void initCommentList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                // Blocks scrolling until bindData sets dataLoaded, so the unfilled header cannot
                // be dragged during loading.
                return dataLoaded;
            }
        };
        holder.mHotCommont.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.recycler_divider_order_list);
        // The divider decoration is added only when the drawable resolves.
        if (null != divider) {
            dividerItemDecoration.setDrawable(divider);
            holder.mHotCommont.addItemDecoration(dividerItemDecoration);
        }

        // Starts with no rows, and showComments appends each page; load-more fires when 3 items
        // remain before the end.
        commentAdapter = new CommonAdapter(R.layout.item_master_comment, null);
        commentAdapter.setLoadMoreView(new RefreshFooterLoadMoreView());
        commentAdapter.setPreLoadNumber(3);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Skipped while the first page is pending; otherwise asks for pageNo, which
                // showComments advances.
                if (!loadingMore) {
                    presenter.loadComments(MasterDetailActivity.this, masterId, pageNo);
                }
            }
        }, holder.mHotCommont);
        View headerView = View.inflate(this, R.layout.include_layout_master_detail_header, null);
        // Binds headHolder before the header is added, so that bindData can fill its views.
        ButterKnife.bind(headHolder, headerView);
        commentAdapter.addHeaderView(headerView);
        holder.mHotCommont.setAdapter(commentAdapter);

    }

    private void placeOrder() {
        // A user who is not logged in, or who is this master, stops here; checkCanBuy has already
        // shown the login page or a toast.
        if (!checkCanBuy()) {
            return;
        }
        // With no service types there is nothing to order.
        if (null == tradeInfoList || tradeInfoList.size() <= 0) {
            return;
        }
        holder.mLoadingView.showLoading();
        // The background is removed after showLoading so the page stays visible under the order
        // progress; onCreate sets white for the initial load.
        holder.mLoadingView.setBackgroundResource(0);
        // 下单
        MasterDetailBean.TradeInfoBean tradeInfoBean = tradeInfoList.get(selectedTradeIndex);
        long userId = UserManager.getInstance(this).getUid();
        presenter.loadOrder(this, tradeInfoBean.getItemId(), userId);
        // Reports a click event for the selected service.
        reportStatistics(1);
    }

    /**
     * 更新提醒按钮状态
     */
    void updateRemindButton(int status) {
        // Status 1 shows the cancel text in gray and stores 0 as the value to send next; any other
        // status shows the reminder text and stores 1.
        if (status == 1) {
            remindStatus = 0;
            holder.mTvBuy.setBackgroundResource(R.drawable.shape_c9cdce);
            holder.mTvBuy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.mTvBuy.setText(R.string.order_remind_cancel);
        } else {
            remindStatus = 1;
            holder.mTvBuy.setBackgroundResource(R.drawable.shape_g_ffad0b_ffcd00);
            holder.mTvBuy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.mTvBuy.setText(R.string.order_remind);
        }
    }

    @Override
    public void onTypeConfirmed(MasterDetailBean.TradeInfoBean tradeInfoBean) {
        // Confirming in the dialog runs the same path as tapping the buy button, using the index
        // stored by onTypeSelected.
        holder.mTvBuy.performClick();
    }

    @Override
    public void onTypeSelected(MasterDetailBean.TradeInfoBean bean, int index) {
        // A null type is ignored, leaving the previous selection in place.
        if (null != bean) {
            selectedTradeIndex = index;
            holder.mTvChooseContent.setText(getString(R.string.choosed, bean.getType()));
            holder.mTvPrice.setText(CommonUtil.formatPrice(bean.getPrice(), ""));
            selectedTypeId = bean.getTypeId();
        }
    }

    @Override
    public void showDetail(MasterDetailBean detail) {
        // Hides the title bar background and title before binding; scrolling then fades them back
        // in.
        holder.mTitleBar.getBackground().setAlpha(0);
        holder.mTitle.setAlpha(0.0f);
        holder.mLoadingView.hideLoading();
        bindData(detail);
    }

    @Override
    public void showOrder(OrderBean order) {
        holder.mLoadingView.hideLoading();
        // Without loaded detail there is no master or trade to pass, so the order page is not
        // opened.
        if (null != detailBean) {
            Intent intent = new Intent();
            intent.setClass(MasterDetailActivity.this, OrderDetailActivity.class);
            // 订单详情
            intent.putExtra("order_data", order);
            intent.putExtra("master_id", detailBean.getMasterId());
            intent.putExtra("master_name", detailBean.getName());
            intent.putExtra("master_avatar", detailBean.getAvatar());
            // Passes the trade at selectedTradeIndex, the same list entry placeOrder ordered.
            intent.putExtra("master_trade", detailBean.getTradeInfo().get(selectedTradeIndex));
            intent.putExtra("master_accid", detailBean.getMasterAccid());
            MasterDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * detailFailed means the initial detail load failed. Only API code 2111 replaces the error view's
     * text with the server message. The title is made fully visible because there is no scroll
     * fade on the error page.
     */
    @Override
    public void showError(Throwable e, boolean detailFailed) {
        if (detailFailed) {
            holder.mLoadingView.showErrorView();
            if (null != e && e instanceof ApiException && ((ApiException) e).getCode() == 2111) {
                holder.mLoadingView.setErrorText(e.getMessage());
            }
            // Removing the fade listener keeps later scroll events from hiding the title again.
            holder.mHotCommont.clearOnScrollListeners();
            holder.mTitle.setAlpha(1.0f);
        } else {
            // Any other failure only drops the loading overlay and leaves the page as it is.
            holder.mLoadingView.hideLoading();
        }
        // Ends any pull-to-refresh state in both cases.
        holder.mPullRefresh.finishRefresh();
    }

    @Override
    public void showComments(List<MasterCommonBean> rows) {
        // Clears the guard set in onCreate, so load-more requests are allowed from now on.
        loadingMore = false;
        commentAdapter.loadMoreComplete();
        if (null != rows && rows.size() > 0) {
            commentAdapter.addData(rows);
            // A page of 10 or more rows counts as full. 10 rows on page 1 move pageNo to 2 and
            // keep load-more on, while 7 rows turn it off and leave pageNo unchanged.
            boolean hasMore = rows.size() >= 10;
            if (hasMore) {
                pageNo++;
            }

            commentAdapter.setEnableLoadMore(hasMore);
        } else {
            // An empty or null page ends paging.
            commentAdapter.setEnableLoadMore(false);
        }
        holder.mPullRefresh.finishRefresh();
    }

    @Override
    public void showRemindResult(boolean success, int remindStatus) {
        if (success) {
            updateRemindButton(remindStatus);
        }
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return false;
    }

    boolean checkCanBuy() {
        long userId = UserManager.getInstance(this).getUid();
        // A uid of 0 is treated as not logged in and opens the login page.
        if (userId == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        // A user whose id equals the master id cannot order; the toast says one's own service
        // cannot be bought.
        if (userId == masterId) {
            CommonUtil.showToast(MasterDetailActivity.this, "不能购买自己的服务");
            return false;
        }
        return true;
    }

    void reportExposure() {
        // Reported only when the intent carried a master id; the id is passed as an int.
        if (masterId != -1) {
            Statistics.reportPageView(this, (int) masterId, 4);
        }
    }

    void reportStatistics(int status) {
        try {
            // Nothing is reported when neither id is known; otherwise only the known ids go into
            // the JSON arguments.
            if (selectedTypeId == -1 && masterId == -1) {
                return;
            }

            JSONObject object = new JSONObject();
            if (selectedTypeId != -1) {
                object.put("service_id", selectedTypeId);
            }

            if (masterId != -1) {
                object.put("master_id", masterId);
            }

            // Status 0 sends a view event, as bindData does; any other value sends a click event,
            // as placeOrder does.
            if (status == 0) {
                Statistics.reportViewWithArgs(this, -101, 4, "", object.toString());
            } else {
                Statistics.reportClickWithArgs(this, -101, 4, "", object.toString());
            }
        } catch (JSONException ex) {
            // If building the JSON fails, the exception is printed and nothing is reported.
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy:
                // 购买
                if (null != detailBean) {
                    // A non-zero order status places an order; status 0 sends a reminder change
                    // with remindStatus, after the same login and own-service check.
                    if (detailBean.getOrderStatus() != 0) {
                        // 下单
                        placeOrder();
                    } else {
                        // 提醒
                        if (checkCanBuy()) {
                            presenter.updateRemind(this, detailBean.getMasterId(), remindStatus);
                        }
                    }
                }
                break;
            case R.id.cs_choose:
                // 显示服务类型选择
                if (null != detailBean && null != detailBean.getTradeInfo() && detailBean.getTradeInfo().size() > 0) {
                    ArrayList<MasterDetailBean.TradeInfoBean> typeFlags = detailBean.getTradeInfo();
                    typeFlags.get(selectedTradeIndex).setChoose(true);
                    // Passes remindStatus and the current index, and the activity registers as the
                    // listener for onTypeSelected and onTypeConfirmed.
                    ChooseTypeDialog dialog = ChooseTypeDialog.show(getSupportFragmentManager(), typeFlags, remindStatus, selectedTradeIndex);
                    dialog.setListener(this);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_detail_content);
        // Order matters: the holder is bound before initTitleBar, which builds the scroll listener
        // that bindData later attaches, and before initCommentList, which binds the header.
        ButterKnife.bind(holder, this);
        initTitleBar();
        initCommentList();
        presenter = new MasterDetailPresenter(this, this);
        Intent intent = getIntent();
        // These extras are written by launch; a missing master id yields -1 and the error view
        // instead of any requests.
        masterId = intent.getLongExtra("master_id", -1);
        selectedTypeId = intent.getIntExtra("master_column", -1);
        isFromPush = intent.getBooleanExtra("isIntentFromPush", false);
        holder.mTitle.setText(intent.getStringExtra("master_name"));
        if (masterId != -1) {
            presenter.loadDetail(this, masterId);
            presenter.loadComments(this, masterId, 1);
            // Set together with the first comment request, so the adapter cannot ask for another
            // page before this one returns.
            loadingMore = true;
            holder.mLoadingView.showLoading();
        } else {
            holder.mLoadingView.showErrorView();
        }
        // A white background covers the page during the first load or the error view.
        holder.mLoadingView.setBackgroundResource(R.color.white);
        holder.mHotCommont.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // When opened from a push with no main screen running, MainActivity is started so closing
        // this page does not leave the app. A page recreated (as on rotation) is not closing.
        if (isFromPush && isFinishing() && !MainApplication.getInstance().isMainActivityAlive()) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
        // Detaches the fade listener so it no longer runs against this activity's views.
        holder.mHotCommont.clearOnScrollListeners();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page reports another view.
        reportExposure();
    }

    /**
     * Views of the activity layout: the bottom bar, title bar, comment list, pull-refresh
     * container and loading view.
     */
    class Holder {

        @BindView(R.id.tv_price)
        TextView mTvPrice;
        @BindView(R.id.tv_choose_content)
        TextView mTvChooseContent;
        @BindView(R.id.tv_buy)
        TextView mTvBuy;
        @BindView(R.id.hot_commont)
        RecyclerView mHotCommont;
        @BindView(R.id.cs_choose)
        ViewGroup mCsChoose;
        @BindView(R.id.title_bar)
        ViewGroup mTitleBar;
        @BindView(R.id.tv_title)
        TextView mTitle;
        @BindView(R.id.btn_back)
        ImageView mBtBack;
        @BindView(R.id.pull_refresh)
        SpringView mPullRefresh;
        @BindView(R.id.load_view)
        LoadingView mLoadingView;
    }
}
