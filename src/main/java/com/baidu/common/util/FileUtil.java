/*
 * Deletes directory trees depth first and creates directories together with their parents.
 */
package com.baidu.common.util;

import java.io.File;

/**
 * Directory helpers.
 */
public class FileUtil {

    /**
     * Deletes everything inside dir, and dir itself when deleteSelf is true.
     */
    public static void emptyDirectory(File dir, boolean deleteSelf) {
        // listFiles returns null when dir is not a directory or cannot be read, so nothing inside
        // it is touched in that case.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    emptyDirectory(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static void mkDir(String path) {
        new File(path).mkdirs();
    }
}
