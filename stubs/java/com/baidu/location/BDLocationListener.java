/*
 * Stand-in for the listener of the Baidu location SDK (the SDK cannot be had here): LocationClient
 * calls it with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
