// Stand-in for the Aliyun video player SDK (com.aliyun.player), which no registry serves: a plain
// player that takes its source, reports its states to the listeners and renders nothing.
package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The player's controls and its listeners, with only the members the app calls.
 */
public interface IPlayer {

    /**
     * Only SCALE_ASPECT_FIT is defined in this stub; the SDK's enum also has SCALE_ASPECT_FILL and
     * SCALE_TO_FILL.
     */
    enum ScaleMode {
        SCALE_ASPECT_FIT
    }

    interface OnCompletionListener {
        /** The stream has ended. */
        void onCompletion();
    }

    interface OnErrorListener {
        /** The source could not be opened or broke off. */
        void onError(com.aliyun.player.bean.ErrorInfo errorInfo);
    }

    void setScaleMode(ScaleMode mode);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void setAutoPlay(boolean autoPlay);

    /** Opens the source; with auto play on, playing starts once it is open. */
    void prepare();

    void start();

    void pause();

    /** Opens the same source again. */
    void reload();

    /** Stops playing; nothing more is reported for the source. */
    void stop();

    /** Frees the player; it is not used afterwards. */
    void release();

    void redraw();
}
