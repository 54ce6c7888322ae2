package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A small working replacement of the product's server (which can't be had), for runs and tests
 * on this machine. It listens on 127.0.0.1 only, on two ports that share one state and one
 * routing table: a plain HTTP port (the hosts' httpPort) and a TLS port with a self-signed
 * certificate (the hosts' httpsPort, also carrying the push websocket as wss).
 *
 * Every endpoint is a {@link Handler} registered for a path prefix; the longest registered prefix
 * of a request's path answers it. Each part of the app adds the endpoints of its own jobs with
 * {@link #route(String, Handler)}, in a class of its own (see {@link LoginApi}, {@link PushApi}, {@link ConfApi}).
 */
public class StubServer {

    /** Answers the requests whose path starts with the prefix it was registered for. */
    public interface Handler {
        MockResponse handle(Exchange exchange);
    }

    /** MockWebServer logs every request at INFO; held here so the quieter level stays set. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Map<String, Handler> routes = new TreeMap<>();
    private final Accounts accounts = new Accounts();
    private final PushApi push = new PushApi(this);
    private final ConfApi conferences = new ConfApi(this);
    private final FeedbackApi feedback = new FeedbackApi(this);
    private final UpgradeApi upgrade = new UpgradeApi(this);
    private final ContactApi contacts = new ContactApi(this);
    private final LessonApi lessons = new LessonApi(this);
    private final DimensionApi dimensions = new DimensionApi(this);
    private final LawRecordApi lawRecords = new LawRecordApi(this);
    private final DmApi dm = new DmApi(this);
    private final GroupApi groups = new GroupApi(this);
    private final LabApi lab = new LabApi(this);
    private final AreaApi areas = new AreaApi(this);
    private final ProjectApi projects = new ProjectApi(this);
    private final ExamApi exams = new ExamApi(this);
    private final ScreenshotApi screenshots = new ScreenshotApi(this);

    private MockWebServer http;
    private MockWebServer https;
    private Tls tls;

    public StubServer() {
        new LoginApi(this).register();
        push.register();
        conferences.register();
        upgrade.register();
        new ImApi(this).register();
        contacts.register();
        // booked conferences (conference screens); registered after the contacts' routes
        new ScheduleApi(this).register();
        lessons.register();
        dimensions.register();
        feedback.register();
        lawRecords.register();
        dm.register();
        groups.register();
        lab.register();
        areas.register();
        projects.register();
        exams.register();
        screenshots.register();
        // the app's server check (RequestTestInternet, behind its net status): the server is up
        route("/common/ping", ex -> Exchange.ok(null));
    }

    /** Adds (or replaces) the handler of a path prefix, e.g. "/mhuser/" or "/cas/v1/tickets". */
    public synchronized void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    public Accounts accounts() {
        return accounts;
    }

    /** The contact, device and address book endpoints, and their directory for tests. */
    public ContactApi contacts() {
        return contacts;
    }

    public PushApi push() {
        return push;
    }

    /** The groups and their members. */
    public GroupApi groups() {
        return groups;
    }

    public LessonApi lessons() {
        return lessons;
    }

    /** The feedbacks received, with their pictures and logs. */
    public FeedbackApi feedback() {
        return feedback;
    }

    /** The dm config served, and the device infos, alarms and events received. */
    public DmApi dm() {
        return dm;
    }

    public DimensionApi dimensions() {
        return dimensions;
    }

    public ConfApi conferences() {
        return conferences;
    }

    public LawRecordApi lawRecords() {
        return lawRecords;
    }

    public UpgradeApi upgrade() {
        return upgrade;
    }

    /** The lab exams, their terminals' statuses and the lab's terminals. */
    public LabApi lab() {
        return lab;
    }

    /** The area server's units and apps. */
    public AreaApi areas() {
        return areas;
    }

    /** The project manager's devices. */
    public ProjectApi projects() {
        return projects;
    }

    /** The exam profiles and the result files received. */
    public ExamApi exams() {
        return exams;
    }

    public ScreenshotApi screenshots() {
        return screenshots;
    }

    /**
     * Starts listening on 127.0.0.1. A port of 0 takes a free one; an httpsPort below 0 starts no
     * TLS port (no certificate is made then).
     */
    public void start(int httpPort, int httpsPort) throws IOException {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = newServer();
        http.start(loopback, httpPort);
        if (httpsPort >= 0) {
            tls = Tls.selfSigned();
            https = newServer();
            https.useHttps(tls.context().getSocketFactory(), false);
            https.start(loopback, httpsPort);
        }
    }

    public int getHttpPort() {
        return http.getPort();
    }

    /** -1 when no TLS port was started. */
    public int getHttpsPort() {
        return https == null ? -1 : https.getPort();
    }

    /** A client context that trusts the TLS port's self-signed certificate (null without TLS). */
    public SSLContext tlsClientContext() {
        return tls == null ? null : tls.clientContext();
    }

    /** A trust manager that trusts the TLS port's self-signed certificate (null without TLS). */
    public X509TrustManager tlsTrustManager() {
        return tls == null ? null : tls.trustManager();
    }

    public void shutdown() throws IOException {
        push.closeAll();
        if (https != null) https.shutdown();
        if (http != null) http.shutdown();
    }

    private MockWebServer newServer() {
        MockWebServer server = new MockWebServer();
        // plain HTTP/1.1 on both ports: the push websocket needs it, and the API does not care
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
        return server;
    }

    private MockResponse dispatch(RecordedRequest request) {
        Exchange exchange = new Exchange(request);
        String path = exchange.path();
        Handler handler = null;
        String matched = "";
        synchronized (this) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > matched.length()) {
                    matched = e.getKey();
                    handler = e.getValue();
                }
            }
        }
        if (handler == null) {
            return Exchange.json(404, Exchange.ret(404, "no such path: " + path));
        }
        try {
            MockResponse response = handler.handle(exchange);
            return response != null ? response
                    : Exchange.json(404, Exchange.ret(404, "no such path: " + path));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Exchange.json(500, Exchange.ret(500, String.valueOf(e)));
        }
    }

    /** Where the server's notices go (issued codes, captcha texts): standard output. */
    static void notice(String format, Object... args) {
        System.out.println("[stub-server] " + String.format(format, args));
        System.out.flush();
    }
}
