package com.valtanor.sms;

public class BaseCache {
    //The _id field in database table's index 0
    public static final int COLUMNS_ID = 0;
    /**
     * -1 means no row id has been read yet.
     */
    public int mID = -1;
}
