// Stand-in for the Baidu location request options (LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    boolean needAddress;

    /**
     * Ignored here, as are coordinate type, scan span and timeout; only the address flag has an
     * effect.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setTimeOut(int millis) {
    }
}
