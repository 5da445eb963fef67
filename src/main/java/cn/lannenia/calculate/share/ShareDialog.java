/*
 * Shows the share channels as a full-width sheet at the bottom of the screen, over the
 * process-wide ShareManager. The caller first sets the content with setShareContent and calls
 * prepare, which registers the channel processors, and then shows the dialog. A tap closes the
 * sheet and starts the processor for that tag. Processor results arrive through processorListener
 * and are posted to the main thread. There they become onShareSuccess or onShareFailed on the
 * ShareResultListener. A real cancel becomes onShareCancelled.
 */
package cn.lannenia.calculate.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.share.channel.QqShare;
import cn.lannenia.calculate.share.channel.ShareListener;
import cn.lannenia.calculate.share.channel.ShareProcessor;
import cn.lannenia.calculate.share.channel.SmsShare;
import cn.lannenia.calculate.share.channel.SystemShare;
import cn.lannenia.calculate.share.channel.WxShare;

/**
 * Bottom sheet of share channels over the process-wide ShareManager. prepare registers one
 * processor per channel tag ("wx", "pyq", "qq", "qq_zone", "sms", "system"); a tap on a channel
 * closes the sheet and starts that processor. Other code may start a channel directly with
 * {@code shareManager.startShare(tag)}; QQ and QZone are reached only that way.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public interface ShareResultListener {
        void onShareSuccess();

        void onShareFailed();

        void onShareCancelled();
    }

    /**
     * This is static and reassigned by every constructor, so it always holds the manager as bound
     * by the most recently created dialog.
     */
    public static ShareManager shareManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShareResultListener resultListener;
    private View extraRow;

    public ShareDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        shareManager = ShareManager.getInstance(activity);
        // The processors run on worker threads and post their screen work through this handler.
        shareManager.handler = mainHandler;
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The extra row is looked up once so setExtraVisible can toggle it later.
        extraRow = findViewById(R.id.ll_share_extra);
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_pyq).setOnClickListener(this);
        findViewById(R.id.share_sms).setOnClickListener(this);
        findViewById(R.id.share_system).setOnClickListener(this);
        findViewById(R.id.share_copy_link).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        // This runs only for cancel(), which the cancel button and the back key call. The
        // dismiss() after a channel tap does not run it, so choosing a channel is never reported
        // as a cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (resultListener != null) {
                    resultListener.onShareCancelled();
                }
            }
        });
    }

    /**
     * Replaces the content of the previous share: title, description, image address and the link.
     */
    public void setShareContent(String title, String desc, String img, String url) {
        // reset runs before setContent, so every share starts from the manager's reset state and
        // then takes the four new values.
        shareManager.reset();
        shareManager.setContent(title, desc, img, url);
    }

    /**
     * Shows or hides the row of extra actions (copy link).
     */
    public void setExtraVisible(boolean visible) {
        // Callers pass false to hide the copy-link row for content that has no link to offer.
        extraRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers the channel processors under their tags.
     */
    public void prepare() {
        // Clearing first lets prepare run again and register each tag anew.
        shareManager.clearProcessors();
        // The false flag sends to a chat. The "pyq" entry below passes true for Moments.
        register("wx", new WxShare(shareManager, false));
        register("pyq", new WxShare(shareManager, true));
        register("qq", new QqShare(shareManager, false));
        register("qq_zone", new QqShare(shareManager, true));
        register("sms", new SmsShare(shareManager));
        register("system", new SystemShare(shareManager));
    }

    public void setShareResultListener(ShareResultListener listener) {
        this.resultListener = listener;
    }

    private void register(String tag, ShareProcessor processor) {
        // The listener is attached before registration, so every callback from a registered
        // processor reaches this dialog.
        processor.setListener(processorListener);
        shareManager.registerProcessor(tag, processor);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_share_cancel) {
            // cancel() rather than dismiss(), so the cancel listener reports onShareCancelled.
            cancel();
            return;
        }
        // The sheet closes before any channel starts, so it is gone when the other app opens or
        // the clipboard toast shows.
        dismiss();
        if (id == R.id.share_wx) {
            shareManager.startShare("wx");
        } else if (id == R.id.share_pyq) {
            shareManager.startShare("pyq");
        } else if (id == R.id.share_sms) {
            shareManager.startShare("sms");
        } else if (id == R.id.share_system) {
            shareManager.startShare("system");
        } else if (id == R.id.share_copy_link) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The link copied is whatever setShareContent last gave the manager. Copying goes
                // through no processor and reports nothing to resultListener.
                clipboard.setPrimaryClip(ClipData.newPlainText("link", shareManager.contentUrl));
                Toast.makeText(getContext(), R.string.share_link_copied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Processor callbacks come from worker threads; results go to the listener on the main thread.
     */
    private final ShareListener processorListener = new ShareListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onShare() {
        }

        @Override
        public void onComplete(String type) {
            // The channel tag in type is dropped. The caller learns only that some channel
            // finished.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, so a listener set or cleared in
                    // the meantime is honoured.
                    if (resultListener != null) {
                        resultListener.onShareSuccess();
                    }
                }
            });
        }

        @Override
        public void onError(int code, String msg) {
            // The code and message are dropped. A not-installed app, a refused request and a QQ
            // cancel (code -2) all arrive as onShareFailed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        resultListener.onShareFailed();
                    }
                }
            });
        }
    };
}
