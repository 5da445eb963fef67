/*
 * Shares through the SMS app: doShare posts to the manager's handler, opens a compose screen
 * prefilled with body, URL and title, and reports completion as SMS.
 */
package cn.lannenia.calculate.share.channel;

import android.content.Intent;
import android.net.Uri;

import cn.lannenia.calculate.share.ShareManager;

public class SmsShare extends ShareProcessor {


    public SmsShare(ShareManager manager) {
        super(manager, 0);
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

        handler.post(new Runnable() {
            @Override
            public void run() {
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Example: body Hi, URL u and title T give Hi, a newline, then u followed by two
                // spaces and T.
                String smsBody = contentBody + "\n" + contentUrl + "  " + contentTitle;
                intent.putExtra("sms_body", smsBody);
                activity.startActivity(intent);
                onComplete("SMS");
            }
        });
    }
}
