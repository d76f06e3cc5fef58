/*
 * Holds one area resource record as a plain serializable bean, with no logic beyond getters and
 * setters. It carries identity data (uid, utype, number, short number, name), a status and
 * subtype, and position data: latitude and longitude, each with a type code, a position result
 * code and a local time string. Each setter stores its value as given, with no validation or
 * conversion. Instances are filled one at a time and collected by AreaResourcesList.
 */
package com.valtanor.common;

import java.io.Serializable;

/**
 * The serialVersionUID is fixed, so changing a field's type breaks reading instances that were
 * serialized earlier. Fields added later come back with default values when old data is read.
 */
public class AreaResourceInfo implements Serializable {

    /**
     * 区域资源业务类
     */
    private static final long serialVersionUID = 5157490933741406908L;
    /**
     * Int and long fields default to 0 and String fields to null until they are set, so a 0 here
     * cannot be told apart from a value that was never supplied.
     */
    private int positionresult;
    private String name;
    private String localtime;
    /**
     * Longitude and latitude are long here, while ContactInfo keeps them as double. Their setters
     * store the value unscaled and without a range check.
     */
    private long longitude;
    private String number;
    private long latitude;
    private int status;
    private int latitudetype;
    private int subtype;
    private int longitudetype;
    private String shortnum;
    private String uid;
    private int utype;

    public String getUid() {
        return uid;
    }

    public int getUtype() {
        return utype;
    }

    public String getNumber() {
        return number;
    }

    public String getShortnum() {
        return shortnum;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getPositionresult() {
        return positionresult;
    }

    public String getLocaltime() {
        return localtime;
    }

    public int getLatitudetype() {
        return latitudetype;
    }

    public long getLatitude() {
        return latitude;
    }

    public int getLongitudetype() {
        return longitudetype;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setShortnum(String shortnum) {
        this.shortnum = shortnum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPositionresult(int positionresult) {
        this.positionresult = positionresult;
    }

    public void setLocaltime(String localtime) {
        this.localtime = localtime;
    }

    public void setLatitudetype(int latitudetype) {
        this.latitudetype = latitudetype;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLongitudetype(int longitudetype) {
        this.longitudetype = longitudetype;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }
}
