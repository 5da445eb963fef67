/*
 * The url and pixel sizes sit inside DataBean under data, with status beside it, so all three
 * values are reached through getData(). Nothing here checks that the url is present.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * Reply of an Upyun upload: where the file now lives and, for an image, its size in pixels.
 */
public class ImageUrlBean {

    /**
     * data : {"url":"string","image_width":0,"image_height":0}
     * status : 0
     */

    private DataBean data;
    private int status;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Width and height are plain ints, so a reply without them reads as 0 by 0 rather than null.
     */
    public static class DataBean {
        private String url;
        private int image_width;
        private int image_height;

        public int getImage_height() {
            return image_height;
        }

        public int getImage_width() {
            return image_width;
        }

        public String getUrl() {
            return url;
        }
    }
}
