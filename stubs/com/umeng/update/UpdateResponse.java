package com.umeng.update;

/** Stand-in for Umeng's update check result: the stand-in agent never finds an update, so it holds nothing. */
public class UpdateResponse {
}
