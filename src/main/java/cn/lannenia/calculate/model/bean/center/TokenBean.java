/*
 * Wraps three strings under data and has no status field of its own. A failed request can
 * therefore show only as data being null, or as its strings being null.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * Upyun upload certificate. The policy and signature go into the upload form, and the bucket is
 * appended to the upload host.
 */
public class TokenBean {

    /**
     * data : {"policy":"string","signature":"string","bucket":"string"}
     */

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Each getter returns the string exactly as received; nothing here encodes, trims or checks
     * it.
     */
    public static class DataBean {
        private String policy;
        private String signature;
        private String bucket;

        public String getBucket() {
            return bucket;
        }

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return signature;
        }
    }
}
