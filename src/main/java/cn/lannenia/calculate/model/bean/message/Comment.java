/*
 * Carries the text, the order and user ids, chosen labels and a three-part integer score as public
 * fields with no accessors; the key block lists the expected keys with sample values.
 */
package cn.lannenia.calculate.model.bean.message;

import java.util.List;

public class Comment {

    /**
     * content : string
     * labels : ["字符串"]
     * order_id : 0
     * score : {"ans_quality":0,"ans_speed":0,"service_attitude":0}
     * uid : 0
     */

    public String content;
    public long order_id;
    public ScoreBean score;
    public long uid;
    public List<String> labels;

    public static class ScoreBean {
        /**
         * ans_quality : 0
         * ans_speed : 0
         * service_attitude : 0
         */

        public int ans_quality;
        public int ans_speed;
        public int service_attitude;
    }
}
