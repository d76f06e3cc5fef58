/*
 * Gathers contact data through two separate flows. The first is a paged ContactInfo list gated by
 * start/end and the inprocess flag, with result reporting like AreaResourcesList. The second is a
 * set of typed lists (UE, camera, group, PDS, details, single) that setters replace wholesale.
 * Four of those setters raise completion flags, which isAllContactListComplete and
 * isGroupPdsContactListComplete combine, and clearAllList resets them for the next round of
 * requests. uid and utype are plain values set and read by callers.
 */
package com.valtanor.common;

import java.util.ArrayList;
import java.util.List;

public class ContactsList {
    private int count = 0;
    private int listFetchcount = 0;
    private int totalrecord = 0;
    private boolean result = false;
    private boolean inprocess = false;
    private int mTotalPage = 0;
    private List<ContactInfo> ciList = null;

    private List<ContactInfoUE> ueList = null;
    private List<ContactInfoCamera> cameraList = null;
    private List<ContactInfoGroup> groupList = null;
    private List<ContactInfoPDS > pdsList = null;

    private List<ContactInfoDITAIL> contactInfoDetails = null;
    private List<ContactInfoSingle> contactInfoSingleList = null;

    private boolean isUeRequestComplete = false;
    private boolean isGroupRequestComplete = false;
    private boolean isCameraRequestComplete = false;
    private boolean isPdsRequestComplete = false;
    /**
     * Each flag is set only by its list setter. clearAllList resets every flag except this one.
     */
    private boolean isSingleRequestComplete = false;

    private String muid = null;
    private int mutype = 0;

    /**
     * Appends only between start() and end(); otherwise it drops the record and returns false.
     */
    public boolean addContact(ContactInfo ci) {
        boolean ret = false;
        if (inprocess) {
            ciList.add(ci);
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

    public ContactsList() {
        ciList = new ArrayList<ContactInfo>();
        ueList = new ArrayList<ContactInfoUE>();
        cameraList = new ArrayList<ContactInfoCamera>();
        groupList = new ArrayList<ContactInfoGroup>();
        pdsList = new ArrayList<ContactInfoPDS>();
        contactInfoDetails = new ArrayList<ContactInfoDITAIL>();
        contactInfoSingleList = new ArrayList<>();
    }

    public void setResult(boolean res) {
        result = res;
    }

    /**
     * Reports false while a session is open, even if setResult(true) was called.
     */
    public boolean getResult() {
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
        return ciList.size();
    }

    public ContactInfo getContactInfo(int nIndex) {
        return ciList.get(nIndex);
    }

    /**
     * Empties ciList and the details list and resets the counters and session flag. It does not
     * touch the typed lists, their completion flags, mTotalPage, uid or utype; clearAllList
     * handles those lists and flags.
     */
    public void clear() {
        ciList.clear();
        contactInfoDetails.clear();
        count = 0;
        listFetchcount = 0;
        totalrecord = 0;
        result = false;
        inprocess = false;
    }
    /**
     * These per-list clears leave the matching completion flag set, so isAllContactListComplete
     * can still return true over an emptied list.
     */
    public void clearUEList(){
        ueList.clear();
    }
    public void clearGroupList(){
        groupList.clear();
    }
    public void clearCameraList(){
        cameraList.clear();
    }
    public void clearDispatcherList(){
        pdsList.clear();
    }
    /**
     * Empties the UE, group, camera and PDS lists and resets their flags, so
     * isAllContactListComplete returns false until all four setters run again. contactInfoDetails,
     * contactInfoSingleList and isSingleRequestComplete stay as they are.
     */
    public void clearAllList(){
        ueList.clear();
        groupList.clear();
        cameraList.clear();
        pdsList.clear();
        listFetchcount = 0;
        isUeRequestComplete = false;
        isGroupRequestComplete = false;
        isCameraRequestComplete = false;
        isPdsRequestComplete = false;

    }

    /**
     * Unlike AreaResourcesList.start, this does not empty ciList, so records from an earlier
     * session remain unless clear() runs first.
     */
    public boolean start() {
        boolean ret = false;
        if (false == inprocess) {
            inprocess = true;
            ret = true;
        }
        return ret;
    }

    /**
     * Zeroes count and closes the session but keeps ciList, so getListCount can be nonzero while
     * getCount is 0.
     */
    public boolean end() {
        inprocess = false;
        mTotalPage = 0;
        count = 0;
        listFetchcount = 0;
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

    public List<ContactInfoUE> getUeList() {
        return ueList;
    }
    /**
     * Stores the caller's list reference rather than a copy, so later changes on either side show
     * through and clearUEList empties the caller's list. A null argument still marks UE as
     * complete, but a later clearUEList or clearAllList would then throw a NullPointerException.
     */
    public void setUeList(List<ContactInfoUE> ueList) {
        this.ueList = ueList  ;
        isUeRequestComplete = true;

    }

    public List<ContactInfoCamera> getCameraList() {
        return cameraList;
    }
    public void setCameraList(List<ContactInfoCamera> cameraList) {
        this.cameraList = cameraList;
        isCameraRequestComplete = true;
    }

    public List<ContactInfoGroup> getGroupList() {
        return groupList;
    }
    public void setGroupList(List<ContactInfoGroup> groupList) {
        this.groupList = groupList;
        isGroupRequestComplete = true;
    }

    public List<ContactInfoPDS> getPdsList() {
        return pdsList;
    }
    public void setPdsList(List<ContactInfoPDS> pdsList) {
        this.pdsList = pdsList;
        isPdsRequestComplete = true;
    }

    /**
     * True only after setUeList, setGroupList, setCameraList and setPdsList have all run since
     * construction or the last clearAllList. The single list is not part of this check.
     */
    public boolean isAllContactListComplete(){
        return isUeRequestComplete && isGroupRequestComplete && isCameraRequestComplete && isPdsRequestComplete;
    }
    /**
     * Ignores the UE and camera flags, so it can be true before those two lists arrive.
     */
    public boolean isGroupPdsContactListComplete(){
        return  isGroupRequestComplete && isPdsRequestComplete;
    }

    public List<ContactInfoDITAIL> getContactInfoDetails() {
        return contactInfoDetails;
    }

    /**
     * Stores the reference only, with no completion flag. clear() empties whichever list was
     * passed in here.
     */
    public void setContactInfoDetails(List<ContactInfoDITAIL> contactInfoDetails) {
        this.contactInfoDetails = contactInfoDetails;
    }

    public List<ContactInfoSingle> getContactInfoSingleList() {
        return contactInfoSingleList;
    }

    /**
     * Stores the reference and sets isSingleRequestComplete. Neither completion check includes
     * that flag, and clearAllList leaves it set.
     */
    public void setContactInfoSingleList(List<ContactInfoSingle> contactInfoSingleList) {
        this.contactInfoSingleList = contactInfoSingleList;
        isSingleRequestComplete = true;
    }
}
