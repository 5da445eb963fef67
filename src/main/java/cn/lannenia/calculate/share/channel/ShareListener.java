/*
 * Callbacks a share processor reports to: start, share, completion with a channel name, and error.
 */
package cn.lannenia.calculate.share.channel;

public abstract class ShareListener {
    public abstract void onStart();

    public abstract void onShare();

    public abstract void onComplete(String type);

    public abstract void onError(int code, String msg);
}
