/*
 * A FrameLayout that reports view and click events for one piece of content. setTrackInfo supplies
 * the ids and turns tracking on, and setPosInfo adds position data. ExposureTracker walks the view
 * tree and calls trackExposure, which reports only when the view's centre lies inside the given
 * band and the same key has not been reported in the last ten seconds. The throttle times live in
 * ExposureTracker's shared static tables. The layout can also clip itself to a rounded rectangle,
 * and it notifies an optional listener when it is detached from its window.
 */
package cn.lannenia.common.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 封装的layout, 用于曝光和点击事件统计
 * 
 */
public class ETADLayout extends FrameLayout {
	/**
	 * 内容id
	 */
	private int contentId = -1;
	/**
	 * 点击事件的区域
	 */
	private int mode = 1;

	/**
	 * Corner radius for the clip path; it is used only while clipPath and clipRect are set.
	 */
	private int roundRadius;

	private Context context;

	private int index = 0;
	/**
	 * 点击事件的mark
	 */
	private String clickMark = "";

	/**
	 * 点击的位置
	 */
	private String pos = "";

	/**
	 * 点击的其他参数
	 */
	private String args = "";

	private int screenWidth;

	private View hostView;

	private Path clipPath;
	private RectF clipRect;

	/**
	 * A value of 100 makes shouldReport also store the report time in ExposureTracker's pv table.
	 */
	private int itemPvAddType = 0;

	/**
	 * Gates trackClick and trackExposure; setTrackInfo turns it on and setIsNeedTongji can
	 * override it.
	 */
	private boolean needTongji = false;

	/**
	 * Held weakly so the layout does not keep the listener alive; onDetachedFromWindow calls it
	 * only if it is still reachable.
	 */
	private WeakReference<OnDestroyListener> destroyListener;

	public ETADLayout(Context context) {
		super(context);
		init(context);
	}

	public ETADLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ETADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		hostView = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Takes the shorter display side, so a 1920x1080 screen gives 1080 in either orientation;
		// isOnScreen uses it as the right edge.
		screenWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
	}

	private void sendEvent(String eventType) {
		try {
			StatisticsConfig.sendEventWithMark(context, eventType, contentId, mode, index, pos, args, clickMark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置统计参数, 并开启统计
	 */
	public void setTrackInfo(int contentId, int mode, int index) {
		this.contentId = contentId;
		this.mode = mode;
		this.index = index;
		needTongji = true;
	}
	
	public void setPosInfo(String clickMark, String pos, String args) {
		this.clickMark = clickMark;
		this.pos = pos;
		this.args = args;
	}

	public boolean shouldReport() {
		// Index and clickMark are not part of the key, so items that differ only in those share
		// one throttle entry; contentId 5, mode 1 and empty pos and args give "5#1##".
		String idKey = contentId + "#" + mode + "#" + pos + "#" + args;

		if (ExposureTracker.getShownTimes().containsKey(idKey)) {
			long endTime = ExposureTracker.getShownTimes().get(idKey);

			// The stored time is replaced only when a report is allowed, so the ten-second window
			// counts from the last report, not from the last time the view was seen.
			if (System.currentTimeMillis() - endTime > 1000 * 10) { // 相同的内容在10秒后可以继续使用
				ExposureTracker.getShownTimes().put(idKey, System.currentTimeMillis()); // 将最早展示时间改成这次展示时间
				if (itemPvAddType == 100) { // 纯pv计数的情况
					ExposureTracker.getPvTimes().put(idKey, System.currentTimeMillis());
				}
				return true;
			} else {
				// 时间不够，不需要上报
				return false;
			}
		} else {
			ExposureTracker.getShownTimes().put(idKey, System.currentTimeMillis());
			if (itemPvAddType == 100) { // 纯pv计数的情况
				ExposureTracker.getPvTimes().put(idKey, System.currentTimeMillis());
			}
			return true;
		}
	}

	/**
	 * 判断view是否出现在屏幕中
	 * 
	 * @param t 可见区域的top值
	 * @param b 可见区域的bottom值
	 */
	public boolean isOnScreen(int t, int b) {
		boolean flag = false;
		try {
			int[] location = new int[2];
			this.getLocationOnScreen(location);

			// Requires the view's centre to lie strictly inside the band: with height 200, t 0 and
			// b 1000, the top must be between -100 and 900; horizontally the centre must lie
			// between 0 and screenWidth.
			if (location[1] > t - this.getHeight() / 2 && location[1] < b - this.getHeight() / 2 && location[0] > -this.getWidth() / 2
					&& location[0] < screenWidth - this.getWidth() / 2) {
				flag = true;
			}
		} catch (Exception e) {
			// A failure while locating the view leaves flag false, so no exposure is sent.
			e.printStackTrace();
		}
		return flag;
	}

	public void trackClick() {
		if (!needTongji)
			return;
		sendEvent(clickEventType);
	}

	public void trackExposure(int t, int b) {
		if (!needTongji)
			return;
		if (!hasWindowFocus())
			return;
		// isOnScreen runs first, so off-screen passes never touch the throttle table, but
		// shouldReport runs before the -10000 check, so that id still gets its time recorded
		// without sending an event.
		if (isOnScreen(t, b) && shouldReport() && contentId != -10000)
			sendEvent(viewEventType);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// setRoundLayoutRadius sets or clears both fields together; the clip is applied before
			// super.draw, so children are clipped as well.
			if (clipPath != null && clipRect != null) {
				canvas.clipPath(clipPath);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.draw(canvas);
	}

	public int getMd() {
		return mode;
	}

	public String getPos() {
		return pos;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (null != destroyListener && null != destroyListener.get()) {
			destroyListener.get().onViewDestroyed();
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Rebuilds the rounded path at the new measured size on every layout, so the clip follows
		// size changes.
		if (clipPath != null && clipRect != null) {
			clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
			clipPath.reset();
			clipPath.addRoundRect(clipRect, roundRadius, roundRadius, Path.Direction.CW);
		}
	}

	public void setIsNeedTongji(boolean needTongji) {
		this.needTongji = needTongji;
	}
	
	public void setItemPvAddType(int itemPvAddType) {
		this.itemPvAddType = itemPvAddType;
	}

	public void setOnDestroyListener(OnDestroyListener listener) {
		this.destroyListener = new WeakReference<>(listener);
	}

	public void setRoundLayoutRadius(int radius) {
		if (radius > 0) {
			// Moves drawing to a software layer so the clipPath call in draw is rendered by a
			// software canvas.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			roundRadius = radius;
			clipPath = new Path();
			clipRect = new RectF();
			postInvalidate();
		} else {
			// A radius of zero or less turns clipping off, but the software layer type set earlier
			// stays in place.
			clipPath = null;
			clipRect = null;
		}
	}
	
	/**
	 * Event names passed to sendEvent for exposures and clicks.
	 */
	private String viewEventType = "view";
	
	private String clickEventType = "click";
}
