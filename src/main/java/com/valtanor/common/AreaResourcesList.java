/*
 * Collects AreaResourceInfo records for one fetch session, gated by the inprocess flag. start()
 * opens a session and empties the list, addAreaResource appends only while a session is open, and
 * end() closes it. getResult hides the stored result until the session ends. Total page, total
 * record, uid and utype are plain values that callers set and read.
 */
package com.valtanor.common;

import java.util.ArrayList;
import java.util.List;

public class AreaResourcesList {
    private int count = 0;
    private int totalrecord = 0;
    private boolean result = false;
    private boolean inprocess = false;
    private int mTotalPage = 0;
    private List<AreaResourceInfo> ariList = null;
    private String muid = null;
    private int mutype = 0;

    /**
     * Drops the record and returns false if start() was not called or end() already ran. This is
     * the only place where count and the list size grow together.
     */
    public boolean addAreaResource(AreaResourceInfo ari) {
        boolean ret = false;
        if (inprocess) {
            ariList.add(ari);
            count++;
            ret = true;
        }
        return ret;
    }

    public void setTotalPage(int totalpage) {
        mTotalPage = totalpage;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public AreaResourcesList() {
        ariList = new ArrayList<AreaResourceInfo>();
    }

    public void setResult(boolean res) {
        result = res;
    }

    public boolean getResult() {
        // A session that is still open always reads as unsuccessful, whatever setResult stored.
        return inprocess ? false : result;
    }

    public void setTotalrecord(int total) {
        totalrecord = total;
    }

    public int getTotalrecord() {
        return totalrecord;
    }

    public int getCount() {
        return count;
    }

    public int getListCount() {
        return ariList.size();
    }

    public AreaResourceInfo getAreaResourceInfo(int nIndex) {
        return ariList.get(nIndex);
    }

    /**
     * Resets the list, count, total record, result and session flag, but leaves mTotalPage, uid
     * and utype unchanged.
     */
    public void clear() {
        ariList.clear();
        count = 0;
        totalrecord = 0;
        result = false;
        inprocess = false;
    }

    /**
     * Only a start() made while no session is open clears earlier records. A second call during a
     * session returns false and keeps them.
     */
    public boolean start() {
        boolean ret = false;
        if (false == inprocess) {
            ariList.clear();
            inprocess = true;
            ret = true;
        }
        return ret;
    }

    /**
     * Zeroes count but keeps the records. For example, after three adds and end(), getCount
     * returns 0 while getListCount still returns 3.
     */
    public boolean end() {
        inprocess = false;
        mTotalPage = 0;
        count = 0;
        return true;
    }

    public boolean isStart() {
        return inprocess;
    }

    public void setUtype(int utype) {
        mutype = utype;
    }

    public int getUtype() {
        return mutype;
    }

    public void setUid(String uid) {
        muid = uid;
    }

    public String getUid() {
        return muid;
    }
}
