package com.valtanor.sms;

import android.os.Environment;

/**
 * Both paths are built once, when the class loads, from the external storage directory at that
 * moment.
 */
public class FilesUtil {
    //The path name of pictures captured by camera
    public static final String CAMERA_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

    //mds path
    public static final String MDS_PATH = Environment.getExternalStorageDirectory() + "/MDS";


    /**
     * Filter path
     * @param fpath
     * @param fp
     * @return boolean
     */
    public static boolean filterPath(String fpath, String fp){
        // This is a substring test, not a prefix test, so fp can match anywhere in fpath.
        return fpath.contains(fp);
    }
}
