/*
 * Represents one remote video stream, identified by member, level and decoder label, and moves it
 * between display states as a view is attached or detached. On TV, attachDecoder computes a screen
 * rectangle for the decoder view and schedules a decoder window on the current call, re-sending it
 * whenever the view's layout moves. Elsewhere, showWindow attaches the app surface view through
 * surfaceHolder. resetWindow and clearDecoderView undo that work, and every status change goes
 * through setStatus, which arms a load timeout on LOADING and cancels it otherwise.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.util.Locale;

import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

class VideoStream extends MHWatch4VideoStream.WatchableVideoStream implements IMHVideoStream {
    private final MHConfMember member;
    private final int memberId;
    private final MHStreamDescription.LevelEnum level;
    private final int label;
    /**
     * Changed only through setStatus so the load timeout is armed and cancelled consistently.
     */
    @NotifiableField
    private Status status = Status.NOT_SELECTED;
    MHStreamDescription.DecoderView decoderView;
    private MHQosVideo qosVideo;

    /**
     * Non-null only while the decoder is attached on TV; the layout listener uses it both as that
     * flag and as the last rect sent.
     */
    Rect layoutRect = null;
    private MHTVSurfaceView.OnLayoutListener layoutListener = new MHTVSurfaceView.OnLayoutListener() {
        @Override
        public void onLayoutChanged(boolean sizeChanged, int left, int top, int right, int bottom) {
            // Re-sends the window only when the size changed or the recomputed rect differs, so
            // repeated layouts at the same place make no decoder calls.
            if (layoutRect != null) {
                Rect oldRect = layoutRect;
                Rect newRect = computeViewRect();
                if (decoderView instanceof MHTVSurfaceView) {
                    newRect = ((MHTVSurfaceView) decoderView).adjustDecoderViewRect(newRect);
                }

                if (sizeChanged || !ObjectUtil.isEqual(newRect, oldRect)) {
                    MxLog.debug(this, sizeChanged, left, top, right, bottom);
                    layoutRect = newRect;
                    applyDecoderWindow();
                }
            }
        }
    };

    @NonNull
    @Override
    public IMHQosStatusVideo getQosStatus() {
        return getQosVideo();
    }

    VideoStream(final MHConfMember member, final int memberId, final MHStreamDescription.LevelEnum level, final int label) {
        this.member = member;
        this.memberId = memberId;
        this.level = level;
        this.label = label;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Stream@%s:%s[lbl/mid=%d/%d]",
                Integer.toHexString(hashCode()), level, label, memberId);
    }

    @Override
    public MHStreamDescription.LevelEnum getLevel() {
        return level;
    }

    @Override
    public int getLabel() {
        return label;
    }


    MHStreamDescription.DecoderView getDecoderView() {
        return this.decoderView;
    }

    void setDecoderView(MHStreamDescription.DecoderView decoderView) {
        MxLog.debug(this, decoderView);
        // Swapping in a different view first tears down the old view's window; setting the same
        // view again, or setting one when none was set, does nothing extra.
        if (this.decoderView != decoderView && this.decoderView != null) {
            resetWindow();
        }
        this.decoderView = decoderView;
    }

    void clearDecoderView() {
        MxLog.debug(this);
        // Undoes whichever attachment was made for this view type, then marks the stream
        // NOT_SELECTED, which also cancels a pending load timeout.
        if (this.decoderView instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) this.decoderView).detach(surfaceHolder, false);
        } else if (this.decoderView instanceof MHTVSurfaceView) {
            ((MHTVSurfaceView) this.decoderView).unregisterOnLayoutListener(layoutListener);
        }
        this.decoderView = null;
        this.layoutRect = null;

        setStatus(Status.NOT_SELECTED);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public IMHParticipant getMemberAttachTo() {
        return member;
    }

    @NonNull
    public MHQosVideo getQosVideo() {
        // Created lazily on first use, with its watch info added under this stream's, so
        // getQosStatus and VideoStreamManager.updateQos reach the same object.
        if (qosVideo == null) {
            qosVideo = new MHQosVideo(this);
            qosVideo.getWatchInfo().addParent(getWatchInfo());
        }
        return qosVideo;
    }


    void attachDecoder() {
        // Order matters on TV: layoutRect must be set before applyDecoderWindow, because a null
        // rect there unsets the window instead.
        if (MHConstants.isTv()) {
            this.layoutRect = computeViewRect();
            if (decoderView instanceof MHTVSurfaceView) {
                MHTVSurfaceView surfaceView = (MHTVSurfaceView) this.decoderView;
                this.layoutRect = surfaceView.adjustDecoderViewRect(this.layoutRect);
                surfaceView.registerOnLayoutListener(layoutListener);
            }
            applyDecoderWindow();
        } else {
            showWindow();
        }
    }

    void applyDecoderWindow() {
        LinphoneCall call = LinphoneManager.getLc2().getCurrentCall();
        // Without a current call nothing is sent and the status is left as it is.
        if (null == call) {
            return;
        }

        int decodingMode = getDecoderLevel();
        MxLog.debug(label, layoutRect, decodingMode, memberId);
        if (layoutRect != null) {
            // A stream already RUNNING keeps that status when its window only moves; otherwise it
            // enters LOADING, which arms the load timeout.
            if (getStatus() != Status.RUNNING) {
                setStatus(Status.LOADING);
            }
            call.scheduleSetDecoderWindow(false, label, decodingMode, layoutRect, memberId);
        } else {
            setStatus(Status.NOT_SELECTED);
            call.scheduleUnsetDecoderWin(false, label);
        }
    }

    // 当不显示视频时,调用此函数
    void resetWindow() {
        // Clearing the rect first makes applyDecoderWindow take its unset branch on TV.
        this.layoutRect = null;

        if (MHConstants.isTv()) {
            applyDecoderWindow();
            if (decoderView instanceof MHTVSurfaceView) {
                ((MHTVSurfaceView)decoderView).unregisterOnLayoutListener(layoutListener);
            }
        } else {
            hideWindow();
        }
    }

    private int getDecoderLevel() {
        // Decoding mode is 3 on M1; otherwise the VIDEO_LEVEL preference, read with argument 1,
        // maps 5 to 6 and every other value to 5.
        if (MHAppRuntimeInfo.isM1()) {
            return 3;
        } else {
            int level = MHLinphonePreference.getInstance().VIDEO_LEVEL.get(1);
            return level == 5 ? 6 : 5;
        }
    }

    private Rect computeViewRect() {
        // Precondition: decoderView is set and, unless it supplies a preferred rect, is a View.
        // Example: a view at screen position (100, 50) sized 640x360 gives Rect(100, 50, 740,
        // 410).
        if (this.decoderView instanceof MHTVSurfaceView) {
            Rect tvRect = ((MHTVSurfaceView)this.decoderView).getPreferWindowRect();
            if (tvRect != null) return tvRect;
        }
        int location[] = new int[2];

        View view = (View) this.decoderView;
        view.getLocationOnScreen(location);

        int screenWidth = view.getWidth();
        int screenHeight = view.getHeight();

        int left = location[0];
        int top = location[1];
        int right = location[0] + screenWidth;
        int bottom = location[1] + screenHeight;

        return new Rect(left, top, right, bottom);
    }

    @Override
    public void setStatus(Status status) { //所有对status的访问都应该通过此方法
        // Setting the same status again is ignored, so re-entering LOADING does not restart the
        // timeout.
        if (this.status != status) {
            MxLog.debug(this, this.status, status);
            super.setStatus(status);
            if (status == Status.LOADING) {
                // 开始接收视频
                ThreadUtil.postServiceDelayed(MHSDKPreference.getInstance().videoStreamMaxLoadingSecond.get() * 1000, loadTimeoutTask);
            } else {
                // 无论如何都应该把之前的超时任务去除
                ThreadUtil.removeServiceCallbacks(loadTimeoutTask);
            }
        }
    }

    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Guards against a status that changed after posting; only a stream still LOADING
            // becomes LOAD_TIMEOUT.
            if (getStatus() == Status.LOADING) {
                setStatus(Status.LOAD_TIMEOUT);
            }
        }
    };

    // region Pc相关
    void showWindow() {
        MxLog.debug(this);
        // Without a linphone core nothing is attached and the status stays unchanged; the status
        // moves to LOADING only for an MHAppSurfaceView.
        if (LinphoneManager.getLc() == null) {
            return;
        }
        if (this.decoderView instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) this.decoderView).attachRemote(surfaceHolder, this.label, this.memberId);
            if (getStatus() != Status.RUNNING) {
                setStatus(Status.LOADING);
            }
        }
    }

    void hideWindow() {
        MxLog.debug(this);
        if (this.decoderView instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) this.decoderView).detach(surfaceHolder, false);
        }

        // The status is reset before the core check, so it reaches NOT_SELECTED even without a
        // core; with a core, the remote window for this label is cleared.
        setStatus(Status.NOT_SELECTED);
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc == null) {
            return;
        }
        lc.setRemoteWindowId(label, null, 0L);
    }

    MHAppSurfaceView.Holder surfaceHolder = new MHAppSurfaceView.Holder() {
        @Override
        public void onHolderChanged(MHAppSurfaceView view, MHAppSurfaceView.Holder newHolder) {
            MxLog.debug(VideoStream.this, newHolder);
            // Reacts only for the view this stream uses: when that view passes to another holder,
            // the stream drops it, and setDecoderView then resets the window.
            if (view == VideoStream.this.decoderView) {
                if (newHolder != this) {
                    VideoStream.this.setDecoderView(null);
                }
            }
        }
    };
}
