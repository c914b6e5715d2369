// Stand-in for Baidu's com.baidu.location.LocationClient (the location SDK is not served): once
// started, it delivers on the main looper one BDLocation whose latitude and longitude come from
// the system properties youyuan.latitude / youyuan.longitude (defaults 31.2304 / 121.4737).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // This stub posts one fixed fix from system properties and ignores the option and context,
        // whereas Baidu's client finds a real position and repeats it each scan span.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation();
                location.setLatitude(Double.parseDouble(System.getProperty("youyuan.latitude", "31.2304")));
                location.setLongitude(Double.parseDouble(System.getProperty("youyuan.longitude", "121.4737")));
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
