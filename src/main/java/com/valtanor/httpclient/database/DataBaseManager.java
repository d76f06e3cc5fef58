/*
 * Keeps one process-wide holder of a greenDAO DaoMaster over the writable "fileTransferDB"
 * database, opened through DaoMaster.DevOpenHelper on first use. deleteByNumber removes matching
 * transfers through both managers.
 */
package com.valtanor.httpclient.database;

import android.content.Context;

import com.valtanor.httpclient.download.DownloadManager;
import com.valtanor.httpclient.upload.UploadManager;

public class DataBaseManager
{
    private static DataBaseManager mInstance = null;
    
    private DaoMaster mDaoMaster;
    
    public static DataBaseManager getInstance(Context context)
    {
        // The outer check skips locking once the instance exists, and the inner one stops two
        // first callers from each building one. The context given on later calls is ignored.
        if(mInstance == null)
        {
            synchronized (DataBaseManager.class)
            {
                if(mInstance == null)
                {
                    mInstance  = new DataBaseManager(context);
                }
            }
        }
        return mInstance;
    }
    
    private DataBaseManager(Context context)
    {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "fileTransferDB", null);
        if(helper != null)
        {
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
    }
    
    public DaoMaster getDaoMaster()
    {
        return mDaoMaster;
    }
    
    public static void deleteByNumber(String number)
    {
        DownloadManager.deleteByNumber(number);
        UploadManager.deleteByNumber(number);
    }
    
    
}
