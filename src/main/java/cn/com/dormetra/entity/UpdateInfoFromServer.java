package cn.com.dormetra.entity;

/**
 * The upgrade server's answer to /upgrade/cu/update: ret 0 with the latest version of the
 * package asked about, the address of its apk, what changed, and whether the upgrade is forced.
 */
public class UpdateInfoFromServer {
    /**
     * -1 until an answer sets it, so a missing or unparsed answer never reads as success (0).
     */
    public int ret = -1;
    public String version;
    public String url;
    public String description;
    public boolean force;
}
