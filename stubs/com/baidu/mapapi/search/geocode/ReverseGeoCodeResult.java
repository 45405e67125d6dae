// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point.
 */
public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final String address;
    private final LatLng location;
    private final AddressComponent addressDetail;

    public ReverseGeoCodeResult(ERRORNO error, String address, LatLng location, AddressComponent addressDetail) {
        super(error);
        this.address = address;
        this.location = location;
        this.addressDetail = addressDetail;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
