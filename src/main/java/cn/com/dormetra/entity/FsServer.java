package cn.com.dormetra.entity;

/**
 * A SIP (FS) server the app may register with. SelectFsUtil picks one by weight among the
 * available ones, a preferred one first, and applies it with the shared SIP account.
 */
public class FsServer {
    /**
     * The SIP account used on every FS server.
     */
    public static String sipUserName;
    /**
     * Set with sipUserName (the login token) before a server is applied.
     */
    public static String sipPassword;
    /**
     * The server applied last, null before the first.
     */
    public static FsServer current;

    public String host;
    /**
     * 0 or less means unset: the default ports 6650 (SIP) and 6653 (TLS) are used.
     */
    public int sipPort;
    public int tlsPort;
    /**
     * The server's share in the weighted draw among available servers.
     */
    public int weight;
    /**
     * Start of this server's range in the weighted draw, set while picking.
     */
    public int weightStart;
    /**
     * A server counts as available unless its info says otherwise.
     */
    public boolean available = true;
    public boolean preferred;
}
