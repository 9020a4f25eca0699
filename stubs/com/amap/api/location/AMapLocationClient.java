// Stand-in for the AMap location SDK (com.amap.api:location): the served client cannot run here (it
// needs the vendor's privacy-consent calls and its location servers on fixed outside hosts). This
// plain stand-in answers from the device's own LocationManager and, as AMap does, in GCJ-02.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** AMap's code when location permission is missing or location is switched off. */
    private static final int ERROR_NO_PERMISSION = 12;
    /** AMap's code when no position could be had. */
    private static final int ERROR_NO_FIX = 13;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocationListener mUpdates = this::deliver;
    private final Runnable mTimeout = () -> fail(ERROR_NO_FIX);
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** Results arrive on the main thread. */
    public void startLocation() {
        List<String> providers = new ArrayList<>();
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (fine && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if ((fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION))
                && mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            mHandler.post(() -> fail(ERROR_NO_PERMISSION));
            return;
        }
        Location last = null;
        for (String provider : providers) {
            Location known = mManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (mOption.isLocationCacheEnable() && last != null) {
            Location cached = last;
            mHandler.post(() -> deliver(cached));
            if (mOption.isOnceLocation()) {
                return;
            }
        }
        for (String provider : providers) {
            mManager.requestLocationUpdates(provider, mOption.getInterval(), 0, mUpdates, Looper.getMainLooper());
        }
        if (mOption.isOnceLocation()) {
            // In AMap the HTTP timeout only bounds a network request; this stub uses it as the
            // wait for a one-shot fix instead, and when that wait passes the listener gets error
            // 13.
            mHandler.postDelayed(mTimeout, mOption.getHttpTimeOut());
        }
    }

    public void stopLocation() {
        mManager.removeUpdates(mUpdates);
        mHandler.removeCallbacks(mTimeout);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void deliver(Location fix) {
        if (mOption.isOnceLocation()) {
            stopLocation();
        }
        if (mListener != null) {
            mListener.onLocationChanged(new AMapLocation(toGcj02(fix)));
        }
    }

    private void fail(int errorCode) {
        stopLocation();
        if (mListener != null) {
            mListener.onLocationChanged(new AMapLocation(errorCode));
        }
    }

    private boolean granted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** WGS-84 (GPS) to GCJ-02, the datum of maps of mainland China; other places are not offset. */
    private static Location toGcj02(Location wgs) {
        Location out = new Location(wgs);
        double lat = wgs.getLatitude();
        double lng = wgs.getLongitude();
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return out;
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        out.setLatitude(lat + (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI));
        out.setLongitude(lng + (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI));
        return out;
    }
}
