/*
 * Serializable note with content, location text, coordinates, weather, timestamps and a mark flag;
 * id -1 means not yet saved.
 */
package com.telnonor.mycc.data.bean;

import java.io.Serializable;

public class Note implements Serializable {
    public long id = -1;
    public String content;
    public String address;
    public String latlng;
    public long createTime;
    public long modifyTime;
    public String weather;
    public boolean mark;
    public static final int MARK = 2;
    public static final int UN_MARK = 1;
}
