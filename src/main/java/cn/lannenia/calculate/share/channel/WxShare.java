/*
 * Sends a WeChat web page card through wxApi from ShareProcessor. canShare checks that WeChat is
 * installed. doShare builds the page object from contentUrl, adds the title, description and a
 * square thumbnail decoded from the local share image, and hands the request to WeChat. A true
 * return from sendReq means only that WeChat took the request, so the final result has to come
 * back by another path.
 */
package cn.lannenia.calculate.share.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.lannenia.calculate.share.ShareManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares the content as a web page card to a WeChat chat, or to Moments when timeline is true.
 * The card's thumbnail comes from the prepared local share image. WeChat reports the result to
 * WXEntryActivity, which posts it as an IntHolder.
 */
public class WxShare extends ShareProcessor {

    /** WeChat rejects thumbnails over 32 KB, so the image is scaled to this edge. */
    private static final int THUMB_SIZE = 120;

    private final boolean timeline;

    public WxShare(ShareManager manager, boolean timeline) {
        super(manager, 0);
        this.timeline = timeline;
        // IMAGE_PATH mode means the picture is taken from a local file (manager.shareImagePath),
        // not from an address as QqShare takes it.
        this.shareMode = ShareProcessor.IMAGE_PATH;
    }

    @Override
    public boolean canShare() {
        // wxApi can be null, and that counts as not installed.
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            return true;
        }
        if (listener != null) {
            listener.onError(-1, "WeChat is not installed");
        }
        return false;
    }

    @Override
    public void doShare() {
        WXWebpageObject page = new WXWebpageObject(contentUrl);
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = contentTitle;
        message.description = contentBody;
        // With no path, or a file that cannot be decoded, the card is sent without a thumbnail
        // instead of failing.
        Bitmap thumb = loadThumb(manager.shareImagePath);
        if (thumb != null) {
            message.setThumbImage(thumb);
            thumb.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time suffix makes the id differ between requests sent in different milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // timeline picks Moments. Otherwise the card goes to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (wxApi.sendReq(req)) {
            if (listener != null) {
                // onShare only marks the hand-off. ShareDialog ignores it and waits for onComplete
                // or onError.
                listener.onShare();
            }
        } else if (listener != null) {
            listener.onError(-2, "WeChat did not take the request");
        }
    }

    private Bitmap loadThumb(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the sizes at zero or below, and that means no
        // thumbnail.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample size doubles while both sides would still be at least 120 after halving. For
        // a 1000×800 image, 2 gives 500×400 and 4 gives 250×200. 8 would give 125×100, which is
        // below 120, so 4 is used.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // Decoding at the power-of-two sample keeps the full-size bitmap out of memory before the
        // final scale.
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // The result is always exactly 120×120, so an image that is not square is stretched.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap may return its input when the size already matches, so the source is
        // recycled only when it is a different object.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
