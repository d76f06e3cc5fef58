/*
 * Holds one address book entry: fid, id, name, number, short number, status and utype. Only code
 * in this package can create one, because the constructor is package-private. Afterwards only fid
 * and utype can be changed.
 */
package com.valtanor.common;

/**
 * 联系人通讯录全部信息
 *
 */
public class ContactInfoDITAIL {
    private String id, name, num, snum, fid;
    private int status, utype;

    /**
     * Parameters start with fid, and status comes before utype.
     */
    ContactInfoDITAIL(String fid, String id, String name, String num, String snum, int status, int utype){
        this.fid =fid;
        this.id = id;
        this.name  =name;
        this.num = num;
        this.snum = snum;
        this.status = status;
        this.utype = utype;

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

    public int getStatus() {
        return status;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    /**
     * Includes only id and num. For example, id "7" and num "100" give "--id:7--num:100", leaving
     * out name, snum, fid, status and utype.
     */
    @Override
    public String toString() {
        return "--id:" + id + "--num:" + num;
    }
}
