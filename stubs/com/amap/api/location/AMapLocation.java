// Stand-in for the AMap location SDK (com.amap.api:location); see AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix (error code 0) or a failure with AMap's error code and no position.
 */
public class AMapLocation extends Location {
    private final int mErrorCode;

    AMapLocation(Location fix) {
        super(fix);
        mErrorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("lbs");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
