// Stand-in for the Aliyun video player SDK (com.aliyun.player), which no registry serves.
package com.aliyun.player.source;

/**
 * A stream given by its address.
 */
public class UrlSource {
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
