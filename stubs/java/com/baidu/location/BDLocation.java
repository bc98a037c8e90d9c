// Stand-in for the Baidu location SDK position: a latitude and a longitude.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
