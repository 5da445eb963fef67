/*
 * Shares web content through a single ShareDialog. The constructor builds the dialog once, with
 * empty content and hidden, and each share call fills in the real title, description, image and
 * link. A recognized channel is handed straight to ShareDialog.shareManager; any other channel
 * opens the dialog so the user picks one.
 */
package cn.lannenia.calculate.main.webview;

import android.app.Activity;
import android.text.TextUtils;

import cn.lannenia.calculate.share.ShareDialog;

/**
 * Desc: 分享
 */
public class ShareHelper {

    private ShareDialog shareDialog;

    /**
     * The dialog is configured with placeholder content and extras hidden, prepared, then
     * dismissed. Later share calls only need to swap in content.
     */
    public ShareHelper(Activity activity) {
        shareDialog = new ShareDialog(activity);
        shareDialog.setShareContent("", "", "", "");
        shareDialog.setExtraVisible(false);
        shareDialog.prepare();
        shareDialog.dismiss();
    }


    public void setListener(ShareDialog.ShareResultListener listener) {
        if (shareDialog != null) {
            shareDialog.setShareResultListener(listener);
        }
    }

    /**
     * Maps the page's type to a channel name. Only qzone is renamed, to qq_zone; the other four
     * pass through unchanged. A null, empty or unknown type such as "sms" leaves shareType null,
     * so the dialog is shown instead.
     */
    public void share(String type, String title, String desc, String img, String url) {
        shareDialog.setShareContent(title, desc, img, url);
        String shareType = null;
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "pyq":
                    shareType = "pyq";
                    break;
                case "wx":
                    shareType = "wx";
                    break;
                case "qq":
                    shareType = "qq";
                    break;
                case "qzone":
                    shareType = "qq_zone";
                    break;
                case "weibo":
                    shareType = "weibo";
                    break;
            }
        }
        if (TextUtils.isEmpty(shareType)) {
            if (shareDialog != null) {
                shareDialog.show();
            }
        } else {
            ShareDialog.shareManager.startShare(shareType);
        }
    }


}
