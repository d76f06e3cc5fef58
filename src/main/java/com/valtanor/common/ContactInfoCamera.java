/*
 * Immutable record of one camera entry: every value is passed to the constructor and can only be
 * read back. Unlike the other contact types, latitude, longitude and utype are kept as strings,
 * while status is an int.
 */
package com.valtanor.common;

public class ContactInfoCamera {
    private String id, ip, lat, lng, name, num, snum,fid, utype;
    private int status;

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getSnum() {
        return snum;
    }

    public int getStatus() {
        return status;
    }

    public String getUtype() {
        return utype;
    }

    public String getFid(){
        return fid;
    }

    /**
     * Argument order is fid, id, ip, lat, lng, name, num, snum, status, utype. Most parameters
     * share the String type, so swapped arguments still compile.
     */
    public ContactInfoCamera(String fid, String id, String ip, String lat, String lng, String name, String num, String snum, int status, String utype) {
        this.fid = fid;
        this.id = id;
        this.ip = ip;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.num = num;
        this.snum = snum;
        this.status = status;
        this.utype = utype;
    }
}
