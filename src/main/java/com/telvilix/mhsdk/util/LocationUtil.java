/*
 * Runs timed location sessions through the AMap location client and caches the latest successful
 * fix in a single shared DetailLocation. startLocation lazily creates the client, applies fresh
 * options, restarts it and schedules stopLocationTask on the service thread after releaseDelay.
 * Each callback from the client then overwrites the cached fields. getDetailLocation hands out
 * that same mutable instance, so its fields can change after it is returned. stopLocation needs a
 * prior startLocation, because the client only exists once initLocationClient has run.
 */
package com.telvilix.mhsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class LocationUtil {
    /**
     * Created once from the application context, so the static reference holds no Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AMapLocationClient locationClient;

    /**
     * 缓存最近一次定位得到的位置
     */
    private static final DetailLocation detailLocation = new DetailLocation();

    /**
     * Posted with a delay by startLocation so that a session ends on its own.
     */
    private static Runnable stopLocationTask = new Runnable() {
        @Override
        public void run() {
            stopLocation();
        }
    };

    /**
     * Copies a successful fix field by field into the shared cache; on a non-zero error code, only
     * the code is logged and the previous fix is kept.
     */
    private static AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation.getErrorCode() == 0) {
                detailLocation.latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                detailLocation.country = aMapLocation.getCountry();
                detailLocation.province = aMapLocation.getProvince();
                detailLocation.city = aMapLocation.getCity();
                detailLocation.district = aMapLocation.getDistrict();
                detailLocation.address = aMapLocation.getAddress();
                detailLocation.districtCode = aMapLocation.getAdCode();
                // 区号格式化
                detailLocation.provinceCode = StringUtil.safeSubstring(detailLocation.districtCode, 0, 2) + "0000";
                detailLocation.cityCode = StringUtil.safeSubstring(detailLocation.districtCode, 0, 4) + "00";
                detailLocation.street = aMapLocation.getStreet();
                detailLocation.time = aMapLocation.getTime();
                detailLocation.locationType = aMapLocation.getLocationType();
                detailLocation.accuracy = aMapLocation.getAccuracy();
                MxLog.info(new Object[]{"LocationUtil aMapLocation.getTime()", aMapLocation.getTime() + ",locationType:" + detailLocation.locationType + ",lastLocation.accuracy:" + detailLocation.accuracy});
            } else {
                MxLog.error(new Object[]{"loc fail." + aMapLocation.getErrorCode()});
            }
        }
    };

    /**
     * 请求安卓定位权限
     *
     * @param activity     上下文
     * @param RequestCode 请求代码
     */
    public static void requestLocationPermission(Activity activity, int RequestCode) {
        // 如果尚未赋予定位权限
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MxLog.debug(new Object[]{"misses permission"});
            // Asks for both permissions together whenever either is missing, and asks for nothing
            // when both are granted; the outcome arrives in the activity's
            // onRequestPermissionsResult with RequestCode.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    RequestCode);
        }
    }

    /**
     * 获取位置
     *
     * @return 位置
     */
    public static DetailLocation getDetailLocation() {
        // Returns the live cached instance, not a copy; before any successful fix, its reference
        // fields are null and its numeric fields zero.
        return detailLocation;
    }

    /**
     * interval is the gap between fixes requested from the client, and releaseDelay is the delay
     * before stopLocationTask runs; the new option replaces any earlier one.
     */
    public static void startLocation(int interval, long releaseDelay) {
        MxLog.debug(interval, releaseDelay);
        initLocationClient();
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode with GPS preferred, address lookup enabled so the text fields get
        // filled, and mock locations refused.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(interval);
        option.setNeedAddress(true);
        option.setWifiScan(true);
        option.setGpsFirst(true);
        option.setMockEnable(false);
        option.setHttpTimeOut(12000);
        option.setOnceLocationLatest(true);
        locationClient.setLocationOption(option);
        // Stopping before starting restarts a session that is already running, so it picks up the
        // option just set.
        locationClient.stopLocation();
        locationClient.startLocation();

        // 延时后自动停止定位
        ThreadUtil.removeServiceCallbacks(stopLocationTask);
        // Removing the pending stop first makes repeated calls reset the timer instead of stacking
        // stops. For example, start with delay 30, then call again 10 later with delay 30, and the
        // session stops 40 after the first call rather than 30.
        ThreadUtil.postServiceDelayed(releaseDelay, stopLocationTask);
    }

    public static void stopLocation() {
        MxLog.debug();
        // Throws NullPointerException if called before any startLocation, since locationClient is
        // still null.
        locationClient.stopLocation();
    }

    /**
     * Not synchronized; the null check creates the client and attaches the listener only on the
     * first call.
     */
    private static void initLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(MHAppRuntimeInfo.getApplication());
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * Mutable pair in decimal degrees, serialized by Gson under latitude and longitude.
     */
    public static class LatLonPoint {
        @SerializedName(value = "latitude")
        public double latitude;

        @SerializedName(value = "longitude")
        public double longitude;

        public LatLonPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Snapshot filled by the location listener. Several SerializedName keys differ from the field
     * names, for example city is written as cityName and address as desc, so JSON consumers must
     * use the annotated names.
     */
    public static class DetailLocation {
        @SerializedName(value = "latLonPoint")
        public LatLonPoint latLonPoint;

        @SerializedName(value = "cityCode")
        public String cityCode;

        @SerializedName(value = "cityName")
        public String city;

        @SerializedName(value = "provCode")
        public String provinceCode;

        @SerializedName(value = "provName")
        public String province;

        @SerializedName(value = "areaCode")
        public String districtCode;

        @SerializedName(value = "areaName")
        public String district;

        @SerializedName(value = "street")
        public String street;

        @SerializedName(value = "country")
        public String country;

        @SerializedName(value = "desc")
        public String address;

        // 定位时间
        @SerializedName(value = "time")
        public long time;


        @SerializedName(value = "loctype")
        public int locationType;


        @SerializedName(value = "accuracy")
        public float accuracy;
    }


    public static class LatLonPointConverter {

        /**
         * 世界标准地理坐标(WGS-84) 转 中国国测局地理坐标（GCJ-02）
         */
        public static LatLonPoint toGcj02(double lat, double lon) {
            // Adds the offset to the input; outside the rough China box the offset is zero and the
            // point comes back unchanged, so (40.0, 150.0) stays (40.0, 150.0).
            LatLonPoint p = calcOffset(lat, lon);
            double mgLat = lat + p.latitude;
            double mgLon = lon + p.longitude;
            return new LatLonPoint(mgLat, mgLon);
        }

        /**
         * Constants used by calcOffset to turn the raw transform values into degrees at the given
         * latitude.
         */
        private static double pi = 3.1415926535897932384626;
        private static double a = 6378245.0;
        private static double ee = 0.00669342162296594323;

        /*
         * 计算纠正偏移量，经度和纬度的偏移是独立计算的。
         * lat 纬度，lon 经度
         * 返回值的 latitude 为纬度偏移量，longitude 为经度偏移量；中国区域外不做偏移
         */
        private static LatLonPoint calcOffset(double lat, double lon) {
            if (isOutOfChina(lat, lon)) {
                return new LatLonPoint(0.0, 0.0);
            }
            // Both transforms take the point relative to longitude 105 and latitude 35, so x is
            // the longitude difference and y the latitude difference.
            double dLat = transformLat(lon - 105.0, lat - 35.0);
            double dLon = transformLon(lon - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Divides by the latitude-dependent radius terms to turn the transform values into
            // degree offsets. The longitude offset is also divided by cos(latitude), so the same
            // raw value gives a larger longitude shift farther from the equator.
            dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            return new LatLonPoint(dLat, dLon);
        }

        private static double transformLat(double x, double y) {
            // Polynomial term in x and y plus three groups of sine terms of differing periods,
            // each group scaled by 2/3.
            double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
            ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
            return ret;
        }

        private static double transformLon(double x, double y) {
            // Same structure as transformLat, but every sine term here is driven by x.
            double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
            ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
            return ret;
        }

        // 按经纬度范围粗略判断是否在中国区域外
        private static boolean isOutOfChina(double lat, double lon) {
            // A point exactly on an edge counts as inside and is shifted, since only values
            // strictly beyond the bounds return true.
            if (lon < 72.004 || lon > 137.8347) return true;
            if (lat < 0.8293 || lat > 55.8271) return true;
            return false;
        }
    }
}
