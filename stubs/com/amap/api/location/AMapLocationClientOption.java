// Stand-in for the AMap location SDK (com.amap.api:location); see AMapLocationClient.
package com.amap.api.location;

/**
 * Only the options that the device's own location service can honour have an effect; those that
 * tune AMap's servers, sensors and Wi-Fi scans are accepted and ignored.
 */
public class AMapLocationClientOption {
    private boolean mOnceLocation;
    private long mInterval = 2000;
    private long mHttpTimeOut = 30000;
    private boolean mLocationCacheEnable = true;

    public void setLocationMode(AMapLocationMode mode) {
        // Hight_Accuracy, the only mode asked for, uses both GPS and network positions.
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    /** Milliseconds a one-shot location waits for a fix. */
    public void setHttpTimeOut(long httpTimeOut) {
        mHttpTimeOut = httpTimeOut;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setSensorEnable(boolean sensorEnable) {
    }

    public void setWifiScan(boolean wifiScan) {
    }

    /** When on, the last known position answers at once. */
    public void setLocationCacheEnable(boolean locationCacheEnable) {
        mLocationCacheEnable = locationCacheEnable;
    }

    public void setGeoLanguage(GeoLanguage geoLanguage) {
    }

    boolean isOnceLocation() {
        return mOnceLocation;
    }

    long getInterval() {
        return mInterval;
    }

    long getHttpTimeOut() {
        return mHttpTimeOut;
    }

    boolean isLocationCacheEnable() {
        return mLocationCacheEnable;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTPS
    }

    public enum GeoLanguage {
        DEFAULT
    }
}
