package com.baidu.location;

/** Stand-in for Baidu's location listener: told each fix (or failure) the client delivers. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
