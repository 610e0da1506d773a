package com.baidu.mapapi.map;

/** Stand-in for Baidu's marker icon: the drawable resource id, never decoded. */
public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
	}
}
