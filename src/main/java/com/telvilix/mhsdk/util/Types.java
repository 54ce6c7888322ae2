package com.telvilix.mhsdk.util;

/**
 * Small value types shared across the SDK.
 */
public class Types {

    /**
     * Stands for a result nobody reads, e.g. the failure type of a callback that only gets a code.
     * A request whose response class is Ignored does not parse its body.
     */
    public static final class Ignored {
        /**
         * The only instance, since the constructor is private.
         */
        public static final Ignored INSTANCE = new Ignored();

        private Ignored() {
        }
    }

    /**
     * The thread a piece of work runs on (see ThreadUtil).
     */
    public enum ThreadMode {
        /** the UI thread */
        MAIN_THREAD,
        /** the SDK's service thread */
        SERVICE_THREAD,
        /** one shared background looper thread, runs in order */
        BACKGROUND_THREAD,
        /** a thread of the pool, no ordering */
        NEW_THREAD,
    }

    /**
     * Direction of a message or request, seen from this client.
     */
    public enum Direction {
        SEND,
        RECV,
    }

    /**
     * A server's result code with its message.
     */
    public static class ResultWithMessage {
        /**
         * The fields are final, set once from the server's answer.
         */
        public final int ret;
        public final String msg;

        public ResultWithMessage(int ret, String msg) {
            this.ret = ret;
            this.msg = msg;
        }
    }
}
