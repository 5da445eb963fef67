/*
 * Image message attachment whose MsgData holds path, image_url, image_width and image_height.
 * packData and parseData use the same four keys, so an image sent and read back keeps its values.
 */
package cn.lannenia.calculate.main.message.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image: the local file it was sent from and, once uploaded, its URL and size.
 */
public class ImageAttachment extends BaseAttachment {
    private String path;
    private String imageUrl;
    /**
     * Both are 0 until set; parseData also reads 0 when a key is missing.
     */
    private int width;
    private int height;

    public ImageAttachment() {
        super("Image");
    }

    @Override
    protected JSONObject packData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("path", path);
        data.put("image_url", imageUrl);
        data.put("image_width", width);
        data.put("image_height", height);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys read as empty strings and 0 instead of throwing, so a partial MsgData still
        // yields an attachment.
        path = data.optString("path");
        imageUrl = data.optString("image_url");
        width = data.optInt("image_width");
        height = data.optInt("image_height");
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
