/*
 * Holds the settings of one IP camera source: credentials, endpoint, host, channel index and two
 * lists of stream descriptors. Two settings objects are equal when their endpoints and device
 * names match ignoring case and their main and sub stream lists match element by element. A stream
 * descriptor matches another by stream id, ignoring case.
 */
package com.telvilix.mhsdk.config;

import java.util.Arrays;
import java.util.List;

public class IPCCameraSourceSettingInfo {
    public String alias;
    public String deviceName;
    public String userAccount;
    public String password;
    public String endpoint;
    public List<IPCLCCamStreamInfo> streams;
    public List<IPCLCCamStreamInfo> subStreams;
    public String host;
    public String address;
    public int channelIndex;
    public int modelType;

    public static class IPCLCCamStreamInfo {
        public String url = "";
        public String name = "";
        public String streamId = "";

        public IPCLCCamStreamInfo(String inUrl, String inName, String inStreamId) {
            this.url = inUrl;
            this.name = inName;
            this.streamId = inStreamId;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }

            IPCLCCamStreamInfo that = (IPCLCCamStreamInfo) o;

            // With both ids set, "Main" and "main" match. If either id is null the fallback is
            // Object identity, which the first check already ruled out, so the result is false.
            return this.streamId != null && that.streamId != null ? this.streamId.equalsIgnoreCase(that.streamId) : super.equals(o);
        }
    }

    @Override
    public String toString() {
        // Prints the password only as "***", or null when unset; alias, address, streams and the
        // numeric fields are left out.
        return "IPCCameraSourceSettingInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", usrAccount='" + userAccount + '\'' +
                ", passwd='" + (password == null ? null : "***") + '\'' +
                ", Endpoint='" + endpoint + '\'' +
                ", host='" + host + '\'' +
                '}';
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        IPCCameraSourceSettingInfo that = (IPCCameraSourceSettingInfo) o;

        // A distinct object with a null or empty endpoint never matches. Each stream list is
        // wrapped in a one-element array so Arrays.equals compares the two lists null-safely
        // through List.equals: two null lists match, null against an empty list does not.
        return !(that.endpoint == null || that.endpoint.isEmpty() || !that.endpoint.equalsIgnoreCase(this.endpoint) ||
                (this.deviceName == null ? that.deviceName != null : !this.deviceName.equalsIgnoreCase(that.deviceName)) ||
                !Arrays.equals(new List[]{this.streams}, new List[]{that.streams}) ||
                !Arrays.equals(new List[]{this.subStreams}, new List[]{that.subStreams}));
    }
}
