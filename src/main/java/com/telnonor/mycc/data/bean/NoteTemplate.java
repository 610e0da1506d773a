/*
 * Serializable named note template; id -1 until it is stored.
 */
package com.telnonor.mycc.data.bean;

import java.io.Serializable;

public class NoteTemplate implements Serializable {
    public long id = -1;
    public String name;
    public String content;
    public long modifyTime;
}
