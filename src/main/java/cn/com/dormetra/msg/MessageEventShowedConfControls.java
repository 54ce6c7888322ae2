package cn.com.dormetra.msg;

/**
 * EventBus event, posted by the conference fragments on every show (true) or hide (false) of
 * the control bar.
 */
public class MessageEventShowedConfControls {
    /**
     * A repeat of the same value can come, since every show or hide posts.
     */
    public final boolean shown;

    public MessageEventShowedConfControls(boolean shown) {
        this.shown = shown;
    }
}
