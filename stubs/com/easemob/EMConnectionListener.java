// Stand-in for the EaseMob chat SDK's connection listener (the SDK is not served).
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
