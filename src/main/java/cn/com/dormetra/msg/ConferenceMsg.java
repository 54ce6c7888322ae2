package cn.com.dormetra.msg;

/**
 * EventBus events of the conference screens.
 */
public class ConferenceMsg {

    /**
     * The member filter changed; a grid that is picking members for the filter leaves that mode.
     */
    public static class MessageEventMemberFilter {
    }

    /**
     * The conference layout changed; the phone main page reloads its layout members.
     */
    public static class MessageEventLayoutChanged {
    }

    /**
     * The layout of a course conference changed on the PC side; sharing tells whether a screen
     * is being shared.
     */
    public static class MessageEventLayoutChanged4Pc {
        /**
         * Final: the sharing state travels with this one event.
         */
        private final boolean sharing;

        public MessageEventLayoutChanged4Pc(boolean sharing) {
            this.sharing = sharing;
        }

        public boolean isSharing() {
            return sharing;
        }
    }

    /**
     * The PPT (screen) sharer of the conference changed.
     */
    public static class MessageEventPPTChanged {
    }
}
