/*
 * Keeps ad layouts in the local cache database, keyed by their dex number as text, and reads them
 * back as ADModelWrapper objects. Reading parses the stored JSON and, when filtering is on,
 * removes ads outside their start and stop window from each layout of the parsed copy; loadWrapper
 * never writes that copy back. getDexBean and getFirstAd build on loadWrapper to pick a layout by
 * key and then its first live ad.
 */
package cn.lannenia.calculate.main.ad;

import android.text.TextUtils;

import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.util.GsonUtil;

import java.util.Iterator;
import java.util.List;

public class AdCacheManager {
    // 数据库中广告缓存的 key 为 dex
    private static AdCacheManager sInstance;

    /**
     * Set to true in the constructor and only read by getWrapper; the other readers take their own
     * flag.
     */
    private boolean filterExpired;

    /**
     * Creates the single instance lazily on the first call.
     */
    public static AdCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdCacheManager();
        }
        return sInstance;
    }

    private AdCacheManager() {
        filterExpired = true;
    }

    /**
     * Removal goes through the iterator, editing the bean's own list in place.
     */
    private void rejectExpired(ADModelWrapper.AdDexBean bean) {
        List<ADModelWrapper.AdBean> ads = bean.getAds();
        Iterator<ADModelWrapper.AdBean> iterator = ads.iterator();
        while (iterator.hasNext()) {
            ADModelWrapper.AdBean adBean = iterator.next();
            if (isExpired(adBean)) {
                iterator.remove();
            }
        }
    }

    /**
     * A null ad counts as expired and is dropped. Times are compared with
     * System.currentTimeMillis, so they are epoch milliseconds: with start 1000 and stop 2000, now
     * 1500 keeps the ad, while 500 or 2500 drop it; a stop equal to now still keeps it.
     */
    private boolean isExpired(ADModelWrapper.AdBean ad) {
        if (ad == null) {
            return true;
        }
        long startTime = ad.getStart_time();
        long stopTime = ad.getStop_time();
        long now = System.currentTimeMillis();
        return startTime > now || stopTime < now;
    }

    /**
     * The key is the dex text itself, so saveDex(1, ...) and loadWrapper("1", ...) meet at key
     * "1"; a null or empty dex maps to "", and callers then do nothing.
     */
    private String toCacheKey(String dex) {
        if (TextUtils.isEmpty(dex)) {
            return "";
        }
        return "" + dex;
    }

    public ADModelWrapper.AdDexBean getDexBean(String dex, String key, boolean filterExpired) {
        if (TextUtils.isEmpty(dex)) {
            return null;
        }
        ADModelWrapper adModelWrapper = loadWrapper(dex, filterExpired);
        if (adModelWrapper != null) {
            List<ADModelWrapper.AdDexBean> layout = adModelWrapper.getLayout();
            if (layout != null) {
                if (layout.size() == 0) {
                    return null;
                }
                for (ADModelWrapper.AdDexBean adDexBean : layout) {
                    if (adDexBean == null) {
                        continue;
                    }
                    // TextUtils.equals matches two nulls as well, and the first matching layout in
                    // list order wins.
                    if (TextUtils.equals(key, adDexBean.getKey())) {
                        return adDexBean;
                    }
                }
            }
        }
        return null;
    }

    public ADModelWrapper getWrapper(String dex) {
        return loadWrapper(dex, filterExpired);
    }

    public ADModelWrapper loadWrapper(String dex, boolean filterExpired) {
        String key = toCacheKey(dex);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String cache = DBHelper.getCacheDataByKey(key);
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        ADModelWrapper adModelWrapper = GsonUtil.fromJson2(cache, ADModelWrapper.class);
        if (adModelWrapper != null) {
            // Without filtering the parsed wrapper is returned as is, expired ads included.
            if (!filterExpired) {
                return adModelWrapper;
            }
            List<ADModelWrapper.AdDexBean> layout = adModelWrapper.getLayout();
            if (layout != null) {
                if (layout.size() == 0) {
                    return adModelWrapper;
                }
                for (ADModelWrapper.AdDexBean adDexBean : layout) {
                    if (adDexBean == null) {
                        continue;
                    }
                    // Layouts with a null or empty ad list are left as parsed.
                    if (adDexBean.getAds() == null || adDexBean.getAds().size() == 0) {
                        continue;
                    }
                    rejectExpired(adDexBean);
                }
            }

        }
        return adModelWrapper;
    }

    public void saveDex(int dex, String content) {
        saveCache(String.valueOf(dex), content);
    }

    public void saveCache(String cacheKey, String content) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        DBHelper.insertCacheData(toCacheKey(cacheKey), content);
    }

    public ADModelWrapper.AdBean getFirstAd() {
        // Reads dex 1 with an empty layout key and expired ads removed, then returns the first
        // remaining ad, or null when the layout or its list is missing or empty.
        ADModelWrapper.AdDexBean firstAd = getDexBean(String.valueOf(1), "", true);
        if (firstAd == null) {
            return null;
        } else {
            List<ADModelWrapper.AdBean> ads = firstAd.getAds();
            if (ads != null) {
                if (ads.size() == 0) {
                    return null;
                }
                return ads.get(0);
            }
            return null;
        }
    }

}
