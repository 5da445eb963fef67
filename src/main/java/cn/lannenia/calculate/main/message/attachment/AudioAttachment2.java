/*
 * Voice message attachment whose MsgData holds path, audio_url and duration. packData writes these
 * fields and parseData reads them back under the same keys.
 */
package cn.lannenia.calculate.main.message.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice message: the local file, its URL once uploaded, and its duration in ms.
 */
public class AudioAttachment2 extends BaseAttachment {
    private String path;
    private String audioUrl;
    private long duration;

    public AudioAttachment2() {
        super("Audio");
    }

    @Override
    protected JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("path", path);
        data.put("audio_url", audioUrl);
        data.put("duration", duration);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys read as empty strings and 0 instead of throwing, so a partial MsgData still
        // yields an attachment.
        path = data.optString("path");
        audioUrl = data.optString("audio_url");
        duration = data.optLong("duration");
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
