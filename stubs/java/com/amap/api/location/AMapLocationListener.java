// Stand-in for AMap location (com.amap.api.location): hears the result of AMapLocationClient.startLocation.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
