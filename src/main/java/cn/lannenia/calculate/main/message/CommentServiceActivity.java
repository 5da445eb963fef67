/*
 * Collects a service rating for one order and hands it to CommentPresenter for submission.
 * onCreate reads the order id from the launching intent. initViews then finds the three star bars
 * inside their row layouts, titles them, wires the listeners, builds the four-label grid and
 * starts with the commit button disabled. Every star change and label tap re-runs isFormValid and
 * restyles the button, so the commit button is enabled only when all three ratings are nonzero and
 * at least one label is selected. The presenter reports back through the MasterOrderCallback
 * methods, and onCommentSubmitted returns RESULT_OK and closes the screen.
 */
package cn.lannenia.calculate.main.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.StarViewBar;
import cn.lannenia.calculate.main.message.presenter.CommentPresenter;
import cn.lannenia.calculate.main.message.view.MasterOrderCallback;
import cn.lannenia.calculate.model.bean.ItemBean;
import cn.lannenia.calculate.model.bean.message.Comment;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommentServiceActivity extends BaseActivity implements StarViewBar.OnStarChangeListener, MasterOrderCallback {
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.btn_back)
    ETIconButtonTextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_comment)
    EditText mEditComment;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ll_answer_score)
    LinearLayout mLLAnswerScore;
    @BindView(R.id.ll_service_score)
    LinearLayout mLLServiceScore;
    @BindView(R.id.ll_reply_speed)
    LinearLayout mLLReplySpeed;
    @BindView(R.id.tv_commit)
    TextView mTvCommit;

    /**
     * Fixed label texts; initLabels wraps each in an ItemBean, so the grid always shows these four
     * in this order.
     */
    String[] labels = {"解答专业", "礼貌热情", "准确度高", "贴心周到"};

    private StarViewBar answerScoreBar;
    private StarViewBar serviceScoreBar;
    private StarViewBar replySpeedBar;

    /**
     * Holds the same ItemBean objects the adapter displays, so a toggle in itemClickListener is
     * seen by isFormValid and submitComment.
     */
    List<ItemBean> items = new ArrayList<>();

    private long orderId;
    private CommentPresenter presenter;

    /**
     * Starts the screen with the order id under the "order_id" extra, the key that readOrderId
     * reads back.
     */
    public static void start(Context context, long orderId) {
        Intent intent = new Intent();
        intent.setClass(context, CommentServiceActivity.class);
        intent.putExtra("order_id", orderId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_service);

        // The activity is passed both as the context and as the callback that receives loading and
        // submission events.
        presenter = new CommentPresenter(this, this);

        readOrderId();

        // Must run after setContentView, because initViews looks up children of the row layouts
        // from that content.
        initViews();
    }

    private void setScoreTitle(String title, LinearLayout layout) {
        TextView titleView = layout.findViewById(R.id.tv_comment_title);
        titleView.setText(title);
    }

    /**
     * Besides enabling or disabling, swaps the background and text color so the disabled state
     * looks greyed out; callers pass isFormValid(), so the button follows the form after every
     * change.
     */
    private void updateCommitButton(boolean enable) {
        mTvCommit.setEnabled(enable);

        if (enable) {
            mTvCommit.setBackgroundResource(R.drawable.shape_66ccff_54b8ff);
            mTvCommit.setTextColor(ActivityCompat.getColor(mActivity, R.color.white));
        } else {
            mTvCommit.setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.color_c9cdce));
            mTvCommit.setTextColor(ActivityCompat.getColor(mActivity, R.color.white_50));
        }
    }

    private void readOrderId() {
        // Falls back to -1 when the extra is absent, and that value is then sent as order_id.
        orderId = getIntent().getLongExtra("order_id", -1);
    }

    private void initViews() {

        // Each row layout holds a child with the same id starView, so the lookup is scoped to its
        // row to get three distinct bars.
        answerScoreBar = mLLAnswerScore.findViewById(R.id.starView);
        serviceScoreBar = mLLServiceScore.findViewById(R.id.starView);
        replySpeedBar = mLLReplySpeed.findViewById(R.id.starView);

        setScoreTitle("解答质量", mLLAnswerScore);
        setScoreTitle("服务态度", mLLServiceScore);
        setScoreTitle("回复速度", mLLReplySpeed);

        initListeners();

        initLabels();

        initTitle();

        updateCommitButton(false);
    }

    private void initTitle() {
        tvTitle.setText("请评价本次服务");
    }

    private void initListeners() {
        answerScoreBar.setOnStarChangeListener(this);
        serviceScoreBar.setOnStarChangeListener(this);
        replySpeedBar.setOnStarChangeListener(this);

        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLabels() {
        for (String label : labels) {
            ItemBean itemBean = new ItemBean(label);
            items.add(itemBean);
        }

        // Three columns; the padding in bindLabel depends on this same count.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        recyclerView.setLayoutManager(layoutManager);

        LabelAdapter adapter = new LabelAdapter(items);
        recyclerView.setAdapter(adapter);

        // Uses the shared field listener so every tap re-checks the form.
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Returns false as soon as any bar is still at 0, then true on the first selected label; with
     * no label selected it returns false even if all stars are set.
     */
    private boolean isFormValid() {
        //每一星星都需要选择 且必须选择一个标签
        if (answerScoreBar.getStarMark() == 0f ||
                serviceScoreBar.getStarMark() == 0f ||
                replySpeedBar.getStarMark() == 0f) {

            return false;
        }

        for (ItemBean bean : items) {
            if (bean.isSelect) {
                return true;
            }
        }

        return false;
    }

    private void submitComment() {
        Comment comment = new Comment();
        comment.content = mEditComment.getText().toString();
        comment.uid = UserManager.getInstance(mActivity).getUid();
        comment.order_id = orderId;
        Comment.ScoreBean scoreBean = new Comment.ScoreBean();
        // The cast drops any fraction, e.g. a mark of 4.5 is sent as 4.
        scoreBean.ans_quality = (int) answerScoreBar.getStarMark();
        scoreBean.service_attitude = (int) serviceScoreBar.getStarMark();
        scoreBean.ans_speed = (int) replySpeedBar.getStarMark();

        comment.score = scoreBean;

        // Only the names of selected labels are sent, in list order; the comment text itself may
        // be empty.
        comment.labels = new ArrayList<>();

        for (ItemBean bean : items) {
            if (bean.isSelect) {
                comment.labels.add(bean.name);
            }
        }

        presenter.submitComment(comment);
    }

    @Override
    public void onStarChanged(StarViewBar starViewBar, float starMark) {
        updateCommitButton(isFormValid());
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCommentSubmitted() {
        // Sends back the launching intent unchanged as result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            ItemBean item = (ItemBean) adapter.getData().get(position);
            // A tap toggles, so a second tap deselects the label.
            item.isSelect = !item.isSelect;

            // Redraws every cell so bindLabel reapplies the selected state.
            adapter.notifyDataSetChanged();

            updateCommitButton(isFormValid());
        }
    };

    class LabelAdapter extends BaseQuickAdapter<ItemBean, BaseViewHolder> {
        LabelAdapter(List<ItemBean> data) {
            super(R.layout.item_select_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ItemBean item) {
            bindLabel(helper, item);
        }

        protected void bindLabel(BaseViewHolder helper, ItemBean item) {
            LinearLayout rootView = helper.getView(R.id.item);
            // Column within the three-column grid: columns 0 and 1 get a 14dp right padding as a
            // gap and the last column gets none, e.g. position 4 gives column 1, which is padded,
            // and position 5 gives column 2, which is not.
            int position = helper.getLayoutPosition() % 3;
            int offset = DensityUtil.dp2px(mActivity, 14.0F);
            if (position != 2) {
                rootView.setPadding(0, offset, offset, 0);
            } else {
                rootView.setPadding(0, offset, 0, 0);
            }
            helper.setText(R.id.text_name, item.name);
            helper.<TextView>getView(R.id.text_name).setSelected(item.isSelect);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen goes to the background, e.g. after typing in the
        // comment field.
        CommonUtil.hideSoftInput(this, getWindow());
    }
}
