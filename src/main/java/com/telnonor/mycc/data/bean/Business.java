/*
 * Serializable business entry with timestamps, a mark flag and a lazily created, duplicate-free
 * tag list; toString joins its fields with semicolons.
 */
package com.telnonor.mycc.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Business implements Serializable {
    /**
     * Starts at -1, the same value as IDataManager.newObjectId, so DBDataManager.saveBizInfo
     * inserts an unsaved entry instead of updating it.
     */
    public long id = -1;
    public static final int MARK = 2;
    public static final int UN_MARK = 1;
    public String name;
    public String detail;
    public ArrayList<String> tagList;
    public long createTime;
    public long modifyTime;
    public boolean mark;

    public void addTag(String tag) {
        if (tagList == null) {
            tagList = new ArrayList<String>();
        }
        if (!tagList.contains(tag)) {
            tagList.add(tag);
        }
    }

    public void removeTag(String tag) {
        // Removing from a list that was never created is a no-op.
        if (tagList != null) {
            tagList.remove(tag);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        sb.append(";").append(name);
        sb.append(";").append(detail);
        if (tagList != null && tagList.size() > 0) {
            sb.append(";");
            // Only tags before the last get a 、 suffix, so [a, b] prints a、b and a single tag
            // prints with no separator.
            int len = tagList.size() - 1;
            for (int i = 0; i < len; i++) {
                String tag = tagList.get(i);
                sb.append(tag).append("、");
            }
            sb.append(tagList.get(len));
        }
        sb.append(";").append(createTime);
        sb.append(";").append(modifyTime);
        return sb.toString();
    }
}
