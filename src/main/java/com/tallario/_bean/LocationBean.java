/*
 * Plain holder for a located place, with public fields and matching getters. clone gives a
 * separate bean with the same field values.
 */
package com.tallario._bean;

import java.io.Serializable;

/**
 * A located place: position, province, city and address.
 */
public class LocationBean implements Serializable, Cloneable {
    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String addName;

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

    public String getAddName() {
        return addName;
    }

    /**
     * super.clone copies each field. The strings are shared, and Java strings cannot change. The
     * AssertionError cannot be reached because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
