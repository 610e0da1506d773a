/*
 * Record attached to a business or customer: type, typeBiz or typeCst, tells which kind of entry
 * targetId points to.
 */
package com.telnonor.mycc.data.bean;

public class Record {
    public long id = -1;
    public long targetId;
    public String logo;
    public String text;
    public String voice;
    public String photos;
    public String address;
    public String latlng;
    public int type;
    public long createTime;
    public static final int typeBiz = 1;
    public static final int typeCst = 2;

}
