package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the user's location track: points with their time and location type.
 */
class RequestReportLocationTrack extends RequestContact {
    @SerializedName("locations")
    private final List<LocationBean> locations;

    /**
     * The list is copied, so the caller may reuse its own list. A null list throws.
     */
    RequestReportLocationTrack(List<LocationBean> locations, ICallback callback) {
        super(callback);
        this.locations = new ArrayList<>(locations);
    }

    @Override
    protected boolean validate() {
        // A track with no points makes the request invalid.
        return !locations.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.location.track";
    }

    @Override
    public String getUrlPath() {
        return "/location/report/track";
    }

    /**
     * A GeoJSON point, coordinates [longitude, latitude].
     */
    static class LocationData {
        @SerializedName("type")
        final String type;
        @SerializedName("coordinates")
        final double[] coordinates;

        /**
         * Longitude comes first, as GeoJSON orders it: (116.4, 39.9) becomes [116.4, 39.9].
         */
        LocationData(String type, double longitude, double latitude) {
            this.type = type;
            this.coordinates = new double[]{longitude, latitude};
        }
    }

    /**
     * One track point: its position, its time and its location type.
     */
    static class LocationBean {
        @SerializedName("loc")
        final LocationData loc;
        @SerializedName("createtime")
        final String createtime;
        @SerializedName("loctype")
        final String loctype;

        LocationBean(LocationData loc, String createtime, String loctype) {
            this.loc = loc;
            this.createtime = createtime;
            this.loctype = loctype;
        }
    }
}
