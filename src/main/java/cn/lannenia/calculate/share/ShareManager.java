/*
 * Holds one shared set of share content and SDK handles, and turns it into local image paths or
 * image URLs for channel processors registered by tag. getInstance builds the singleton once, with
 * the application context and the WeChat and QQ SDK objects, then swaps in the caller's activity
 * on every call. Callers fill content through setContent or the public fields, register processors
 * and call startShare. The processor's worker thread then calls prepareShare, which stages a raw
 * resource or downloaded image into one temp file, share.jpg, and fills shareImagePath or
 * thumbImageUrl according to the processor's shareMode.
 */
package cn.lannenia.calculate.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.lannenia.calculate.share.channel.ShareProcessor;
import cn.lannenia.calculate.storage.StoragePaths;
import cn.lannenia.calculate.util.ShareFileUtil;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

public class ShareManager {

    /**
     * Created lazily by getInstance and never cleared here; prepareShare reads the context through
     * it.
     */
    static ShareManager instance;

    static public boolean wxAvailable;
    static public boolean qqAvailable;
    static public boolean weiboAvailable;

    /**
     * Static, so setShareText changes the text for every caller at once.
     */
    static public String shareTitle = "";
    static public String shareDesc = "";

    public String appId;
    public IWXAPI wxApi;

    public Tencent qqApi;

    public Activity activity;
    public Context context;
    public Handler handler;


    public String contentId;
    public String contentBody;
    public String contentTitle;
    public String localImageUrl;
    public String contentUrl;

    /**
     * Set by prepareShare when there is a content id but no content URL; setContent sets it and
     * clears it again within the same call.
     */
    boolean busy;


    public String sourceTag;

    public String imageUrl;


    /**
     * Cached by resolveThumbUrl: once non-empty it is returned as is, so reset must clear it
     * before the next share.
     */
    public String thumbImageUrl;
    public String singleMessage;

    /**
     * Local file of the image to share, cached by resolveImagePath the same way as thumbImageUrl.
     */
    public String shareImagePath;

    /**
     * For shareType 2 a non-zero imageResId wins over defaultImageResId; 0 means no resource.
     */
    public int imageResId;
    public int defaultImageResId;

    public boolean wxShared;
    public boolean qqShared;
    public boolean weiboShared;

    public int retryCount = 0;


    public String lastError = "";
    public String lastMessage = "";
    /**
     * Keyed by the tag given to registerProcessor, so a second registration under the same tag
     * replaces the first; Hashtable rejects null keys and values.
     */
    private Map<String, ShareProcessor> processors = new Hashtable<>();

    // Copies a raw resource image to the temp share file.
    private void saveResourceImage(final int resId) {
        File targetFile = new File(StoragePaths.tempDir + "share.jpg");
        // Without mounted storage nothing is written and shareImagePath keeps its old value.
        if (!ShareFileUtil.isStorageMounted()) {
            return;
        }
        // downloadImage writes the same share.jpg, so each call replaces whatever image was staged
        // last.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream outStream = null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            outStream = new FileOutputStream(targetFile);
            byte[] buff = new byte[8192];
            int b;
            // Copies in 8192-byte blocks until read reports end of stream.
            while ((b = is.read(buff)) > 0) {
                outStream.write(buff, 0, b);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Set after the streams are closed, whether or not the copy succeeded.
        shareImagePath = StoragePaths.tempDir + "share.jpg";
    }

    /**
     * Only the first call creates the SDK objects; later calls just replace the activity, so it
     * always belongs to the most recent caller.
     */
    public static ShareManager getInstance(Activity activity) {
        if (instance == null) {

            instance = new ShareManager();
            // The application context is stored so that the long-lived singleton and its SDK
            // objects are not tied to any single activity.
            instance.context = activity.getApplicationContext();
            instance.appId = "YOUR_WECHAT_APP_ID";
            instance.wxApi = WXAPIFactory.createWXAPI(instance.context, instance.appId, true);

            instance.wxApi.registerApp(instance.appId);
            instance.qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", instance.context);

        }
        instance.activity = activity;

        return instance;
    }

    public static void setShareText(String title, String desc) {
        shareTitle = title;
        shareDesc = desc;
    }

    /**
     * Returns imageUrl when it is non-empty, otherwise the fixed default image address.
     */
    private String defaultImageUrl() {
        String url = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            url = imageUrl;
        } else {
            url = "http://images.example/default_share.png";
        }
        return url;
    }

