/*
 * Holds server host names and ports for an environment and switches which set is active. Two
 * static instances exist, keyed "test" and "public" in hostsByEnvironment, and getCurrentHosts
 * returns the one named by currentEnvironment. init supplies a list of candidate sets. init and
 * switchToNext copy the chosen entry's values into the shared public instance in place, so holders
 * of that instance see the change and isPublic's identity check still holds. Each instance keeps a
 * baseline copy of every host next to the current value that setters change.
 */
package com.telvilix.mhsdk.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MHServerHosts {
    /**
     * Every constructor overwrites these initial values, setting both the baseline and the current
     * fields.
     */
    private String hostMain = "api.service.example";
    private String hostAlt = "api.service.example";
    private String hostFallback = "api.service.example";
    private String hostDefault = hostMain;
    private String proxyAddress = "203.0.113.20:19140";
    @SuppressWarnings("unused")
    private String proxyHost = "";

    private String mainHost = hostMain;
    private String altHost = hostAlt;
    private String fallbackHost = hostFallback;
    private String defaultHost = hostDefault;
    private String proxy = proxyHost;

    private List<String> pathPrefixes;

    private String httpPort = "";
    private String httpsPort = "";
    private String socketPort = "";

    /**
     * Shared state set by init. hostsList must be non-null before applyCurrent runs, and labels
     * must be set before getCurrentLabel is called.
     */
    private static List<MHServerHosts> hostsList;
    private static List<String> labels;
    private static int currentIndex = 0;
    private static int labelIndex = 0;

    private static String currentEnvironment = "public";
    /**
     * The static block below fills this map after testHosts and publicHosts are built, because
     * static initialisers run in text order.
     */
    private static final HashMap<String, MHServerHosts> hostsByEnvironment;


    private static final MHServerHosts testHosts = new MHServerHosts(
            "203.0.113.10",
            "staging.service.example",
            "staging.service.example",
            "",
            "9999",
            "443",
            "9999"
    );


    private static final MHServerHosts publicHosts = new MHServerHosts(
            "api.service.example",
            "api.service.example",
            "api.service.example",
            "api.service.example",
            "80",
            "443",
            "80"
    );

    static {
        hostsByEnvironment = new HashMap<>();
        hostsByEnvironment.put("test", testHosts);
        hostsByEnvironment.put("public", publicHosts);
    }

    private String normalize(String str) {
        return str == null ? null : str.trim();
    }

    public MHServerHosts(String hostMain, String hostAlt, String hostFallback, String proxy, String httpPort, String httpsPort, String socketPort) {
        // Baseline and current host start from the same trimmed value. The default host is taken
        // from hostMain, not from a separate argument.
        this.mainHost = this.hostMain = normalize(hostMain);
        this.altHost = this.hostAlt = normalize(hostAlt);
        this.fallbackHost = this.hostFallback = normalize(hostFallback);
        this.defaultHost = this.hostDefault = normalize(hostMain);
        this.proxy = this.proxyHost = normalize(proxy);

        this.httpPort = normalize(httpPort);
        this.httpsPort = normalize(httpsPort);
        this.socketPort = normalize(socketPort);

        pathPrefixes = new ArrayList<>();
        pathPrefixes.add("41.");
    }

    public MHServerHosts(String h0, String h1, String h2, String httpPort, String httpsPort, String socketPort) {
        // Delegates with a null proxy, which normalize keeps as null.
        this(h0, h1, h2, null, httpPort, httpsPort, socketPort);
    }

    @Override
    public String toString() {
        // Appends "*" when the alt or fallback host differs from the main one. For example, main
        // a, alt a, fallback b with ports 80/443/80 gives MHServerHosts-a*:80/443/80.
        return String.format("MHServerHosts-%s%s:%s/%s/%s", mainHost,
                (mainHost.equals(altHost) && mainHost.equals(fallbackHost)) ? "" : "*",
                httpPort, httpsPort, socketPort);
    }

    public String getMainHost() {
        return mainHost;
    }

    public String getAltHost() {
        return altHost;
    }

    public String getFallbackHost() {
        return fallbackHost;
    }

    public void setFallbackHost(String fallbackHost) {
        // A null or empty value restores the baseline fallback host instead of clearing it.
        this.fallbackHost = fallbackHost == null || fallbackHost.length() == 0 ? hostFallback : fallbackHost;
    }

    public String getDefaultHost() {
        return defaultHost;
    }
    public void setDefaultHost(String defaultHost) {
        // Same rule as setFallbackHost, applied against the baseline default host.
        this.defaultHost = defaultHost == null || defaultHost.length() == 0 ? hostDefault : defaultHost;
    }

    public String getProxy() {
        return proxy;
    }

    public static void init(List<MHServerHosts> hosts, List<String> labels,int initSet, int label) {
        MHServerHosts.hostsList = hosts;
        MHServerHosts.labels = labels;
        currentIndex = initSet;
        labelIndex = label;
        // Applies the selection immediately, so an out-of-range initSet is reset to 0 inside
        // applyCurrent.
        applyCurrent();
    }

    public static String getCurrentLabel()
    {
        // labelIndex is not checked against the list size here.
        return labels.get(labelIndex);
    }
    public String getHttpPort() {
        return httpPort;
    }

    public String getHttpsPort() {
        return httpsPort;
    }

    public String getSocketPort() {
        return socketPort;
    }

    public static int switchToNext() {
        // With no list yet, nothing changes and 0 is returned.
        if (hostsList == null || hostsList.size() == 0) {
            return 0;
        }

        // Wraps around: with three sets, index 2 moves to 0 and index 0 moves to 1.
        if (currentIndex == hostsList.size() - 1) {
            currentIndex = 0;
        }
        else {
            currentIndex = currentIndex + 1;
        }

        applyCurrent();
        return currentIndex;
    }

    private static void applyCurrent() {
        if (currentIndex < 0 || currentIndex >= hostsList.size())
            currentIndex = 0;

        MHServerHosts host = hostsList.get(currentIndex);
        // Writes into publicHosts itself rather than replacing it. Baseline and current fields are
        // set together, so later setter calls with empty input fall back to the applied entry's
        // hosts.
        publicHosts.hostMain = publicHosts.mainHost = host.getMainHost();
        publicHosts.hostAlt = publicHosts.altHost = host.getAltHost();
        publicHosts.hostFallback = publicHosts.fallbackHost = host.getFallbackHost();
        publicHosts.proxy = publicHosts.proxyHost = host.getProxy();
        publicHosts.hostDefault = publicHosts.defaultHost = host.getDefaultHost();

        publicHosts.httpPort = host.getHttpPort();
        publicHosts.httpsPort = host.getHttpsPort();
        publicHosts.socketPort = host.getSocketPort();
    }


    public static MHServerHosts getCurrentHosts(){

        // An environment with no entry in the map gives null.
        return hostsByEnvironment.get(getCurrentEnvironment());
    }



    public static String getCurrentEnvironment() {
        return currentEnvironment;
    }

    public static boolean isPublic(){
        // Reference comparison with the static public instance, so any other MHServerHosts with
        // equal values does not count as public.
        return getCurrentHosts() == publicHosts;
    }


    public static void setCurrentEnvironment(String environment) {
        // The name is stored as given. getCurrentHosts returns null for any name other than "test"
        // and "public".
        MHServerHosts.currentEnvironment = environment;
    }

    public static String getCurrentEnvironmentKey() {
        return normalizeEnvironment(getCurrentEnvironment());
    }

    public static String normalizeEnvironment(String env) {
        String normalized=null;

        // Maps "test" to "public", and maps "public" or any other non-null value to "test". A null
        // env throws NullPointerException from the string switch.
        switch (env){
            case "test":
                normalized="public";
                break;
            default:
            case "public":
                normalized="test";
                break;
        }
        return normalized;
    }

    public static String environmentLabel(String env){
        String label=null;
        // Unknown names get the same label as "public".
        switch (env){
            case "test":
                label="测试";
                break;
            default:
            case "public":
                label="正式";
                break;
        }
        return label;
    }
}
