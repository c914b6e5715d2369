// Stand-in for Baidu's com.baidu.location.LocationClientOption (the location SDK is not served):
// the options are kept; the stand-in client reports one fixed position whatever they say.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
