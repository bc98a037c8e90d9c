// Stand-in for the Baidu location SDK listener: called on the main thread with each position.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
