package cn.lannenia.calculate.main.message.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.main.message.attachment.AudioAttachment2;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.storage.StoragePaths;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.common.Logger;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class MessageAudioManager extends AbstractAudioPlayer<MessageTeamItemBean> {
    private static MessageAudioManager instance = null;
    private static Context appContext = null;

    public List<String> downloadingUrls;
    boolean autoPlayNext = false;
    MessageTeamAdapter adapter;
    IMMessage lastMessage = null;

    private MessageAudioManager(Context context) {
        super(context, true);
        // Download threads remove from it while the main thread checks and adds.
        downloadingUrls = Collections.synchronizedList(new ArrayList<String>());
    }

    public interface DownloadCallback {
        void onDownloaded(String localPath);
    }

    public static MessageAudioManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (MessageAudioManager.class) {
                if (instance == null) {
                    instance = new MessageAudioManager(context);
                }
            }
        }
        return instance;
    }

    private void playItem(MessageTeamItemBean item, PlayCallback cb, int streamType, boolean saveStreamType, long delay) {
        if (CommonUtil.isSdCardAvailable(appContext)) {
            if (startPlayback(new TeamAudioItem(item), cb, streamType, saveStreamType, delay)) {
                // 当开始播放未读的音频消息，更新其已读状态并标记
                if (isUnreadIncoming(item.message)) {
                    item.message.setStatus(MsgStatusEnum.read);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(item.message);
                }
            }
        } else {
            Toast.makeText(context, R.string.sdcard_not_exist_error, Toast.LENGTH_SHORT).show();
        }
    }

    // 根据传入的message找到对应的itemBean进行播放，成功播放返回true，暂无待播放音频返回false
    private boolean playNext(MessageTeamAdapter adapter, IMMessage message) {
        List<MessageTeamItemBean> items = adapter.getData();
        MessageTeamItemBean item;
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (message.isTheSame(item.message)) {
                index = i;
                break;
            }
        }
        // 寻找指定的位置index之后的未读消息，找不到则为-1
        int start = index;
        index = -1;
        for (int i = start; i < items.size(); i++) {
            if (isUnreadIncoming(items.get(i).message)) {
                index = i;
                break;
            }
        }
        if (index == -1) { // 退出可自动播放列表，并恢复默认播放状态
            resetAutoPlay();
            return false;
        } else { //找到
            item = items.get(index);
            AudioAttachment2 audio = (AudioAttachment2) item.message.getAttachment();
            // 有文件并成功下载的前提下才自动播放
            if (instance != null && audio != null) {
                // 是否下载成功
                if (item.message.getAttachStatus() == AttachStatusEnum.transferred) {
                    // 更改成已读
                    if (item.message.getStatus() != MsgStatusEnum.read) {
                        item.message.setStatus(MsgStatusEnum.read);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(item.message);
                    }
                    instance.playItem(item, null, getCurrentStreamType(), false, 0);
                    lastMessage = items.get(index).message;
                    adapter.notifyDataSetChanged();
                    return true;
                } else { // 下载失败
                    // 暂时退出
                    resetAutoPlay();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    // 重置自动播放状态
    final void resetAutoPlay() {
        setAutoPlay(false, null, null);
    }

    @Override
    public void playInternal(long delay, final MessageTeamItemBean item, final PlayCallback callback, final int streamType) {
        final AudioAttachment2 audio = (AudioAttachment2) item.message.getAttachment();
        File mFile = new File(audio.getPath());
        if (!mFile.exists()) {
            // 未下载
            downloadFile(item.message, new DownloadCallback() {
                @Override
                public void onDownloaded(String localPath) {
                    playItem(item, callback, streamType, true, delay);
                }
            });
        } else {  // 音频已存在才能播放
            playItem(item, callback, streamType, true, delay);
        }
    }

    @Override
    protected void startPlayer(PlayableAudio item, PlayCallback callback) {
        this.currentCallback = callback;
        AudioPlayListener listener = new AudioPlayListener(this.player, item) {
            @Override
            public void onCompletion() {
                if (!isCurrentPlayer()) {
                    return; // ignore the old player events
                }

                release(source);
                if (!(autoPlayNext && adapter != null && lastMessage != null) ||
                        !playNext(adapter, lastMessage)) { // 下一条未读音频不存在才有播放结束提示
                    if (callback != null) {
                        callback.onFinish(currentSource);
                    }

                    playEndTip();
                }
            }

            @Override
            public void onError(String error) {
                if (!isCurrentPlayer()) {
                    return; // ignore the old player events
                }
                super.onError(error);
                resetAutoPlay();
            }

            @Override
            public void onInterrupt() {
                if (!isCurrentPlayer()) {
                    return; // ignore the old player events
                }
                super.onInterrupt();
                resetAutoPlay();
            }
        };
        listener.setCallback(callback);
        player.setOnPlayListener(listener);
    }

    public void setAutoPlay(boolean auto, MessageTeamAdapter adapter, IMMessage endMsg) {
        autoPlayNext = auto;
        this.adapter = adapter;
        this.lastMessage = endMsg;
    }

    public boolean isUnreadIncoming(IMMessage message) {
        return message.getDirect() == MsgDirectionEnum.In && (message.getStatus() != MsgStatusEnum.read);
    }

    public boolean checkLocalFile(IMMessage imMessage) {
        String path = null;
        AudioAttachment2 audio = (AudioAttachment2) imMessage.getAttachment();
        // 本地文件已存在
        File mFile = new File(audio.getPath());
        if (mFile.exists()) {
            return true;
        }

        String url = audio.getAudioUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // 对URL进行解码
        String raw = url;
        if (raw.contains("?")) {
            raw = raw.substring(0, raw.indexOf("?"));
        }
        String decodedUrl = URLDecoder.decode(raw);
        String name = decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1);

        File fDir = new File(StoragePaths.voiceDir);
        if (!fDir.exists()) {
            fDir.mkdirs();
        }

        if((new File(StoragePaths.voiceDir + name)).exists()) {
            path = StoragePaths.voiceDir + name;
            // 语音文件已下载到本地
            audio.setPath(path);
            imMessage.setAttachment(audio);
            imMessage.setAttachStatus(AttachStatusEnum.transferred);
            return true;
        }
        return false;
    }

    public void downloadFile(final IMMessage imMessage, final DownloadCallback callback) {
        final AudioAttachment2 audio = (AudioAttachment2) imMessage.getAttachment();
        // 本地文件已存在
        File mFile = new File(audio.getPath());
        if (mFile.exists()) {
            return;
        }

        String url = audio.getAudioUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 检查是否正在下载
        if (downloadingUrls.contains(url)) {
            return;
        }
        // 没有则保存到本地
        // 对URL进行解码
        String raw = url;
        if (raw.contains("?")) {
            raw = raw.substring(0, raw.indexOf("?"));
        }
        String decodedUrl = URLDecoder.decode(raw);
        String name = decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1);

        File fDir = new File(StoragePaths.voiceDir);
        if (!fDir.exists()) {
            fDir.mkdirs();
        }

        final File file = new File(StoragePaths.voiceDir + name);
        // 下载结束后回调
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    Logger.log("downFinished");
                    callback.onDownloaded((String)msg.obj);
                }
            }
        };

        final String finalName = StoragePaths.voiceDir + name;
        // Marked here, on the calling thread, so a second request made before the download
        // thread starts is turned away by the check above.
        downloadingUrls.add(url);
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                PushbackInputStream inStream = null;
                BufferedOutputStream outStream = null;
                try {
                    URL httpURL = new URL(url);
                    URLConnection conn = httpURL.openConnection();
                    conn.connect();
                    in = conn.getInputStream();
                    inStream = new PushbackInputStream(new BufferedInputStream(in, 0x100));
                    outStream = new BufferedOutputStream(new FileOutputStream(file), 0x100);
                    byte[] buffer = new byte[0x80];
                    int count = 0;
                    while ((count = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0x0, count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download keeps nothing, so the next check downloads again.
                    file.delete();
                    downloadingUrls.remove(url);
                    return;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Message msg = handler.obtainMessage(0, finalName);
                downloadingUrls.remove(url);
                audio.setPath(finalName);
                imMessage.setAttachment(audio);
                imMessage.setAttachStatus(AttachStatusEnum.transferred);
                NIMClient.getService(MsgService.class).updateIMMessage(imMessage);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
    }
}
