/*
 * Pushed message; isRead holds typeUnRead (0) or typeReaded (1), so a new instance starts unread.
 */
package com.telnonor.mycc.data.bean;

public class PushMessage {
    public long id;
    public String theme;
    public String title;
    public String intro;
    public String content;
    public int isRead;
    public static final int typeUnRead = 0;
    public static final int typeReaded = 1;
    public long pushTime;
    public String url;
}
