/*
 * Wraps Glide bitmap loading in two forms. One call blocks and returns the decoded bitmap or null.
 * The other returns at once and reports the result through a two-method callback interface. Both
 * start from Glide.with(context), which decides whose lifecycle owns the request.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

/**
 * Glide 图片加载封装类
 * 提供异步加载、同步加载及回调接口
 */
public class ImageLoader {

    /**
     * 同步加载图片
     * @param context 上下文
     * @param url 图片 URL
     * @param width 目标宽度
     * @param height 目标高度
     * @return Bitmap 对象, 失败时返回 null
     */
    public static Bitmap loadBitmapSync(Context context, String url, int width, int height) {
        try {
            // get() blocks the calling thread until the load ends. Interruption or a failed load
            // gives null, but other runtime exceptions still propagate.
            return Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(width, height)
                    .get();
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步加载图片并通过回调返回
     * @param context 上下文
     * @param url 图片 URL
     * @param callback 回调
     */
    public static void loadBitmap(Context context, String url, final BitmapCallback callback) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null callback is accepted; the load still runs and its result is
                        // discarded.
                        if (callback != null) {
                            callback.onBitmapLoaded(resource);
                        }
                    }

                    // The failure exception is passed on as is; the error drawable is not
                    // forwarded.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onLoadFailed(e);
                        }
                    }
                });
    }

    /**
     * 图片加载回调接口
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
        void onLoadFailed(Throwable e);
    }
}
