/*
 * Collects one page of server file records between start() and end(), with the page's metadata
 * (page index, total records, records per page, total pages) set alongside through plain setters.
 * addServerFile accepts entries only while a session is open, and getResult reads false until
 * end() closes it. end() zeroes the counter and page total but keeps the list, so entries stay
 * readable through getListCount and getServerFileInfo; clear() empties everything.
 */
package com.valtanor.common;

import java.util.ArrayList;
import java.util.List;

public class ServerFilesList {

    private int count = 0;
    private int totalRecord = 0;
    private boolean result = false;
    private boolean inprocess = false;
    private int mTotalPage = 0;
    @SuppressWarnings("unused")
	private String muid = null;
    @SuppressWarnings("unused")
	private int mutype = 0;
    private int mPageIndex = 0;
    private int mRecordsPerpage = 0;
    
    private List<ServerFileInfo> sfiList = null;
    
    public ServerFilesList(){
        sfiList = new ArrayList<ServerFileInfo>();
    }
    
    /**
     * Drops the entry and returns false unless start() has been called and end() has not yet;
     * count only grows with accepted entries.
     */
    public boolean addServerFile(ServerFileInfo sfi){
        if(!this.inprocess){
            return false;
        }

        sfiList.add(sfi);
        count++;

        return true;
    }
    
    public void setTotalPage(int totalPage){
        mTotalPage = totalPage;
    }
    
    public int getTotalPage(){
        return mTotalPage;
    }
    
    public void setResult(boolean res){
        result = res;
    }
    
    /**
     * Hides the stored result while a session is open, so callers see it only after end().
     */
    public boolean getResult(){
        if(inprocess){
            return false;
        }
        return result;
    }
    
    public void setTotalrecord(int totalrecord){
        totalRecord = totalrecord;
    }
    
    public int getTotalrecord(){
        return totalRecord;
    }
    
    public int getCount(){
        return count;
    }
    
    public int getPageIndex(){
        return mPageIndex;
    }
    
    public void setPageIndex(int pageIndex){
         mPageIndex = pageIndex;
    }
    
    public int getRecordsPerpage(){
        return mRecordsPerpage;
    }
    
    public void setRecordsPerpage(int recordsPerpage){
        this.mRecordsPerpage = recordsPerpage;
    }
    
    public int getListCount(){
        return sfiList.size();
    }
    
    public ServerFileInfo getServerFileInfo(int index){
        return sfiList.get(index);
    }
    
    public void clear(){
        sfiList.clear();
        count = 0;
        totalRecord = 0;
        result = false;
        inprocess = false;
    }
    
    /**
     * A second start during an open session is refused, so entries already gathered are not wiped
     * mid-parse; opening clears the list but leaves count and totalRecord as they were.
     */
    public boolean start(){
        if(inprocess){
            return false;
        }
        
        inprocess = true;
        sfiList.clear();
        return true;
    }
    
    /**
     * Since the list is kept, getListCount can be larger than getCount after this call.
     */
    public boolean end(){
        inprocess = false;
        mTotalPage = 0;
        count = 0;
        
        return true;
    }
    
    public boolean isStart(){
        return inprocess;
    }
}
