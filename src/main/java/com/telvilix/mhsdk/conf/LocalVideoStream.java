package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

/**
 * A video stream this client sends at one level. It is never decoded from the network: its label
 * is -1, and on TV its preview is placed with a rect of its own.
 */
class LocalVideoStream extends VideoStream {

    /**
     * The capture feeding this stream: its frame rate, -1 while the stream sends no frames.
     */
    static class Capture {
        private int frameRate = 0;

        void setFrameRate(int frameRate) {
            // Logs and stores only a real change, old value then new, so repeated equal reports
            // stay quiet.
            if (this.frameRate != frameRate) {
                MxLog.debug(this.frameRate, frameRate);
                this.frameRate = frameRate;
            }
        }
    }

    private final Capture capture = new Capture();
    @Nullable
    private Rect previewRect;

    LocalVideoStream(@NonNull MHConfMember member, @NonNull MHStreamDescription.LevelEnum level, int label) {
        // A local stream belongs to the member itself, so its member id is the member's own.
        super(member, member.getMemberId(), level, label);
    }

    @NonNull
    Capture getCapture() {
        return capture;
    }

    /**
     * Places the local preview on the screen (TV); null takes it off.
     */
    void setPreviewRect(@Nullable Rect rect) {
        MxLog.debug(this, rect);
        // Copied, so later changes to the caller's Rect do not move the preview.
        previewRect = rect == null ? null : new Rect(rect);
        LinphoneCore lc = LinphoneManager.getLc();
        // With no core, the rect is kept but only applied by a later call that finds a core.
        if (lc == null) {
            return;
        }
        if (previewRect != null) {
            // The core takes width and height, not right and bottom: Rect(100,50,420,290) gives
            // 100,50,320,240.
            lc.setLocalWinArea(0, previewRect.left, previewRect.top, previewRect.width(), previewRect.height());
        } else {
            lc.setLocalWinArea(0, 0, 0, 0, 0);
        }
    }
}
