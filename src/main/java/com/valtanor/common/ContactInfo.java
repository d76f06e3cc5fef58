/*
 * Mutable holder for one contact's details: fid, uid, number, short number, name, IP address, user
 * type, online status, subtype, double coordinates with their type codes, interval and isopen.
 * addContacts sets six core fields in one call, and every other field has its own setter. No value
 * is validated or copied. ContactsList stores these records in its paged list.
 */
package com.valtanor.common;

public class ContactInfo {

    /**
     * 联系人详细信息业务类（报文内含）
     */
    private String fid;
    private String uid;
    private String number;
    private String shortnum;
    private String name;
    private String ipaddr;
    private int utype;
    private int status; // 在线状态
    /**
     * subType, the coordinates, interval and isopen start at 0 explicitly, and the two coordinate
     * type fields are also 0 by default. String fields stay null until set.
     */
    private int subType = 0;
    private double longitude = 0;
    private double latitude = 0;
    private int interval = 0;
    private int longitudeType;
    private int latitudeType;
    private int isopen = 0;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public int getLatitudeType() {
        return latitudeType;
    }

    public void setLatitudeType(int latitudeType) {
        this.latitudeType = latitudeType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLongitudeType() {
        return longitudeType;
    }

    public void setLongitudeType(int longitudeType) {
        this.longitudeType = longitudeType;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * The id parameter goes into fid. Only fid, uid, utype, number, name and status are
     * overwritten; shortnum, ipaddr, coordinates, interval and isopen keep their old values. If
     * one instance is reused for another contact, those values carry over unless they are reset
     * separately.
     */
    public void addContacts(String id, String uid, int utype, String number,
            String name, int status) {

        fid = id;
        this.uid = uid;
        this.utype = utype;
        this.number = number;
        this.name = name;
        this.status = status;

    }

    public void setFid(String id) {

        this.fid = id;

    }

    public String getFid() {

        return fid;

    }

    public void setUid(String uid) {

        this.uid = uid;

    }

    public String getUid() {
        return uid;
    }

    public void setUtype(int type) {

        this.utype = type;

    }

    public int getUtype() {

        return utype;

    }

    public void setNumber(String number) {

        this.number = number;

    }

    public String getNumber() {

        return number;

    }

    /**
     * The accessors are named ShortNum while the field is shortnum. addContacts has no parameter
     * for it, so this setter is the only way to fill it.
     */
    public void setShortNum(String shortnum) {

        this.shortnum = shortnum;

    }

    public String getShortNum() {
        return shortnum;
    }

    public void setName(String name) {

        this.name = name;

    }

    public String getName() {

        return name;

    }

    public void setStatus(int status) {

        this.status = status;

    }

    public int getStatus() {

        return status;

    }
}
