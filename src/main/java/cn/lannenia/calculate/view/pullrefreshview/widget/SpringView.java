/*
 * Lays its content child over the padded area and the header just above it, then moves all
 * children together through translationY by offset. Touches are taken over only once a vertical
 * move passes the touch slop while the content cannot scroll further that way, or while offset is
 * already non-zero. Moves then shift offset by half the finger's travel, within the header's
 * bounds. On release, offset decides between refreshing, loading more and sliding back, with one
 * ValueAnimator at a time driving setOffset, which also feeds the header its callbacks;
 * finishRefresh ends either state.
 */
package cn.lannenia.calculate.view.pullrefreshview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.lannenia.calculate.view.pullrefreshview.header.PullHeader;

/**
 * Pull-to-refresh container around one scrolling child. Pulling the child down while it is at
 * its top shows the header above it; releasing past the header's limit refreshes. Pulling up at
 * the bottom (when the footer is enabled) asks for more. The header view is the last child, added
 * by {@link PullHeader#createView}.
 */
public class SpringView extends ViewGroup {

    private static final int ANIM_DURATION = 250;

    private PullHeader header;
    private View headerView;
    private OnRefreshListener listener;
    /**
     * When false, a pull up at the bottom never starts and the content cannot move above its
     * place.
     */
    private boolean enableFooter = true;

    /** Pixels the content is moved: positive shows the header, negative pulls up at the bottom. */
    private int offset;
    /**
     * True from the start of a refresh until finishRefresh; it blocks new drags and keeps the
     * header at its limit.
     */
    private boolean refreshing;
    /**
     * True once startDragIfPulled accepted the gesture; from then on this view handles the moves.
     */
    private boolean dragging;
    /**
     * Last state reported to header.onStateChanged, so that callback fires only when the pull
     * crosses the limit.
     */
    private boolean belowLimit = true;
    /**
     * Where the finger went down; the slop test measures from here.
     */
    private float downY;
    /**
     * Last position already applied to offset; moves are counted from here.
     */
    private float lastY;
    private final int touchSlop;
    /**
     * The one running slide; each new animateTo cancels it.
     */
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(PullHeader header) {
        if (headerView != null) {
            removeView(headerView);
            headerView = null;
        }
        this.header = header;
        if (header == null) {
            return;
        }
        // createView may return the parent or the inflated view, so the header is found as the
        // child it added, by counting children before and after.
        int before = getChildCount();
        header.createView(LayoutInflater.from(getContext()), this);
        if (getChildCount() > before) {
            headerView = getChildAt(getChildCount() - 1);
        }
    }

