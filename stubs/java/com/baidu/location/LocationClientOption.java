// Stand-in for the Baidu location SDK options: the settings are only kept.
package com.baidu.location;

public class LocationClientOption {
    public String coorType;
    public boolean openGps;
    public boolean isNeedAddress;
    public int timeOut;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
