/*
 * Deletes the file at a path if it exists, ignoring a null path and the result of delete.
 */
package qsbk.app.core.utils;

import java.io.File;

/**
 * Files.
 */
public class FileUtils {

    public static void deleteFileIfExist(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
