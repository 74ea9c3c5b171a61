// Stand-in for the Aliyun short-video SDK's file helper (not served here).
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {
    /** Deletes the file at path; false when there was none or it could not be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
