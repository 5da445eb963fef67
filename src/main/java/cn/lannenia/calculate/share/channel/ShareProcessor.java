/*
 * Base for share channels: each subclass supplies canShare and doShare, and startWorker runs the
 * shared sequence on a new thread. The worker calls the listener's onStart, lets ShareManager
 * prepare images for this processor's shareType and shareMode, and copies the manager's content
 * and SDK handles into its own fields with bindManager. It then calls doShare if canShare allows
 * it and the activity is not finishing. doShare therefore runs off the main thread and sees the
 * content as it stood after prepareShare.
 */
package cn.lannenia.calculate.share.channel;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.share.ShareManager;
import cn.lannenia.common.Logger;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

public abstract class ShareProcessor {


    /**
     * Compared against shareMode in ShareManager.prepareShare; shareMode starts at 0, which
     * prepareShare handles the same way as TEXT_ONLY.
     */
    public static final int IMAGE_PATH = 2;
    public static final int IMAGE_URL = 1;
    public static final int IMAGE_BOTH = 3;
    public static final int TEXT_ONLY = 4;

    ShareManager manager;
    public String sourceTag;
    public String contentId;
    public String contentBody;
    public String contentUrl;
    public String contentTitle;
    public String singleMessage;
    public IWXAPI wxApi;

    public Tencent qqApi  = null;
    public ShareListener listener;
    public Handler handler;

    public Activity activity;
    public int shareType;
    public int shareMode = 0;
    public int pendingFlags;

    /**
     * shareType selects how prepareShare picks the image; both channels here pass 0.
     */
    protected ShareProcessor(ShareManager manager, int shareType) {
        this.manager = manager;
        this.shareType = shareType;
    }

    /**
     * Takes a snapshot of the manager's fields, so later changes reach this processor only on the
     * next worker run; the image fields are not copied.
     */
    private ShareProcessor bindManager(ShareManager manager) {
        this.wxApi = manager.wxApi;
        this.activity = manager.activity;
        this.contentBody = manager.contentBody;
        this.contentId = manager.contentId;
        this.contentUrl = manager.contentUrl;
        this.sourceTag = manager.sourceTag;
        // activity has to be assigned above first, because an empty title falls back to the
        // app_name string read from its resources.
        this.contentTitle = TextUtils.isEmpty(manager.contentTitle) ? activity.getResources().getString(R.string.app_name) : manager.contentTitle;
        this.qqApi = manager.qqApi;
        this.handler = manager.handler;
        this.singleMessage = manager.singleMessage;
        return this;
    }

    public abstract boolean canShare();

    public abstract void doShare();

    /**
     * Returns this so the call can be chained after construction.
     */
    public ShareProcessor setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Without a listener, the completion is dropped.
     */
    public void onComplete(String str) {
        if (listener != null) {
            listener.onComplete(str);
        }
    }

    // Background thread that prepares the content and runs the share.
    public class WorkerThread extends Thread {
        private boolean stopped = false;

        public synchronized boolean isStopped() {
            return stopped;
        }
    }

    /**
     * Each call creates and starts a new thread and stores it in worker, replacing the previous
     * reference.
     */
    public void startWorker() {
        worker = new WorkerThread() {
            @Override
            public void run() {
                super.run();
                // Checked before onStart, so with no manager or no activity the listener hears
                // nothing.
                if (null == manager || null == manager.activity) {
                    return;
                }
                if(listener != null){
                    listener.onStart();
                }
                manager.prepareShare(ShareProcessor.this);
                bindManager(manager);
                // Checked only after preparation, so a stop still lets prepareShare, including any
                // download, run first.
                if (worker.isStopped()) {
                    Logger.log("force stop share");
                    return;
                }
                if (activity != null) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (canShare()) {
                        doShare();
                    }
                }
            }
        };
        worker.start();
    }

    public WorkerThread worker;


    @Override
    public String toString() {
        return "ShareProcessorTemplate{" +
                "mContentId='" + contentId + '\'' +
                ", mContentBody='" + contentBody + '\'' +
                ", mContentUrl='" + contentUrl + '\'' +
                ", mContentTile='" + contentTitle + '\'' +
                ", oneMsg='" + singleMessage + '\'' +
                '}';
    }

}
