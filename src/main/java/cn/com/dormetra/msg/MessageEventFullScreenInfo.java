package cn.com.dormetra.msg;

import android.app.Fragment;

/**
 * EventBus event from the conference fragments once the switch to or from full screen is laid
 * out: pending is set when the switch starts, landscape is the target orientation, and
 * screenFragment is the page that went full screen (it reappears at once, the others later).
 */
public class MessageEventFullScreenInfo {
    /**
     * Mutable fields: subscribers share one object, so none should change it.
     */
    public boolean pending;
    public boolean landscape;
    public Fragment screenFragment;
}
