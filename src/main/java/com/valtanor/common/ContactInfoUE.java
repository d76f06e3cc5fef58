/*
 * Read-only entry with fid, id, name, number, short number and status, fixed at construction and
 * exposed only through getters.
 */
package com.valtanor.common;

public class ContactInfoUE {
    private String id, name, num, snum, fid;
    private int status;

     /**
      * Package-private, so only code in this package can create one. fid is the first argument.
      */
     ContactInfoUE(String fid, String id, String name, String num, String snum, int status){
        this.fid = fid;
        this.id = id;
        this.name  =name;
        this.num = num;
        this.snum = snum;
        this.status = status;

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

    public int getStatus() {
        return status;
    }
}
