package cn.lannenia.calculate.main.message.audio;

/**
 * 表示这个类的实例是可以播放的
 */
public interface PlayableAudio {

    /**
     * 判断这个PlayableAudio对象是否和other是同一音频文件
     * @param other 另一个PlayableAudio对象
     * @return true or false
     */
    public boolean isSameAs(PlayableAudio other);

    /**
     * 返回音频文件路径
     */
    public String getFilePath();
}
