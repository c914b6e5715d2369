/*
 * Returns the text form of the first IPv4 address that is not loopback. It walks every network
 * interface and each of its addresses in the order the platform reports them. With several active
 * interfaces, that order decides which address comes back.
 */
package com.norvarex.youyuan.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络信息
 */
public class MyNetwork {

    /**
     * 本机 IPv4 地址（非回环），没有时返回 null
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when there are no interfaces. The loop then
            // never runs and the method falls through to null, just as when only loopback or IPv6
            // addresses exist.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

}
