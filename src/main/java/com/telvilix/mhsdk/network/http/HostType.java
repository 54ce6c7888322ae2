/*
 * Names the server group a request targets; CommonRequest defaults to PGM.
 */
package com.telvilix.mhsdk.network.http;

public enum HostType {
    SECURITY,         //0:MHServerHosts.getMainHost()
    CAS,              //1:MHServerHosts.getAltHost()
    PGM,              //2:MHServerHosts.getFallbackHost()
    SECURITY_AP,      //3:MHServerHosts.getDefaultHost()
    PROJECT           //4:MHServerHosts.getProxy()
}
