package qsbk.app.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * External storage.
 */
public class StorageUtils {

    /**
     * True only for MEDIA_MOUNTED; a read-only mount does not count.
     */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Creates the folder if needed and an empty file in it (an old one is replaced).
    public static File createNewFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        // The result of mkdirs is not checked; if the folder cannot be made, createNewFile throws
        // IOException to the caller.
        folder.mkdirs();
        File file = new File(folder, name);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }
}
