/*
 * Turns a ViewPager into a rotating banner. setImageUrls fills the adapter with one image view per
 * URL, and a single posted Runnable advances the page and posts itself again. Every change of
 * state goes through scheduleNext: auto-scroll being asked for, visibility in a list, touch,
 * attach, or a new delay. scheduleNext removes the pending post and posts a new one only when all
 * conditions hold.
 */
package cn.lannenia.calculate.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import cn.lannenia.common.image.ETNetImageView;

/**
 * Auto-scrolling image banner. Each image is one page; pages turn every "AD long time"
 * milliseconds while the banner is on screen and not being dragged. Page changes and taps go to
 * the BannerIndicatorListener with the page position.
 */
public class ETBannerView extends ViewPager {

    public interface BannerIndicatorListener {
        void onBannerShown(int position);

        void onBannerClick(int position);
    }

    /**
     * Never null: setImageUrls turns null into an empty array, which the adapter and scheduleNext
     * read as no pages.
     */
    private String[] imageUrls = new String[0];
    private int placeholderRes;
    private boolean roundImage;
    /**
     * Delay between turns in milliseconds; 0 or less keeps scheduleNext from posting at all.
     */
    private long adLongTime = 3000L;
    private BannerIndicatorListener indicatorListener;
    /** Scrolling was asked for (setImageUrls/startAutoScroll). */
    private boolean autoScroll;
    /** The banner's parent is at least partly visible in its scrolling list. */
    private boolean inView = true;
    /**
     * True from the first finger down until the last up or cancel; while true, the rotation is
     * paused.
     */
    private boolean touching;
    /**
     * View whose visibility decides inView; when it is null, the banner itself is checked.
     */
    private ViewGroup scrollParent;
    private final BannerAdapter adapter = new BannerAdapter();

    /**
     * The last page jumps back to the first without animation, and other pages slide on. For
     * example, with 3 images on page 2, next is 3 >= 3, so page 0 is shown. With one page or none
     * it does not turn, and the reschedule then posts nothing.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls.length;
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next >= count) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            scheduleNext();
        }
    };

    public ETBannerView(Context context) {
        this(context, null);
    }

    public ETBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        // Fires for swipes and for the automatic turns alike, so both reach onBannerShown.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null) {
                    indicatorListener.onBannerShown(position);
                }
            }
        });
    }

    public void setIndicatorListener(BannerIndicatorListener listener) {
        this.indicatorListener = listener;
    }

    public void setRoundImage(boolean round) {
        this.roundImage = round;
    }

    /**
     * Shows the images from the first one and starts turning pages. A null URL gives an empty
     * page (placeholder only); a placeholder of 0 means none.
     */
    public void setImageUrls(String[] urls, int placeholder) {
        this.imageUrls = urls == null ? new String[0] : urls;
        this.placeholderRes = placeholder;
        // getItemPosition returns POSITION_NONE, so every page is rebuilt; the first item is then
        // shown without animation.
        adapter.notifyDataSetChanged();
        setCurrentItem(0, false);
        startAutoScroll();
    }

    /**
     * How long each image stays, in milliseconds. A running rotation takes the new time at once.
     */
    public void setADLongTime(long millis) {
        this.adLongTime = millis;
        // Rescheduling drops the pending turn and starts a full new interval, so the new time
        // counts from now.
        if (autoScroll) {
            scheduleNext();
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Also restarts the current interval when the banner is already rotating.
        scheduleNext();
    }

    /**
     * Pauses the rotation while parent (the banner's container) is scrolled out of list, and
     * resumes it when it comes back. list may be null: then the banner always counts as visible.
     */
    public void attachScrollParent(ViewGroup parent, RecyclerView list) {
        this.scrollParent = parent;
        if (list == null) {
            return;
        }
        // Each call adds one more listener. It runs on every scroll step but only reschedules when
        // the visibility flips.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View target = scrollParent != null ? scrollParent : ETBannerView.this;
                // True only when the target and its ancestors are shown and some part of it lies
                // inside its parent's visible area.
                boolean visible = target.isShown() && target.getLocalVisibleRect(new Rect());
                if (visible != inView) {
                    inView = visible;
                    scheduleNext();
                }
            }
        });
    }

    private void scheduleNext() {
        removeCallbacks(turnPage);
        // All five conditions must hold. Because the pending turn is removed first, at most one is
        // ever queued, so repeated calls never speed up the rotation.
        if (autoScroll && inView && !touching && imageUrls.length > 1 && adLongTime > 0) {
            postDelayed(turnPage, adLongTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN and ACTION_UP are the first and last finger only, so extra pointers neither
        // start nor end the pause.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            scheduleNext();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            scheduleNext();
        }
        // The touch state is recorded first, and the event still goes on to normal ViewPager
        // handling, so dragging works.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the rotation when the view comes back, for example when a list re-attaches it;
        // the flags keep their values while detached.
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn, so no page turn runs on a detached view.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void roundCorners(View view) {
        // A 6dp corner radius converted to pixels, for example 18px at density 3.
        final float radius = 6 * getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Clipping to the outline is what makes the image corners look rounded; outlines exist
        // from Lollipop on, which is why the caller checks the version.
        view.setClipToOutline(true);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ETNetImageView image = new ETNetImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            if (roundImage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                roundCorners(image);
            }
            // position is in range because getCount is the array length; a null URL is passed to
            // the image view as it is.
            String url = imageUrls[position];
            if (placeholderRes != 0) {
                image.loadImage(url, placeholderRes);
            } else {
                image.setImageUrl(url);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorListener != null) {
                        indicatorListener.onBannerClick(position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create every page on
            // notifyDataSetChanged, so new URLs always show.
            return POSITION_NONE;
        }
    }
}
