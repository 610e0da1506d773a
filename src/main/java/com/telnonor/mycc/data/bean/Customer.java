/*
 * Serializable customer card holding contact fields, timestamps, icon settings, a contact link and
 * a lazily created, duplicate-free tag list.
 */
package com.telnonor.mycc.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Customer implements Serializable {
    /**
     * -1 equals IDataManager.newObjectId, marking a customer that is not yet stored.
     */
    public long id = -1;
    public String name;
    public String nameFullPinyin;
    public String company;
    public String duty;
    public String nativePlace;
    public String phone;
    public String wechat;
    public String qq;
    public String email;
    public String address;
    public String weibo;
    public long createTime;
    public long modifyTime;
    public long lastOptTime;

    public String remark;
    public String iconPath;
    /**
     * Holds one of the three iconType constants below and starts at iconTypeDefault (0).
     */
    public int iconType = iconTypeDefault;
    public static final int iconTypeDefault = 0;
    public static final int iconTypeDrawable = 1;
    public static final int iconTypeFile = 2;

    public ArrayList<String> tagList;
    /**
     * Stays at emptyContactId (-1) until a contact id is assigned.
     */
    public long contactId = emptyContactId;
    public static final long emptyContactId = -1;

    public void addTag(String tag) {
        // The list is created on first add, so a customer without tags keeps a null list;
        // contains() then keeps each tag once.
        if (tagList == null) {
            tagList = new ArrayList<String>();
        }
        if (!tagList.contains(tag)) {
            tagList.add(tag);
        }
    }

    public void removeTag(String tag) {
        if (tagList != null) {
            tagList.remove(tag);
        }
    }
}
