/*
 * Plain data holder for one network-test item; DeviceManager builds a list of these and serializes
 * it with Gson into the network-test file.
 */
package com.telvilix.dm.bean;

public class NetworkTestInfo {
    private int testNumber;//测试序号
    private String testItemStr;//测试项目描述
    private String ipStr;//IP地址
    private int portStr;//端口
    private String agreement;//协议
    /**
     * DeviceManager passes 4, 6 or 8 for media tests and -1 for all other items.
     */
    private int bandwidth;//带宽,单位为M
    private boolean isUploadTest;//true:上行 false：下行
    private String resultStr;//"/"

    public NetworkTestInfo(int testNumber, String testItemStr, String ipStr, int portStr, String agreement, int bandwidth, boolean isUploadTest, String resultStr) {
        this.testNumber = testNumber;
        this.testItemStr = testItemStr;
        this.ipStr = ipStr;
        this.portStr = portStr;
        this.agreement = agreement;
        this.bandwidth = bandwidth;
        this.isUploadTest = isUploadTest;
        this.resultStr = resultStr;
    }

    @Override
    public String toString() {
        return "NetworkTestInfo{" +
                "testNumber=" + testNumber +
                ", testItemStr='" + testItemStr + '\'' +
                ", ipStr='" + ipStr + '\'' +
                ", portStr=" + portStr +
                ", agreementtr='" + agreement + '\'' +
                ", bandwidth=" + bandwidth +
                ", isUploadTest=" + isUploadTest +
                ", resultStr='" + resultStr + '\'' +
                '}';
    }
}
