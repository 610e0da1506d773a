package com.baidu.mapapi.map;

/** Stand-in for Baidu's overlay description: the base of what a BaiduMap keeps. */
public abstract class OverlayOptions {
}
