// Stand-in for the AMap SDK: the answer to a forward geocoding, which the app never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
