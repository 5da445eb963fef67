/*
 * Copies the bundled raw share resource to a fixed external-storage path once. It does nothing
 * when storage is not mounted or the file already exists.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.os.Environment;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description：分享文件的工具类
 */

public class ShareFileUtil {

    public static void copyShareFile(Context context) throws IOException {
        File shareFile = new File(StoragePaths.shareIconPath);
        if (!isStorageMounted()) return;
        if (shareFile.exists()) {
            return;
        }
        try (InputStream inputStream =
                context.getResources().openRawResource(R.raw.share);
             FileOutputStream fileOutputStream = new FileOutputStream(shareFile)) {
            byte[] buffer = new byte[8192];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
            }
        }
    }

    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }
}
