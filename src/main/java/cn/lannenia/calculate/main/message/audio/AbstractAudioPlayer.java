package cn.lannenia.calculate.main.message.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import cn.lannenia.calculate.R;
import cn.lannenia.common.Logger;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * 抽象音频播放器，提供Listener监听播放状态。
 */
public abstract class AbstractAudioPlayer<T> {
    protected Context context;
    protected PlayCallback currentCallback;
    protected AudioPlayer player;
    protected PlayableAudio currentSource;
    protected long resumePosition;
    private int state;
    private int savedStreamType; // 保存的音频流类型
    private int currentStreamType; // 当前使用的音频流类型
    protected boolean earpieceMode = false; // 听筒模式
    protected boolean seekPending = false;
    private MediaPlayer endTipPlayer = null;
    private boolean endTipEnabled = false; // 控制播放结束提示音
    protected Handler handler = new Handler();
    private AudioPlayListener playListener = null;

    public AbstractAudioPlayer(Context context, boolean endTipEnabled) {
        this.context = context;
        this.endTipEnabled = endTipEnabled;
    }

    public abstract void playInternal(long delay, T item, PlayCallback callback, int streamType);

    public void play(long delay, T item, PlayCallback callback) {
        playInternal(delay, item, callback, getStreamType());
    }

    public void setCallback(PlayCallback callback) {
        this.currentCallback = callback;
        // 处理AudioPlayListener的callback对象
        if (isPlaying() && player.getOnPlayListener() != null) {
            ((AudioPlayListener) player.getOnPlayListener()).setCallback(callback);
        }
    }

    // 播放完/error/中断停止播放都会回调这个方法
    protected void release(PlayableAudio item) {
        player.setOnPlayListener(null);
        player = null;
        state = 0;
    }

    protected void startPlayer(PlayableAudio item, PlayCallback callback) {
        this.currentCallback = callback;
        playListener = new AudioPlayListener(player, item);
        this.player.setOnPlayListener(playListener);
        playListener.setCallback(callback);
    }

    public void setEarpieceMode(boolean mode) {
        this.earpieceMode = mode;
        changeStreamType(earpieceMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    // 切换音频流类型，正在播放时从当前位置继续播放
    public boolean changeStreamType(int streamType) {
        if (!isPlaying()) {
            return false;
        }
        int current = getCurrentStreamType();
        if (streamType == current) { // 没有变化
            return false;
        }
        restartWithStreamType(streamType);
        return true;
    }

    /**
     * 核心方法（开始播放）
     * @param source 待播放数据
     * @param callback 回调
     * @param streamType 音频流类型
     * @param saveStreamType 是否保存音频流类型，true是，false否
     * @param delay 延时
     * @return 是否开始播放
     */
    protected boolean startPlayback(PlayableAudio source, PlayCallback callback, int streamType, boolean saveStreamType,
                                    long delay) {
        String path = source.getFilePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // stop old
        if (isPlaying()) {
            stopPlayback();
            if (currentSource.isSameAs(source)) { // stop old
                return false;  // return for stop only
            }
        }

        state = 0;
        currentSource = source;
        player = new AudioPlayer(context);
        player.setDataSource(path);
        startPlayer(currentSource, callback);

        if (saveStreamType) {
            savedStreamType = streamType;
        }
        this.currentStreamType = streamType;
        handler.postDelayed(playRunnable, delay);
        state = 1;

        if (callback != null) {
            callback.onStart(currentSource);
        }
        return true;
    }

    // 延时后开始播放
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                Logger.log("playRunnable run when currentAudioPlayer == null");
                return;
            }
            player.start(currentStreamType);
        }
    };

    // 重新开始播放
    private void restartWithStreamType(int streamType) {
        if (player.isPlaying()) {
            this.resumePosition = player.getCurrentPosition();
            this.seekPending = true;
            this.currentStreamType = streamType;
            player.start(streamType);
        } else {
            this.currentStreamType = savedStreamType;
        }
    }

    public int getCurrentStreamType() {
        return this.currentStreamType;
    }

    protected int getStreamType() {
        return earpieceMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    public boolean isPlaying() {
        return player != null && (state == 2 || state == 1);
    }

    // 手动停止播放任务
    public void stopPlayback() {
        // 如果已经prepare，则调用stop，由AudioPlayListener.onInterrupt处理
        // 如果未prepare，则调用release，并将状态设为finished
        if (state == 2) {
            player.stop();
        } else if (state == 1) {
            handler.removeCallbacks(playRunnable);
            release(currentSource);
            if (currentCallback != null) {
                currentCallback.onFinish(currentSource);
            }
        }
    }

    /**
     * 播放状态回调
     */
    public interface PlayCallback {
        void onStart(PlayableAudio s);

        void onProgress(PlayableAudio s, long currPosition);

        void onFinish(PlayableAudio s);
    }

    // 对播放信息进行监听并回调
    public class AudioPlayListener implements OnPlayListener {
        protected PlayableAudio source;
        protected AudioPlayer player; // 此监听器所属的播放器
        protected PlayCallback callback;

        public AudioPlayListener(AudioPlayer player, PlayableAudio source) {
            this.player = player;
            this.source = source;
        }

        public void setCallback(PlayCallback callback) {
            this.callback = callback;
        }

        protected boolean isCurrentPlayer() {
            return AbstractAudioPlayer.this.player == this.player;
        }

        @Override
        public void onPrepared() {
            if (!isCurrentPlayer()) {
                return;
            }

            state = 2;

            if (seekPending) {
                seekPending = false;
                player.seekTo((int) resumePosition);
            }

        }

        // 表明已经播放完成
        @Override
        public void onCompletion() {
            if (!isCurrentPlayer()) {
                return;
            }

            AbstractAudioPlayer.this.release(source);
            if (callback != null) {
                callback.onFinish(currentSource);
            }

            playEndTip();
        }

        // 播放出错
        @Override
        public void onError(String error) {
            if (!isCurrentPlayer()) {
                return;
            }

            AbstractAudioPlayer.this.release(source);
            if (callback != null) {
                callback.onFinish(currentSource);
            }
        }

        // 播放被中断（如调用stop）
        @Override
        public void onInterrupt() {
            if (!isCurrentPlayer()) {
                return;
            }

            AbstractAudioPlayer.this.release(source);
            if (callback != null) {
                callback.onFinish(currentSource);
            }
        }

        @Override
        public void onPlaying(long currPosition) {
            if (!isCurrentPlayer()) {
                return; // 只响应当前播放源
            }

            if (callback != null) {
                callback.onProgress(source, currPosition);
            }
        }
    }

    protected void playEndTip() {
        // ring to notify user
        if (endTipEnabled) {
            endTipPlayer = MediaPlayer.create(context, R.raw.audio_end_tip);
            endTipPlayer.setLooping(false);
            endTipPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            endTipPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases its own tip; a later tip may already be in the field.
                    mp.release();
                    if (endTipPlayer == mp) {
                        endTipPlayer = null;
                    }
                }
            });
            endTipPlayer.start();
        }
    }
}
