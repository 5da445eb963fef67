/*
 * A heading row holding a single string, with its adapter type fixed at 5. The topic name is set
 * once in the constructor and has no setter.
 */
package cn.lannenia.calculate.model.bean.master;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The heading row over the hot comments (type 5). Built by the page, not read from JSON.
 */
public class MasterHotCommentTitle implements MultiItemEntity {

    private String topicName;

    public MasterHotCommentTitle(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    public String getTopicName() {
        return topicName;
    }
}
