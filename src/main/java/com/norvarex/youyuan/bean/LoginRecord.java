/*
 * Request body for one login, holding the account plus device and location details. Every field is
 * a String, including the coordinates, so callers format the numbers before setting them.
 */
package com.norvarex.youyuan.bean;

/**
 * 登录记录（请求参数）
 */
public class LoginRecord {

    private String account;

    //手机品牌 型号
    private String brand;

    private String os;

    /**
     * The client IP address, kept as text.
     */
    private String ip;

    /**
     * Latitude and longitude are two separate strings here, unlike the single comma-joined address
     * in SquareInfo.
     */
    private String latitude;

    private String longitude;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
