/*
 * Shows a rotating ticker of ScrollBean entries. setDataToView binds the first entry into one of
 * two reusable item views and starts a main-thread Handler loop. Every 3 seconds the loop binds
 * the next entry into the hidden item and flips to it with in and out animations. The index wraps
 * to 0 past the end, each flip reports an exposure, and a click reports a click and passes the
 * current entry to the item listener. The loop starts on attach and is cleared on detach, where
 * the view also registers with and unregisters from EventBus. BoolHolder events set autoScroll,
 * which pauses or resumes flipping without stopping the timer.
 */
package cn.lannenia.calculate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.BoolHolder;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.model.bean.master.ScrollBean;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScrollHisView extends FrameLayout {

    private ViewFlipper flipper;
    private View firstItem;
    private View secondItem;
    /**
     * Held by reference. setDataToView compares by identity, so changing this same list and
     * passing it again does not rebind.
     */
    private List<ScrollBean> texts;
    //自动滚动标志
    private final int scrollMessage = 1;
    //当前文字索引
    private int currentIndex = 0;
    //中间位置
    private FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    /**
     * Set from BoolHolder events. While false, each tick skips the flip but still reschedules
     * itself.
     */
    private boolean autoScroll = true;
    private ItemClickListener itemClickListener;
    /**
     * Bound to the main looper, so binding and flipping run on the UI thread.
     */
    private Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case scrollMessage:
                    if (autoScroll && texts != null && texts.size() > 0) {
                        // Wraps around: with 3 entries the index goes 1, 2, 0, 1, and so on.
                        if (currentIndex + 1 < texts.size()) {
                            currentIndex++;
                        } else {
                            currentIndex = 0;
                        }
                        ScrollBean scrollBean = texts.get(currentIndex);
                        // Whichever item is on screen, the other one gets the next entry and is
                        // flipped in. secondItem is added on the first tick because setDataToView
                        // adds only firstItem.
                        if (flipper.getCurrentView() == firstItem) {
                            bindItem(secondItem, scrollBean);
                            //判断有没有被添加
                            if (secondItem.getParent() == null) {
                                flipper.addView(secondItem, itemParams);
                            }
                        } else if (flipper.getCurrentView() == secondItem) {
                            //重新绑定firstItem的数据
                            bindItem(firstItem, scrollBean);
                        }
                        flipper.showNext();
                        reportStatistics(0, scrollBean);
                    }
                    // Reschedules even when nothing was flipped, so the loop keeps going until its
                    // message is removed.
                    scrollHandler.sendEmptyMessageDelayed(scrollMessage, 3000);
                    break;
            }
        }
    };

    /**
     * 构造
     *
     * @param context
     */
    public ScrollHisView(Context context) {
        super(context);
        initView();
    }

    /**
     * 构造
     *
     * @param context
     * @param attrs
     */
    public ScrollHisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 构造
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ScrollHisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Inflates the container layout into this FrameLayout.
        inflate(getContext(), R.layout.layout_buy_record, this);
        //设置动画
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gold_task_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gold_task_out));
        // Both items are inflated with no parent and are added to the flipper later.
        firstItem = inflate(getContext(), R.layout.item_buy_record, null);
        secondItem = inflate(getContext(), R.layout.item_buy_record, null);
        flipper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (texts == null || texts.size() == 0) {
                    return;
                }
                //埋点
                if (itemClickListener != null) {
                    // currentIndex is the entry flipped in most recently, so the click reports the
                    // entry on screen.
                    ScrollBean scrollBean = texts.get(currentIndex);
                    itemClickListener.onItemClick(v, scrollBean);
                    reportStatistics(1, scrollBean);
                }
            }
        });
    }

    // action为0时上报曝光，否则上报点击
    void reportStatistics(int action, ScrollBean scrollBean) {
        if (action == 0) {
            // The position string ends with the 1-based index: currentIndex 2 gives "-2.2.3".
            Statistics.reportViewWithArgs(getContext(), scrollBean.getId(), 2, "-2.2." + (currentIndex + 1), "");
        } else {
            Statistics.reportClickWithArgs(getContext(), scrollBean.getId(), 2, "-2.2." + (currentIndex + 1), "");
        }
    }

    /**
     * 数据绑定
     *
     * @param view
     * @param scrollBean
     */
    void bindItem(View view, ScrollBean scrollBean) {
        // 此处解析成富文本
        TextView textView = view.findViewById(R.id.tv_content);
        // Colors the first place the master name appears in the text with the theme color. For
        // example, content "xaby" with master "ab" gives indexOf 1 and a span over [1, 3). The
        // text is shown plain if either string is empty or the name is not found.
        String content = scrollBean.getText();
        String master = scrollBean.getMaster_name();
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(master)) {
            int s = content.indexOf(master);
            if (s != -1) {
                SpannableString spannableString =
                        new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getContext(), R.color.color_theme)), s, s + master.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            } else {
                textView.setText(content);
            }
        } else {
            textView.setText(content);
        }
        // 设置时间
        TextView tv_time = view.findViewById(R.id.tv_time);
        tv_time.setText(CommonUtil.formatTime(scrollBean.getCreate_time()));
        ETADLayout etadLayout = view.findViewById(R.id.et_ad);
        // Uses currentIndex, which is already the bound entry's index when called from the tick or
        // from setDataToView.
        etadLayout.setPosInfo("", "-2.2." + (currentIndex + 1), "");
        etadLayout.setTrackInfo(scrollBean.getId(), 2, 0);
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        // Removes only pending scroll ticks; other messages and callbacks stay queued.
        if (scrollHandler.hasMessages(scrollMessage)) {
            scrollHandler.removeMessages(scrollMessage);
        }
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // Needs at least two entries. stopScroll runs first so repeated calls never queue more
        // than one tick. It runs while autoScroll is false too; the tick then only waits.
        if (texts != null && texts.size() > 1) {
            // Runs even while autoScroll is false; the tick then just waits and reschedules.
            stopScroll();
            scrollHandler.sendEmptyMessageDelayed(scrollMessage, 3000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScroll();
        // Registration is paired with the unregister in onDetachedFromWindow, so each attach
        // registers once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
        EventBus.getDefault().unregister(this);
        if (scrollHandler != null) {
            // Clears every pending message and callback on this handler, not only the scroll
            // ticks.
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setDataToView(List<ScrollBean> texts) {
        // Passing the same list again keeps the current item and timer.
        if (this.texts == texts) {
            return;
        }
        this.texts = texts;
        flipper.removeAllViews();
        scrollHandler.removeMessages(scrollMessage);
        currentIndex = 0;
        // A null or empty list leaves the flipper empty with no timer running. A single entry is
        // bound, but startScroll schedules no tick for it.
        if (this.texts == null || this.texts.isEmpty()) {
            return;
        }
        ScrollBean scrollBean = this.texts.get(currentIndex);
        bindItem(firstItem, scrollBean);
        flipper.addView(firstItem, itemParams);
        startScroll();
    }

    /**
     * 设置单项点击监听
     *
     * @param itemClickListener
     */
    public void setOnclickItemListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, ScrollBean scrollBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void visible(BoolHolder event) {
        // Delivered on the main thread and read by the next tick.
        autoScroll = event.getFlag();
    }
}
