package stubserver;

/**
 * Starts the server replacement until the process is stopped:
 * {@code ServerMain [httpPort [httpsPort]]} (defaults 8080 and httpPort + 1; 0 takes a free
 * port). It prints where it listens, the hosts setting that points the app at it, and each
 * verification code and image captcha it issues (in place of an SMS).
 */
public class ServerMain {
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1].trim()) : (httpPort == 0 ? 0 : httpPort + 1);

        final StubServer server = new StubServer();
        server.start(httpPort, httpsPort);
        // one authorisation code to try the code login with ("box" realm)
        server.accounts().addAuthorizationCode("20240001", "box20240001");

        StubServer.notice("listening on http://127.0.0.1:%d and https://127.0.0.1:%d (wss /push/subscribe, /mhconfpush/subscribe)",
                server.getHttpPort(), server.getHttpsPort());
        StubServer.notice("app hosts: new MHServerHosts(\"127.0.0.1\", \"127.0.0.1\", \"127.0.0.1\", \"127.0.0.1\", \"%d\", \"%d\", \"%d\")",
                server.getHttpPort(), server.getHttpsPort(), server.getHttpsPort());
        StubServer.notice("authorization code for the code login: 20240001");

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.shutdown();
            } catch (Exception ignored) {
                // stopping anyway
            }
        }));
        Thread.currentThread().join();
    }
}
