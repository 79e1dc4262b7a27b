package io.adrop.ads;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Deletes the files in the "images" folder of the app's external Pictures directory.
 * Failures are silently ignored (best-effort cleanup).
 */
public final class ImageCacheCleaner {

    public static final void clearImageCache(Context context) {
        try {
            // Null when external storage is unavailable, in which case nothing is deleted.
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file;
            if (externalFilesDir != null && (file = new File(externalFilesDir, "images")).isDirectory()) {
                // Null on an I/O error. Only direct children are deleted, and delete fails
                // silently on non-empty subfolders.
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File cached : listFiles) {
                        cached.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
