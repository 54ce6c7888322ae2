package cn.com.dormetra.msg;

/**
 * EventBus event: a remote key code (29-35) that moves a participant onto the big screen.
 */
public class MessageEventToGoCamera {
    /**
     * Kept as a string; parse it before comparing it with 29-35.
     */
    private final String keyCode;

    public MessageEventToGoCamera(String keyCode) {
        this.keyCode = keyCode;
    }

    public String getKeyCode() {
        return keyCode;
    }
}
