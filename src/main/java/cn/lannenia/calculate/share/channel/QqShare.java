/*
 * Shares through the QQ SDK object qqApi taken from ShareProcessor. canShare first checks that QQ
 * is installed and reports error -1 when it is not. doShare then fills the SDK's parameter bundle
 * and posts the SDK call to the main-thread handler. uiListener turns the SDK's answer into this
 * processor's onComplete with the "qq" or "qq_zone" tag, or into listener.onError.
 */
package cn.lannenia.calculate.share.channel;

import android.os.Bundle;

import cn.lannenia.calculate.share.ShareManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares the content as a link card to a QQ friend, or to QZone when qzone is true, through the QQ
 * SDK, which reports the result to the listener given with the share.
 */
public class QqShare extends ShareProcessor {

    private final boolean qzone;

    public QqShare(ShareManager manager, boolean qzone) {
        super(manager, 0);
        this.qzone = qzone;
        // IMAGE_URL mode means the picture is sent as an address (manager.thumbImageUrl), not as a
        // local file as WxShare sends it.
        this.shareMode = ShareProcessor.IMAGE_URL;
    }

    @Override
    public boolean canShare() {
        // The SDK handle can be null, and that counts as not installed.
        if (qqApi != null && qqApi.isQQInstalled(activity)) {
            return true;
        }
        if (listener != null) {
            listener.onError(-1, "QQ is not installed");
        }
        return false;
    }

    @Override
    public void doShare() {
        // The QQ SDK's share keys (QQShare / QzoneShare); type 1 is a link with title and summary.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", contentTitle);
        params.putString("summary", contentBody);
        params.putString("targetUrl", contentUrl);
        // QZone takes its images as a list, here holding only the one address. A QQ friend share
        // takes a single string under the same key.
        if (qzone) {
            ArrayList<String> images = new ArrayList<>();
            images.add(manager.thumbImageUrl);
            params.putStringArrayList("imageUrl", images);
        } else {
            params.putString("imageUrl", manager.thumbImageUrl);
        }
        // The SDK opens QQ, so it is called on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (qzone) {
                    qqApi.shareToQzone(activity, params, uiListener);
                } else {
                    qqApi.shareToQQ(activity, params, uiListener);
                }
            }
        });
    }

    private final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The tag matches the one ShareDialog registered this processor under.
            QqShare.this.onComplete(qzone ? "qq_zone" : "qq");
        }

        @Override
        public void onError(UiError error) {
            if (listener != null) {
                // The SDK's own error code and message are passed through unchanged.
                listener.onError(error.errorCode, error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                // A cancel in QQ is reported as error -2, so the dialog's listener sees
                // onShareFailed, not onShareCancelled.
                listener.onError(-2, "cancelled");
            }
        }
    };
}
