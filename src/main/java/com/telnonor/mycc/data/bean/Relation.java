/*
 * Relation label to a target, with the target's display data.
 */
package com.telnonor.mycc.data.bean;

public class Relation {
    public long targetId;
    public String targetName;
    public int targetIconType;
    public String targetIconPath;
    public String relation;
    public String targetDetail;
}
