package cn.lannenia.calculate.main.message.audio;

import cn.lannenia.calculate.main.message.attachment.AudioAttachment2;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;

public class TeamAudioItem implements PlayableAudio {
    private MessageTeamItemBean item;

    public TeamAudioItem(MessageTeamItemBean messageTeamItemBean) {
        this.item = messageTeamItemBean;
    }

    public MessageTeamItemBean getItem() {
        return item;
    }

    @Override
    public boolean isSameAs(PlayableAudio other) {
        if (other instanceof TeamAudioItem) {
            return this.item.message.isTheSame(((TeamAudioItem) other).getItem().message);
        }
        return false;
    }

    @Override
    public String getFilePath() {
        AudioAttachment2 audio = (AudioAttachment2) item.message.getAttachment();
        return audio.getPath();
    }
}
