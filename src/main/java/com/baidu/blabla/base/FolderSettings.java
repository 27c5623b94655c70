/*
 * Storage paths under the external storage root, resolved once at class load; the cache and image
 * folders sit inside ROOT_DIR.
 */
package com.baidu.blabla.base;

import android.os.Environment;

public class FolderSettings {

    /**
     * root directory
     */
    public final static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/blabla";

    public final static String CACHE_DIR = ROOT_DIR + "/cache";
    
    public final static String IMAGE_DIR = ROOT_DIR + "/image";
    
}
