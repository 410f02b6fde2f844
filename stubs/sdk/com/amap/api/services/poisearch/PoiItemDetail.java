// Stand-in for the AMap SDK: a place's details, which the app never asks for.
package com.amap.api.services.poisearch;

public class PoiItemDetail {

    private PoiItemDetail() {
    }
}
