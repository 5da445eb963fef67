package cn.fenvilix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {

	public ZipManager() {
	}

	public static boolean extNativeZipFile(Context context, InputStream iStream, String zipDir, String dexDir, int version) throws Exception {
		SharedPreferences prf = context.getSharedPreferences("SuishenAd_prf", Context.MODE_PRIVATE);
		ZipInputStream inZip = new ZipInputStream(iStream);
		File zipDirFile = new File(zipDir);
		zipDirFile.mkdirs();
		if (!zipDirFile.canWrite()) {
			Utils.loge("extNativeZipFile", " cannot write file " + zipDir);
			return false;
		}
		ZipEntry zipEntry = null;
		try {
			while ((zipEntry = inZip.getNextEntry()) != null) {
				if (zipEntry.getName().contains("../")) {
					return false;
				}
				if (zipEntry.isDirectory()) {
					File zipFolder = new File(zipDir, zipEntry.getName());
					if (!zipFolder.exists()) {
						if (!zipFolder.mkdirs()) {
							return false;
						}
					}
					inZip.closeEntry();
				}
				if (!zipEntry.isDirectory()) {
					File file = new File(zipEntry.getName());
					FileOutputStream fout = null;
					String dexName = file.getName();
					if (dexName.endsWith(".apk")) {
						dexName = dexName.substring(0, dexName.indexOf(".apk")) + "_v" + version;
						prf.edit().putString("dex_name", dexName).commit();
						fout = new FileOutputStream(dexDir + dexName + ".apk");
					} else {
						fout = new FileOutputStream(zipDir + file.getPath());
					}
					BufferedOutputStream bufferOutStream = new BufferedOutputStream(fout);
					byte[] buffer = new byte[1024];
					int count = 0;
					try {
						while ((count = inZip.read(buffer)) != -1) {
							bufferOutStream.write(buffer, 0, count);
						}
					} finally {
						bufferOutStream.close();
						fout.close();
					}
					inZip.closeEntry();
				}
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			if (iStream != null)
				iStream.close();
			if (inZip != null)
				inZip.close();
		}
		return true;
	}

	public static boolean isSDCardAvailable() {
		String sd_status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sd_status))
			return true;
		return false;
	}

	public static boolean isFileExists(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		}
		return true;
	}
}
