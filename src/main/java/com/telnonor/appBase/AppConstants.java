/*
 * Holds app-wide constants: a log tag, a switch for using log4j, and the UTF-8 charset name.
 */
package com.telnonor.appBase;

public class AppConstants
{
  /**
   *登陆日志的统一
   */
  public final static String LOG_TAG =  "Mycc";


  /**
   * 是否使用log4j
   */
  public static final boolean  isOpenLog4j = true;


  public static final String charset = "UTF-8";

}
