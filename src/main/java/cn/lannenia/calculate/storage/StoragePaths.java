/*
 * Constant paths under a hidden folder on external storage, all derived from rootDir and computed
 * once when the interface is first initialized.
 */
package cn.lannenia.calculate.storage;

import android.os.Environment;

/**
 * 对外的所有存储目录，路径获取
 */

public interface StoragePaths {
    // 应用存储根路径
    String rootDir = Environment.getExternalStorageDirectory().getPath()
            + "/.wlcc/";

    // 语音目录
    String voiceDir = rootDir + "voice/";

    // 图片目录
    String imageDir = rootDir + "image/";

    String nimDir = rootDir + "nim/";

    String tempDir = rootDir + "temp/";

    // 分享图标
    String shareIconPath = rootDir + "wlcc_share_icon.jpg";

}
