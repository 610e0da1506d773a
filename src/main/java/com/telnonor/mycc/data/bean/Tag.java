/*
 * Tag value with a usage count and a type, one of four constants for business, customer or
 * relation tags.
 */
package com.telnonor.mycc.data.bean;

public class Tag {
    public String value;
    public int count = 0;
    public int type;
    public static final int typeBiz = 1;
    public static final int typeCst = 2;
    public static final int typeBizCstRelation = 3;
    public static final int typeCstRelation = 4;


}
