package com.baidu.mapapi.map;

/** Stand-in for Baidu's camera change: the status to merge into the map's current one. */
public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
