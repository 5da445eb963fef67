/*
 * Renders voice-message rows in a team chat and animates the icon of the clip that is playing.
 * fillHolder binds a row. It fetches the shared MessageAudioManager once and registers the inner
 * AudioPlaybackController as its callback, styles the bubble by sender, starts a download when the
 * audio file is not stored locally, and sizes the bubble by duration. If the row sits at the
 * position that is playing, it restarts the icon animation. A tap on the message body reaches
 * onItemChildClick, which plays the clip and records the row position in the controller; the
 * manager's finish callback resets that state.
 */
package cn.lannenia.calculate.main.message.provider;

import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.main.message.audio.AbstractAudioPlayer;
import cn.lannenia.calculate.main.message.audio.MessageAudioManager;
import cn.lannenia.calculate.main.message.audio.PlayableAudio;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.Logger;

import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamAudioProvider extends TeamBaseProvider implements ItemChildListener<MessageTeamItemBean> {

    /**
     * Set on the first fillHolder call, so onItemChildClick returns without doing anything until
     * at least one row has been bound.
     */
    private MessageAudioManager audioManager;

    /**
     * One controller serves every row of this provider, so only one animated icon and one playing
     * position are tracked at a time. It is both the manager's registered callback and the
     * callback passed to each play call.
     */
    private AudioPlaybackController playbackCallback = new AudioPlaybackController();

    @Override
    public int viewType() {
        // Row type id used to pick this provider; the other team providers here use 0, 2, 5, 6 and
        // 7.
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_audio;
    }

    public TeamAudioProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        fillHolder(helper, item, position);
    }

    private int getMaxWidth() {
        // Upper bound of the bubble width, 60% of the screen; on a 1080 px screen this is 648.
        return (int) (MainApplication.screenWidth * 0.6);
    }

    private int getMinWidth() {
        // Lower bound of the bubble width; on a 1080 px screen this is 202 (202.5 truncated).
        return (int) (MainApplication.screenWidth * 0.1875);
    }

    /**
     * Maps a clip duration to a bubble width between the two bounds. Short clips grow quickly,
     * growth flattens toward maxTime, and anything longer is shown at full width.
     */
    private int calculateBubbleWidth(long duration, int maxTime) {
        int min = getMinWidth();
        int max = getMaxWidth();

        int len;
        // Zero or negative durations, including unparsable ones if the parser returns 0, get the
        // minimum width.
        if (duration <= 0) {
            // 小于1s
            len = min;
        } else {
            // The constant times atan scales the result into 0..1, because atan of a positive
            // value stays below pi/2. With a 1080 px screen and duration 10, atan(1) gives a
            // factor of 0.5, so len = 202 + 0.5 * 446 = 425; at 120 the factor is about 0.947,
            // giving 624.
            if (duration <= maxTime) {
                //相等或者小于一定时长
                len = (int) (min + 0.6366197723675814 * (max - min) * Math.atan(duration / 10.0));
            } else {
                // Past maxTime the width jumps straight to the maximum, so a clip of 121 gets 648
                // while one of 120 gets 624.
                len = max;
            }
        }

        // Final clamp keeps every branch inside [min, max].
        if (len < min) {
            return min;
        } else if (len > max) {
            return max;
        }
        return len;
    }

    private void setAudioWidth(long duration, View body) {
        // 120 is the duration at which the curve stops and the width becomes maximal.
        int width = calculateBubbleWidth(duration, 120);
        ViewGroup.LayoutParams params = body.getLayoutParams();
        // Only the existing params object is changed; the new width reaches the view through the
        // layout pass that follows the bind.
        params.width = width;
    }

    /**
     * Switches the tapped row's icon to the directional animation list, then hands the view to the
     * controller, which starts the animation and remembers the view so reset can stop it later.
     */
    private void bindAnimationIcon(View view, boolean isLeft) {
        ImageView ivAudio = view.findViewById(R.id.iv_audio);

        setIconResource(ivAudio, isLeft);

        playbackCallback.play(ivAudio, isLeft);
    }

    private void startAnimation(ImageView view) {
        // Only AnimationDrawables are started; a static frame such as the *_3 icon set in
        // fillHolder is left as it is.
        if (view.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.start();
        }
    }

    private void stopAnimation(ImageView view) {
        // Same type guard as startAnimation, so stopping a static icon does nothing.
        if (view.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.stop();

        }
    }

    private void setIconResource(ImageView animIconView, boolean isLeft) {
        animIconView.setImageResource(isLeft
                ? R.drawable.audio_animation_list_left
                : R.drawable.audio_animation_list_right);
    }

    /**
     * Views are recycled, so a row rebound while audio plays has to take over the animation. When
     * the manager is playing and this position is the one recorded at click time, the controller
     * is pointed at this ImageView and its animation list is set and started.
     */
    private void refreshPlaying(MessageTeamItemBean item, ImageView audioIcon, int position) {
        if (item == null || item.message == null) {
            return;
        }

        if (audioManager.isPlaying() && playbackCallback.playingPosition == position) {
            playbackCallback.play(audioIcon, item.message.getDirect() == MsgDirectionEnum.In);
            setIconResource(audioIcon, item.message.getDirect() == MsgDirectionEnum.In);
            startAnimation(audioIcon);
        }
    }

    @Override
    public void onItemChildClick(MessageTeamItemBean item, View view, int position) {
        if (audioManager == null) {
            return;
        }

        if (item == null || item.message == null) {
            return;
        }

        IMMessage message = item.message;

        // The message counts as received when its uid differs from the logged-in user's id
        // compared as a string; received rows use the left-side icons.
        boolean isReceivedMessage = !item.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()));
        // A received clip with no local file only starts a download, and this tap plays nothing;
        // the user taps again once the file exists.
        if (isReceivedMessage && !audioManager.checkLocalFile(message)) {
            // 接收的消息 如果本地文件不存在 那么重新下载
            audioManager.downloadFile(message, null);
            return;
        }
        Logger.log("message.getStatus():" + message.getStatus());
        // Hides the unread dot right away for an unread received clip. The message status itself
        // is not changed here.
        if (isReceivedMessage && (message.getStatus() != MsgStatusEnum.read)) {
            View readView = view.findViewById(R.id.iv_audio_unread);
            if (readView != null) {
                readView.setVisibility(View.GONE);
            }
        }

        // The controller is passed as the callback, so onFinish later resets the icon and
        // position.
        audioManager.play(500, item, playbackCallback);
        // The animation starts and the position is recorded only if the manager reports playing
        // after the call.
        if (audioManager.isPlaying()) {
            bindAnimationIcon(view, isReceivedMessage);
            playbackCallback.setPosition(position);
        }
    }

    /**
     * Binds one audio row; it also runs for rows that scroll back into view, which is why it ends
     * by restoring the playing animation.
     */
    public void fillHolder(BaseViewHolder helper, MessageTeamItemBean data, int position) {

        if (audioManager == null) {
            audioManager = MessageAudioManager.getInstance(mContext);
            audioManager.setCallback(playbackCallback);
        }

        bindCommonViews(helper, data);

        helper.addOnClickListener(R.id.message_item_body);

        ImageView audioIcon = helper.getView(R.id.iv_audio);

        // The same parsed value feeds both the duration label and the bubble width.
        long duration = CommonUtil.parseDuration(data.duration);
        Logger.log("data.message.getStatus():" + data.message.getStatus());
        TextView durationText = null;
        // Own message: send-style bubble, unread dot hidden, static right-facing icon aligned to
        // the end, and the duration shown on the right.
        if (data.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
            //自己的消息
            helper.setBackgroundRes(R.id.fl_audio_container, R.drawable.bg_message_send);
            helper.setGone(R.id.iv_audio_unread, false);
            helper.setImageResource(R.id.iv_audio, R.drawable.audio_animation_list_right_3);
            ((FrameLayout.LayoutParams) audioIcon.getLayoutParams()).gravity = Gravity.END;
            durationText = helper.getView(R.id.tv_audio_duration_right);
            helper.setVisible(R.id.tv_audio_duration_right, true);
            helper.setGone(R.id.tv_audio_duration_left, false);
        } else {
            helper.setBackgroundRes(R.id.fl_audio_container, R.drawable.bg_message_receive);
            // setGone shows the view when its flag is true, so the unread dot appears only while a
            // received message's status is success.
            helper.setGone(R.id.iv_audio_unread, data.message.getStatus() == MsgStatusEnum.success);
            helper.setImageResource(R.id.iv_audio, R.drawable.audio_animation_list_left_3);
            ((FrameLayout.LayoutParams) audioIcon.getLayoutParams()).gravity = Gravity.START;
            durationText = helper.getView(R.id.tv_audio_duration_left);
            helper.setVisible(R.id.tv_audio_duration_left, true);
            helper.setGone(R.id.tv_audio_duration_right, false);
        }


        // The download check runs on every bind, for sent and received rows alike.
        if (!audioManager.checkLocalFile(data.message)) {
            // 如果本地文件不存在 那么重新下载
            audioManager.downloadFile(data.message, null);
        }

        durationText.setText(mContext.getString(R.string.audio_duration, String.valueOf(duration)));

        // Width comes from calculateBubbleWidth with 120 as the cap duration.
        setAudioWidth(duration, helper.getView(R.id.fl_audio_container));

        refreshPlaying(data, audioIcon, position);

    }

    /**
     * Tracks the one icon being animated and its adapter position, and restores the static frame
     * when playback finishes.
     */
    class AudioPlaybackController implements AbstractAudioPlayer.PlayCallback {

        ImageView iconView;
        boolean isLeft;

        /**
         * -1 means no row is playing, so refreshPlaying matches no position.
         */
        int playingPosition = -1;

        /**
         * Stops the animation and puts back the static *_3 frame for the recorded side, then
         * clears the position.
         */
        void reset() {
            if (iconView != null) {
                stopAnimation(iconView);
                iconView.setImageResource(isLeft
                        ? R.drawable.audio_animation_list_left_3
                        : R.drawable.audio_animation_list_right_3);
            }
            playingPosition = -1;
        }

        void setPosition(int playingPosition) {
            this.playingPosition = playingPosition;
        }

        /**
         * Replaces the remembered icon without stopping the previous one, then starts the new
         * one's animation if it is an AnimationDrawable.
         */
        void play(ImageView view, boolean isLeft) {
            this.iconView = view;
            this.isLeft = isLeft;
            if (iconView != null) {
                startAnimation(iconView);
            }
        }

        /**
         * Start and progress events are not used; the animation is started from the click and
         * rebind paths instead.
         */
        @Override
        public void onStart(PlayableAudio item) {

        }

        @Override
        public void onProgress(PlayableAudio item, long curPosition) {

        }

        @Override
        public void onFinish(PlayableAudio item) {
            // Called by the manager when a clip ends, so the last icon returns to its static frame
            // and no position stays marked as playing.
            reset();
            playingPosition = -1;
        }
    }
}