    public void setEnableFooter(boolean enableFooter) {
        this.enableFooter = enableFooter;
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the header as refreshing and calls onRefresh, as a released pull would.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Without a header only the listener is told; nothing moves.
        if (header != null && headerView != null) {
            animateTo(getLimit(), null);
            header.startRefresh();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Ends a refresh (or load): the content slides back and the header is reset.
     */
    public void finishRefresh() {
        refreshing = false;
        dragging = false;
        // The reset waits for the slide to finish, so the header does not change while it is still
        // in view.
        if (offset != 0) {
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    resetHeader();
                }
            });
        } else {
            resetHeader();
        }
    }

    private void resetHeader() {
        belowLimit = true;
        if (header != null && headerView != null) {
            header.reset();
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child that is not the header is the scrolling content.
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private int getLimit() {
        int limit = 0;
        if (header != null && headerView != null) {
            limit = header.getDragLimitHeight(headerView);
        }
        if (limit <= 0) {
            // Fallback of 60 dp, rounded, for example 180 px at density 3; used when there is no
            // header or it is not measured yet.
            limit = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        }
        return limit;
    }

    private int getMaxOffset() {
        int max = 0;
        if (header != null && headerView != null) {
            max = header.getDragMaxHeight(headerView);
        }
        // Never below the limit, so a pull can always reach the refresh distance.
        return Math.max(max, getLimit());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
            int childHeightSpec;
            if (child == headerView) {
                // The header gets its own layout height, or as much as it wants for wrap_content,
                // while the content fills the padded area exactly.
                childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        0, child.getLayoutParams().height);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                // Sits just above the top edge; the offset moves it into view.
                child.layout(left, top - child.getMeasuredHeight(), left + child.getMeasuredWidth(), top);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            // Applied again after each layout, so a layout pass during a pull or a refresh keeps
            // the current position.
            child.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                // A finger landing during a slide stops it, except during a refresh, whose slide
                // to the limit is left to finish.
                if (animator != null && animator.isRunning() && !refreshing) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once dragging is set, the child gets ACTION_CANCEL and the rest of the gesture comes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claims the gesture when no child took ACTION_DOWN, so later moves still arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                    // Until the slop is passed, moves are only tested, not applied.
                    return true;
                }
                float y = ev.getY();
                // Half the finger's travel, as resistance: a 30 px move shifts the content 15 px.
                // lastY advances only when something moved, so small steps add up instead of being
                // lost to the int cast.
                int delta = (int) ((y - lastY) / 2);
                if (delta != 0) {
                    lastY = y;
                    moveBy(delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfPulled(float y) {
        // No new drag starts during a refresh.
        if (refreshing) {
            return;
        }
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        View content = getContentView();
        // canScrollVertically(-1) false means the content is at its top, so a pull down shows the
        // header; a pull up likewise needs the content at its bottom.
        boolean pullDown = dy > 0 && header != null && headerView != null
                && (content == null || !content.canScrollVertically(-1));
        boolean pullUp = dy < 0 && enableFooter
                && (content == null || !content.canScrollVertically(1));
        // A non-zero offset lets a finger catch content that is still out of place, for instance
        // mid-slide, in either direction.
        if (pullDown || pullUp || offset != 0) {
            dragging = true;
            lastY = y;
            // The finger takes over from a running slide.
            if (animator != null) {
                animator.cancel();
            }
            if (pullDown && header != null) {
                header.onPulling(headerView);
            }
            if (getParent() != null) {
                // Keeps parents from taking the gesture once this view owns it.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void moveBy(int delta) {
        int max = getMaxOffset();
        int target = offset + delta;
        // Offset cannot cross zero in one move: from 10 with delta -20, neither branch holds and
        // it stops at 0. Downward it stops at max, or at 0 without a header; upward it stops at
        // -max, or at 0 without the footer.
        if (offset >= 0 && target > 0) {
            target = Math.min(target, (header != null && headerView != null) ? max : 0);
        } else if (offset <= 0 && target < 0) {
            target = Math.max(target, enableFooter ? -max : 0);
        } else {
            target = 0;
        }
        setOffset(target);
    }

    private void setOffset(int newOffset) {
        int dy = newOffset - offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        // Header callbacks come only while offset is not negative; a pull up moves the content
        // alone.
        if (header != null && headerView != null && offset >= 0) {
            if (dy != 0) {
                header.onScrolled(headerView, dy);
            }
            if (!refreshing) {
                // With a limit of 120, offset 119 is below and 120 is not; only a change is
                // reported.
                boolean below = offset < getLimit();
                if (below != belowLimit) {
                    belowLimit = below;
                    header.onStateChanged(headerView, below);
                }
            }
        }
    }

    private void release() {
        // A pull down past the limit starts a refresh held at the limit; during a refresh the
        // header settles back at the limit; short of the limit it slides back and resets the
        // header.
        if (offset > 0) {
            if (offset >= getLimit() && !refreshing) {
                refreshing = true;
                animateTo(getLimit(), null);
                header.startRefresh();
                if (listener != null) {
                    listener.onRefresh();
                }
            } else if (refreshing) {
                animateTo(getLimit(), null);
            } else {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        resetHeader();
                    }
                });
            }
        } else if (offset < 0) {
            // Decided before sliding back: a pull up as far as the limit asks for more, and
            // onLoadMore runs at once, not after the slide.
            boolean load = -offset >= getLimit();
            animateTo(0, null);
            if (load && listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private void animateTo(int target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        // Already at the target, so nothing is animated and end runs at once.
        if (offset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after a cancel too, so this flag keeps end from
            // running when a newer slide or a touch stopped this one.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a slide so no more offset updates arrive after detaching.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
