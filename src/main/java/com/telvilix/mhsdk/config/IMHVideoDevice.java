/*
 * Describes video sources by id and type and keeps every BaseVideoDevice in one static registry
 * keyed by camera id. Constructing a device registers it, so ids must stay unique among registered
 * instances; get, remove and all read or change that shared map.
 */
package com.telvilix.mhsdk.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Assert;

public interface IMHVideoDevice {
    int getCameraId();

    VideoDeviceType getType();

    boolean isLegal();

    void apply();

    public static enum VideoDeviceType {
        INLEGAL,
        NULL,
        CAMERA,
        HDMI_IN,
        IPC;

        private VideoDeviceType() {
        }

        public String toString() {
            // Constants other than INLEGAL get a suffix after their own name, so CAMERA prints as
            // CAMERAVideoDeviceType: CAMERA; INLEGAL prints only its name.
            return this == NULL?super.toString() + "VideoDeviceType: NULL":(this == CAMERA?super.toString() + "VideoDeviceType: CAMERA":(this == HDMI_IN?super.toString() + "VideoDeviceType: HDMI_IN":(this == IPC?super.toString() + "VideoDeviceType: IPC":super.toString())));
        }
    }

    public abstract static class BaseVideoDevice implements IMHVideoDevice {
        protected final int cameraId;
        protected final String deviceName;
        protected final IMHVideoDevice.VideoDeviceType type;
        /**
         * Shared by all subclasses and ordered by ascending id, which is also the order all
         * returns.
         */
        static final TreeMap<Integer, IMHVideoDevice.BaseVideoDevice> ALL_CAMERAS = new TreeMap();

        @Nullable
        public static IMHVideoDevice.BaseVideoDevice get(int cameraId) {
            // Returns null when no device with this id was constructed or it has been removed.
            return (IMHVideoDevice.BaseVideoDevice)ALL_CAMERAS.get(Integer.valueOf(cameraId));
        }

        public static void remove(int cameraId) {
            // Frees the id so a new device may be constructed with it.
            ALL_CAMERAS.remove(Integer.valueOf(cameraId));
        }

        @NonNull
        public static List<IMHVideoDevice.BaseVideoDevice> all() {
            // A fresh list, so callers changing it leave the registry unchanged.
            return new ArrayList(ALL_CAMERAS.values());
        }

        public BaseVideoDevice(int cameraId, String deviceName, IMHVideoDevice.VideoDeviceType type) {
            this.cameraId = cameraId;
            this.deviceName = deviceName;
            this.type = type;
            // A duplicate id throws AssertionError before the put, so the earlier device stays
            // registered.
            Assert.assertFalse("重复的id:" + cameraId, ALL_CAMERAS.containsKey(Integer.valueOf(cameraId)));
            ALL_CAMERAS.put(Integer.valueOf(cameraId), this);
            MxLog.debug(new Object[]{Integer.valueOf(cameraId), deviceName, type});
        }

        public int getCameraId() {
            return this.cameraId;
        }

        public String getVideoName() {
            return this.deviceName;
        }

        public IMHVideoDevice.VideoDeviceType getType() {
            return this.type;
        }

        public boolean isFull() {
            return true;
        }

        public boolean isLegal() {
            return true;
        }

        /**
         * Equal only for the exact same class and camera id; name and type are ignored, matching
         * hashCode.
         */
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(o != null && this.getClass() == o.getClass()) {
                IMHVideoDevice.BaseVideoDevice that = (IMHVideoDevice.BaseVideoDevice)o;
                return this.cameraId == that.cameraId;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return this.cameraId;
        }
    }
}
