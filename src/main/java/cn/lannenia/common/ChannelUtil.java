/*
 * Finds a distribution channel name, first from a META-INF entry inside the installed APK and then
 * from a manifest meta-data value. getChannel calls getChannelFromApk, which goes through
 * getApkChannel and the shared static channel field. A non-empty value in that field is returned
 * without reopening the APK. A meta-data fallback is stored in the same field, so later APK
 * lookups return it.
 */
package cn.lannenia.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    public static String channel;

    // Falls back to the UMENG_CHANNEL manifest meta-data when the APK carries no channel entry.
    public static String getChannel(Context context) {
        String result = getChannelFromApk(context);
        if (TextUtils.isEmpty(result)) {
            try {
                // If the key is absent, String.valueOf gives the text "null".
                result = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL"));
                channel = result;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Looks for a META-INF entry named "<name>_<channel>" in the APK and returns the part after the first '_'.
    private static String readChannelFromApk(Context context, String name) {
        String apkPath = context.getApplicationInfo().sourceDir;
        String mark = "META-INF/" + name;
        // Stays empty if no entry matches or the APK cannot be read, which gives an empty result
        // below.
        String channelEntry = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (true) {
                if (!entries.hasMoreElements()) {
                    break;
                }
                String entryName = entries.nextElement().getName();
                // The first matching entry wins; an entry named exactly META-INF/<name> also
                // matches but has no '_' part.
                if (entryName.startsWith(mark)) {
                    channelEntry = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = channelEntry.split("_");
        // For META-INF/<name>_ab_c, split[0] is META-INF/<name>, so skipping its length plus one
        // gives ab_c.
        return (split == null || split.length < 2) ? "" : channelEntry.substring(split[0].length() + 1);
    }

    public static String getChannelFromApk(Context context) {
        return getApkChannel(context, "");
    }

    public static String getApkChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // An empty read result is cached too, but because the check above uses isEmpty, the APK is
        // scanned again on the next call.
        channel = readChannelFromApk(context, "zhwnlchannel");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        return defaultChannel;
    }
}
