// Stand-in for the AMap SDK: a location fix with its address, read from the machine's one place setting.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.AMapException;

/**
 * The place comes from the system property {@code ixdemex.location}, formatted
 * {@code lat,lon,city,cityCode,street,address} (the address is the rest of the line and may hold
 * commas). Province, district and floor are not part of the setting and are empty.
 */
public class AMapLocation extends Location {

    static final String SETTING = "ixdemex.location";

    private String city = "";
    private String cityCode = "";
    private String street = "";
    private String address = "";
    private AMapException exception;

    private AMapLocation(String provider) {
        super(provider);
    }

    /**
     * The fix the setting names, with error code 0; without the setting a fix at 0,0 whose error
     * code is 1. The services stand-ins answer with the same place.
     */
    public static AMapLocation fromSetting() {
        AMapLocation location = new AMapLocation("lbs");
        String value = System.getProperty(SETTING, "").trim();
        if (value.isEmpty()) {
            location.exception = new AMapException(1, "no place set (" + SETTING + ")");
            return location;
        }
        String[] parts = value.split(",", 6);
        if (parts.length != 6) {
            throw new IllegalArgumentException(SETTING + " must be lat,lon,city,cityCode,street,address: " + value);
        }
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.city = parts[2].trim();
        location.cityCode = parts[3].trim();
        location.street = parts[4].trim();
        location.address = parts[5].trim();
        location.exception = new AMapException(0, "success");
        return location;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return "";
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getFloor() {
        return "";
    }
}
