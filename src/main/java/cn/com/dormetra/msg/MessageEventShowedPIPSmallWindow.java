package cn.com.dormetra.msg;

/**
 * EventBus event: the picture-in-picture small window was shown or hidden.
 */
public class MessageEventShowedPIPSmallWindow {
    /**
     * Final, so the state cannot change after posting.
     */
    private final boolean shown;

    public MessageEventShowedPIPSmallWindow(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
