package cn.com.dormetra.util;

/**
 * The conference record of the education director screen.
 */
public class RestoreConfUtil extends RestoreConfCommonUtil {
    /**
     * One instance for the app, created when the class loads; the private constructor keeps it the
     * only one.
     */
    private static final RestoreConfUtil instance = new RestoreConfUtil();

    private RestoreConfUtil() {
        super("edu_director");
    }

    public static RestoreConfUtil getInstance() {
        return instance;
    }
}
