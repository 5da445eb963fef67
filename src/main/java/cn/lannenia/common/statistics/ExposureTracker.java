/*
 * Finds ETADLayout views by walking a view tree and asks each one to report its exposure for the
 * given visible band. It also holds the two static, lazily created tables that ETADLayout uses to
 * throttle repeat reports.
 */
package cn.lannenia.common.statistics;

import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

/**
 * 曝光统计: 遍历view树, 对其中的ETADLayout上报曝光
 */

public class ExposureTracker {

	/**
	 * Hashtable methods are synchronized, but this lazy creation is not, so two threads making the
	 * first call at the same time could each build a table.
	 */
	public static Hashtable<String, Long> getShownTimes() {
		if (null == shownTimes) {
			shownTimes = new Hashtable<>();
		}
		return shownTimes;
	}

	/**
	 * 遍历曝光
	 * 
	 * @param rootView 界面最外层的view
	 * @param t 界面被滚动到的top值
	 * @param b 界面被滚动到的bottom值
	 */
	public synchronized static void dispatchExposure(ViewGroup rootView, int t, int b) {
		if (rootView == null)
			return;
		try {
			// A visible ETADLayout root is tracked on its own and its children are not searched; a
			// hidden root, or any other root, still has its children scanned.
			if (rootView.getVisibility() == View.VISIBLE && rootView instanceof ETADLayout) {
				((ETADLayout) rootView).trackExposure(t, b);
			} else {
				int childCount = rootView.getChildCount();
				for (int j = 0; j < childCount; j++) {
					View child = rootView.getChildAt(j);
					if (child.getVisibility() != View.VISIBLE) {
						continue;
					}
					// Children that are not ViewGroups are skipped, since an ETADLayout is always
					// a FrameLayout.
					if (!(child instanceof ViewGroup)) {
						continue;
					}
					// A String tag equal to "none" removes that child and its whole subtree from
					// tracking.
					if ((child.getTag() != null) && (child.getTag() instanceof String) && (((String) child.getTag()).equals("none"))) { 
						continue;
					}
					if (child instanceof ETADLayout) {
						((ETADLayout) child).trackExposure(t, b);
						// Nested ETADLayouts inside a tracked one are never visited.
						continue;
					} else {
						dispatchExposure((ViewGroup) child, t, b);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Hashtable<String, Long> getPvTimes() {
		if (null == pvTimes) {
			pvTimes = new Hashtable<>();
		}
		return pvTimes;
	}

	private static Hashtable<String, Long> shownTimes;
	private static Hashtable<String, Long> pvTimes;
}
