package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports corrected locations of the user: each point with its address and the time span the
 * correction holds.
 */
class RequestReportLocationCorrect extends RequestContact {
    /**
     * Gson writes this list as the "locations" array of the request body.
     */
    @SerializedName("locations")
    private final List<LocationBeanCorrect> locations;

    RequestReportLocationCorrect(List<LocationBeanCorrect> locations, ICallback callback) {
        super(callback);
        // The list is copied, so later changes to the caller's list do not reach the request. A
        // null list throws here.
        this.locations = new ArrayList<>(locations);
    }

    @Override
    protected boolean validate() {
        // An empty list makes the request invalid.
        return !locations.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.location.correct";
    }

    @Override
    public String getUrlPath() {
        return "/location/report/correct";
    }

    /**
     * A GeoJSON point, coordinates [longitude, latitude].
     */
    static class LocationDataCorrect {
        @SerializedName("type")
        final String type;
        @SerializedName("coordinates")
        final double[] coordinates;

        /**
         * Longitude comes first, as GeoJSON orders it. Swapping the arguments moves the point:
         * (116.4, 39.9) is stored as [116.4, 39.9].
         */
        LocationDataCorrect(String type, double longitude, double latitude) {
            this.type = type;
            this.coordinates = new double[]{longitude, latitude};
        }
    }

    /**
     * One corrected point with its address and time span. Each field goes out under its annotated
     * name, so renaming a Java field leaves the JSON unchanged, but changing a name string does
     * not.
     */
    static class LocationBeanCorrect {
        @SerializedName("loc")
        final LocationDataCorrect loc;
        @SerializedName("createtime")
        final String createtime;
        @SerializedName("loctype")
        final String loctype;
        @SerializedName("desc")
        final String desc;
        @SerializedName("country")
        final String country;
        @SerializedName("provCode")
        final String provCode;
        @SerializedName("provName")
        final String provName;
        @SerializedName("cityCode")
        final String cityCode;
        @SerializedName("cityName")
        final String cityName;
        @SerializedName("areaCode")
        final String areaCode;
        @SerializedName("areaName")
        final String areaName;
        @SerializedName("street")
        final String street;
        @SerializedName("createTime")
        final String createTime;
        @SerializedName("expireTime")
        final String expireTime;

        /**
         * Every value is stored as given and none is checked. Gson by default leaves null fields
         * out of the JSON.
         */
        LocationBeanCorrect(LocationDataCorrect loc, String createtime, String loctype, String desc,
                            String country, String provCode, String provName, String cityCode,
                            String cityName, String areaCode, String areaName, String street,
                            String createTime, String expireTime) {
            this.loc = loc;
            this.createtime = createtime;
            this.loctype = loctype;
            this.desc = desc;
            this.country = country;
            this.provCode = provCode;
            this.provName = provName;
            this.cityCode = cityCode;
            this.cityName = cityName;
            this.areaCode = areaCode;
            this.areaName = areaName;
            this.street = street;
            this.createTime = createTime;
            this.expireTime = expireTime;
        }
    }
}
