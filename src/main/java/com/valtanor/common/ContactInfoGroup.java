/*
 * Stores one group entry's fid, id, name, number and short number. The public constructor sets all
 * five, nothing changes them afterwards, and unlike the other entry types there is no status.
 */
package com.valtanor.common;

public class ContactInfoGroup {
    private String fid, id, name, num, snum;

    public ContactInfoGroup(String fid, String id, String name, String num, String snum) {
        this.fid = fid;
        this.id = id;
        this.name = name;
        this.num = num;
        this.snum = snum;
    }

    public String getFid() {
        return fid;
    }

    public String getId() {
        return id;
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
}
