/*
 * Shares plain text through the system chooser with the app name as subject; its TEXT_ONLY mode
 * lets prepareShare sort any image by scheme, and doShare starts the activity directly from the
 * worker thread.
 */
package cn.lannenia.calculate.share.channel;

import android.content.Intent;
import android.text.TextUtils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.share.ShareManager;

import java.nio.charset.Charset;

public class SystemShare extends ShareProcessor {


    public SystemShare(ShareManager manager) {
        super(manager, 0);
        this.shareMode = ShareProcessor.TEXT_ONLY;
    }

    @Override
    public void onComplete(String str) {
        super.onComplete(str);
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String text = "";
        if (!TextUtils.isEmpty(contentUrl)) {
            String headBody = contentBody + " 链接：";
            byte[] bodyBytes = headBody.getBytes();
            text = new String(bodyBytes, Charset.forName("UTF-8")) + contentUrl;
        } else if (!TextUtils.isEmpty(contentBody)) {
            byte[] bodyBytes = contentBody.getBytes();
            text = new String(bodyBytes, Charset.forName("UTF-8"));
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.setType("text/plain");
        activity.startActivity(intent);

    }
}
