// Stand-in for Baidu's com.baidu.location.BDLocationListener (the location SDK is not served).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
