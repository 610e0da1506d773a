package com.umeng.update;

/** Stand-in for Umeng's update check listener: told the status (0 update, 1 none, 2 not on wifi, 3 timeout). */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
