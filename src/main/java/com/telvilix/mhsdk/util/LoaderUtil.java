package com.telvilix.mhsdk.util;

/**
 * Progress of long loads (database batches, contact and member loading), written to the log.
 */
public class LoaderUtil {

    /**
     * A loader that reports its progress here.
     */
    public interface IProgressive {
    }

    /**
     * @param source the loader
     * @param done   items done so far
     * @param total  items in all
     */
    public static void reportProgress(Object source, int done, int total) {
        // source must not be null, since its class's simple name tags the log entry.
        MxLog.debug("progress", source.getClass().getSimpleName(), done, total);
    }
}
