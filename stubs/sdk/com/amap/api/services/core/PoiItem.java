// Stand-in for the AMap SDK: a place found by PoiSearch; the stand-in knows only the setting's place.
package com.amap.api.services.core;

/**
 * The title is the place's street and the snippet its address. The setting holds no province,
 * district, direction, e-mail, phone, type or web site, so those are empty.
 */
public class PoiItem {

    private final String title;
    private final String snippet;
    private final String cityName;

    public PoiItem(String title, String snippet, String cityName) {
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return "";
    }

    public String getAdName() {
        return "";
    }

    public String getDirection() {
        return "";
    }

    public String getEmail() {
        return "";
    }

    public String getTel() {
        return "";
    }

    public String getTypeDes() {
        return "";
    }

    public String getWebsite() {
        return "";
    }
}