    // Downloads imageUrl into the temp share file and returns its path.
    private String downloadImage() {
        // Creates the temp directory on first use so that the file can be created inside it.
        File f = new File(StoragePaths.tempDir);
        if(!f.exists()){
            f.mkdirs();
        }
        File imageFile = new File(StoragePaths.tempDir, "share.jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputStream input = null;

        try {

            // Opens the web stream on the calling thread; when it is reached through prepareShare,
            // that is the processor's worker thread.
            input = new URL(imageUrl).openStream();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If either stream failed to open, the file stays empty, yet the same path is still
        // returned below.
        if (input != null && output != null) {
            try {
                // Copies one byte per read call until read returns -1.
                int data = input.read();
                while (data != -1) {
                    output.write(data);
                    data = input.read();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return StoragePaths.tempDir + "share.jpg";
    }

    /**
     * Clears the content and the cached image results so that the next share recomputes them;
     * localImageUrl, sourceTag, the processors and the SDK handles are kept.
     */
    public void reset() {

        this.busy = false;
        this.contentId = "";
        this.contentTitle = "";
        this.contentBody = "";
        this.imageUrl = "";
        this.contentUrl ="";
        this.shareImagePath = "";
        this.thumbImageUrl = "";

        this.shareImagePath = "";
        this.thumbImageUrl = "";
        this.singleMessage = "";
        this.defaultImageResId = 0;

        this.wxShared = false;
        this.qqShared = false;
        this.weiboShared = false;

        this.imageResId = 0;

    }

    /**
     * Called from the processor's worker thread before bindManager: it picks the image by
     * shareType, then derives a local path, a URL or both by shareMode.
     */
    public void prepareShare(ShareProcessor processor) {

        try {
            // A failed copy is only printed, and preparation continues.
            ShareFileUtil.copyShareFile(instance.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: imageResId 0 with a default id set saves the default resource into share.jpg
        // and points imageUrl at that file.
        if (processor.shareType == 2) {
            int resId = imageResId == 0 ? defaultImageResId : imageResId;
            if (resId != 0) {
                saveResourceImage(resId);
                imageUrl = StoragePaths.tempDir + "share.jpg";
            }
        } else if(processor.shareType == 1) {
            if (!TextUtils.isEmpty(localImageUrl)) {
                imageUrl = localImageUrl;
            }else if (defaultImageResId != 0) {
                saveResourceImage(defaultImageResId);
                imageUrl = StoragePaths.tempDir + "share.jpg";
            }
        } else {
            if (defaultImageResId != 0) {
                saveResourceImage(defaultImageResId);
                imageUrl = StoragePaths.tempDir + "share.jpg";
            }
        }
        if (TextUtils.isEmpty(contentUrl) && !TextUtils.isEmpty(contentId)) {
            busy = true;
        }
        // IMAGE_URL needs only a remote thumb URL, IMAGE_PATH a local file, and IMAGE_BOTH both;
        // any other mode, including TEXT_ONLY and the default 0, sorts imageUrl by its scheme.
        if (processor.shareMode != ShareProcessor.IMAGE_URL) {
            if (processor.shareMode == ShareProcessor.IMAGE_PATH) {
                shareImagePath = resolveImagePath();
            } else if (processor.shareMode == ShareProcessor.IMAGE_BOTH) {
                thumbImageUrl = resolveThumbUrl();
                shareImagePath = resolveImagePath();
            } else {
                // imageUrl is never null here: reset and setContent store an empty one.
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    // A web address is passed on as the thumb URL and is not downloaded.
                    thumbImageUrl = imageUrl;
                } else {
                    // Anything else, such as the temp share.jpg path set above, is treated as a
                    // local file.
                    shareImagePath = imageUrl;
                }
            }
        } else {
            thumbImageUrl = resolveThumbUrl();
        }

    }

    /**
     * Unknown tags do nothing; the share runs on the processor's new worker thread, so this method
     * returns at once.
     */
    public void startShare(String tag) {
        ShareProcessor processor = processors.get(tag);
        if (processor != null) {
            processor.startWorker();
        }
    }

    public void registerProcessor(String tag, ShareProcessor p) {
        this.processors.put(tag, p);
    }

    /**
     * An empty or null title or body is stored as an empty string, while jumpUrl is stored as
     * given and may remain null.
     */
    public void setContent(String title, String body, String url, String jumpUrl) {
        busy = true;
        this.contentBody = TextUtils.isEmpty(body) ? "" : body;
        this.contentTitle = TextUtils.isEmpty(title) ? "" : title;
        this.imageUrl = TextUtils.isEmpty(url) ? "" : url;
        this.contentUrl = jumpUrl;
        busy = false;
    }


    // Returns a local path for the share image, downloading http images first.
    public String resolveImagePath() {
        // A path set earlier, including one set by saveResourceImage, is returned unchanged, so no
        // second download happens.
        if (!TextUtils.isEmpty(shareImagePath)) {
            return shareImagePath;
        }
        // The default address is written back into imageUrl, so later calls see it as well.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://images.example/default_share.png";
        }
        this.shareImagePath = imageUrl.startsWith("http://") || imageUrl.startsWith("https://") ? downloadImage() : imageUrl;
        return shareImagePath;
    }

    public String resolveThumbUrl() {
        // A thumb URL that is already set is returned unchanged.
        if (!TextUtils.isEmpty(thumbImageUrl)) {
            return thumbImageUrl;
        }
        // Net effect: imageUrl when it is non-empty, otherwise the default address. imageUrl is
        // never null (reset and setContent store an empty one).
        thumbImageUrl = imageUrl.startsWith("http://") || imageUrl.startsWith("https://") ? imageUrl : defaultImageUrl();
        return thumbImageUrl;
    }

    /**
     * After this call, startShare does nothing until processors are registered again.
     */
    public void clearProcessors() {
        this.processors.clear();
    }



}
