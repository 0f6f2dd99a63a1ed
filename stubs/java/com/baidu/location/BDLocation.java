// Stand-in for a Baidu location result (BDLocation): a network fix (TypeNetWorkLocation) or no fix.
package com.baidu.location;

public class BDLocation {
    /**
     * Only the network fix type is defined here, while the Baidu BDLocation also defines others,
     * such as TypeGpsLocation.
     */
    public static final int TypeNetWorkLocation = 161;
    static final int NO_FIX = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String street;

    BDLocation(int locType, double latitude, double longitude, String province, String city, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.street = street;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        if (province == null && city == null && street == null) {
            return null;
        }
        return (province == null ? "" : province) + (city == null ? "" : city) + (street == null ? "" : street);
    }
}
