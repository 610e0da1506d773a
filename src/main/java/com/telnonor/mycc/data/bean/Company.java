/*
 * Company name with its full pinyin form and a customer count.
 */
package com.telnonor.mycc.data.bean;

public class Company {
    public String name;
    public String nameFullPinyin;
    public int cstCount;
}
