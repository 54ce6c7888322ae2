package cn.com.dormetra.msg;

/**
 * EventBus event: the local control changed the conference screen; needSync asks for the layout
 * to be synced to every member when the conference syncs strictly.
 */
public class MessageEventControl {
    /**
     * False keeps the change local to this device.
     */
    public final boolean needSync;

    public MessageEventControl(boolean needSync) {
        this.needSync = needSync;
    }
}
