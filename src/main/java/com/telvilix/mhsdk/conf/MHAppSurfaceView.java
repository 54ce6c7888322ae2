/*
 * Hosts one video target that switches between a local preview SurfaceView and a remote
 * GL2JNIView, both wrapped by one AndroidVideoWindowImpl. attachPreview and attachRemote record
 * the owning Holder, show one child and hide the other, and store a decoder Runnable that binds
 * the chosen surface to LinphoneCore; the Runnable runs at once and again whenever the video
 * window reports a ready surface. detach clears the owner, the decoder and both children, and
 * moves LinphoneCore's preview window back to the service default if it still points here. While
 * previewing, onLayout sizes the preview to a 4:3 or 3:4 box as tall as this view.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.display.GL2JNIView;

public class MHAppSurfaceView extends FrameLayout implements MHStreamDescription.DecoderView {
    private GL2JNIView gl2jniView;
    private SurfaceView surfaceView;
    private AndroidVideoWindowImpl videoWindowImpl;
    /**
     * Current owner of this view; whenever it is replaced, the previous owner is told through
     * onHolderChanged.
     */
    private Holder holder;

    public MHAppSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        if (isInEditMode()) {
            return;
        }
    }

    @Override
    public String toString() {
        // Identity tag from the hash code in hex, for example SV@1b6d3586.
        return "SV@" + Integer.toHexString(hashCode());
    }

    void initViews(Context context) {
        gl2jniView = new GL2JNIView(context);
        surfaceView = new SurfaceView(context);
        // Field initializers run before the constructor body, so videoWindowListener and
        // zOrderMediaOverlay are already set when the constructor calls this.
        videoWindowImpl = new AndroidVideoWindowImpl(gl2jniView, surfaceView, videoWindowListener);
        MxLog.debug(this, "gl2jniView@" + Integer.toHexString(gl2jniView.hashCode()), "surfaceView@" + Integer.toHexString(surfaceView.hashCode()), "videoWindowImpl@" + Integer.toHexString(videoWindowImpl.hashCode()));

        // Both children start hidden; attachPreview or attachRemote shows the one in use.
        gl2jniView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);

        LayoutParams lp;

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // The preview surface is added first, so the GL view sits above it in child order; both
        // fill this view, centered.
        addView(surfaceView, lp);
        addView(gl2jniView, lp1);

        gl2jniView.setZOrderMediaOverlay(zOrderMediaOverlay);
        surfaceView.setZOrderMediaOverlay(zOrderMediaOverlay);

        // The black background shows whenever both children are hidden, as after detach.
        setBackgroundColor(Color.BLACK);

    }


    private boolean zOrderMediaOverlay = true;


    /**
     * Reruns the decoder once a surface is ready, so a binding tried before the surface existed is
     * made again; the destroyed callbacks do nothing.
     */
    AndroidVideoWindowImpl.VideoWindowListener videoWindowListener = new AndroidVideoWindowImpl.VideoWindowListener() {
        public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
            if (decodeRunnable != null) decodeRunnable.run();
            else MxLog.debug("decodeRunnable is null");
        }

        public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
        }

        public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
            if (decodeRunnable != null) decodeRunnable.run();
            else MxLog.debug("decodeRunnable is null");
        }

        public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
        }
    };


    /**
     * Binding step for the current mode; null after detach, so a later ready surface only logs.
     */
    private Runnable decodeRunnable = null;

    /**
     * Runs the decoder immediately and keeps it so the listener can run it again when a surface
     * becomes ready.
     */
    public void setDecoder(Runnable decoder) {
        MxLog.debug(this, decoder);
        this.decodeRunnable = decoder;
        if (decoder != null) {
            decoder.run();
        }
    }

    void attachPreview(Holder newHolder) {
        MxLog.debug(this, newHolder, this.surfaceView);

        // The old owner is notified only when the owner actually changes; re-attaching with the
        // same holder sends no callback.
        if (this.holder != newHolder) {
            Holder oldHolder = this.holder;
            this.holder = newHolder;
            if (oldHolder != null) {
                oldHolder.onHolderChanged(this, newHolder);
            }
        }

        // isPreview is tri-state: TRUE for preview, FALSE for remote, null after detach; onLayout
        // resizes only for TRUE.
        isPreview = true;

        setDecoder(new Runnable() {
            @Override
            public void run() {
                LinphoneCore linphoneCore = LinphoneManager.getLc();
                // With no LinphoneCore yet, the binding is skipped now and retried when the
                // listener reruns the decoder.
                if (linphoneCore != null)
                    linphoneCore.setPreviewWindow(surfaceView);
            }
        });
        this.gl2jniView.setVisibility(View.GONE);
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    void attachRemote(Holder newHolder, final int windowId, final int slot) {
        MxLog.debug(this, newHolder, windowId, slot);

        if (this.holder != newHolder) {
            Holder oldHolder = this.holder;
            this.holder = newHolder;
            if (oldHolder != null) {
                oldHolder.onHolderChanged(this, newHolder);
            }
        }

        isPreview = false;
        setDecoder(new Runnable() {
            @Override
            public void run() {
                LinphoneCore linphoneCore = LinphoneManager.getLc();
                if (linphoneCore != null)
                    linphoneCore.setRemoteWindowId(windowId, videoWindowImpl, slot);
            }
        });


        this.gl2jniView.setVisibility(View.VISIBLE);
        this.surfaceView.setVisibility(View.GONE);
    }

    void detach(Holder oldHolder, boolean searchTarget) {

        MxLog.debug(this, oldHolder, searchTarget);

        // Preview-window fallback is done only when the caller is the current owner.
        searchTarget = searchTarget & (oldHolder == this.holder);

        // A caller that is not the owner cannot detach a view another holder owns, but with no
        // owner at all detach still goes ahead.
        if (oldHolder != this.holder) {
            if (this.holder != null) {
                MxLog.debug("invalid holder");
                return;
            }
        }

        if (this.holder != null) {
            Holder holder = this.holder;
            this.holder = null;
            holder.onHolderChanged(this, null);   /** this may be synchronous. **/
            // onHolderChanged may attach this view again before returning; if an owner is set now,
            // stop so that new attach is not undone.
            if (this.holder != null) {
                return;
            }
        }

        isPreview = null;
        setDecoder(null);

        gl2jniView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);

        if (searchTarget) {
            LinphoneCore lc = LinphoneManager.getLc();
            // If LinphoneCore still previews into this view's hidden surface, preview moves to the
            // service's default window.
            if (lc != null && lc.getPreviewWindow() == surfaceView) {

                lc.setPreviewWindow(ConfService.getInstance().getDefaultPreviewWindow());
            }
        }
    }


    /**
     * Implemented by whatever owns the view; newHolder is null when the view is detached.
     */
    interface Holder {
        void onHolderChanged(MHAppSurfaceView mhAppSurfaceView, Holder newHolder);
    }


    /**
     * Applies to both children so they keep the same stacking whichever is visible.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        zOrderMediaOverlay = isMediaOverlay;

        gl2jniView.setZOrderMediaOverlay(zOrderMediaOverlay);
        surfaceView.setZOrderMediaOverlay(zOrderMediaOverlay);
    }


    private Boolean isPreview = null;


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isInEditMode()) {
            return;
        }

        // Reference comparison works because isPreview is only set from autoboxed literals, and
        // autoboxing true gives the cached Boolean.TRUE.
        if (Boolean.TRUE == isPreview) {
            int orientation = getResources().getConfiguration().orientation;

            boolean horizontal = (orientation == Configuration.ORIENTATION_LANDSCAPE);
            // On devices for which isDsjDevice is true the orientation test is inverted.
            if (MHAppRuntimeInfo.isDsjDevice()) {
                horizontal = !horizontal;
            }

            ViewGroup.LayoutParams p = surfaceView.getLayoutParams();

            int width = p.width;
            int height = p.height;

            int vWidth = getWidth();
            int vHeight = getHeight();
            // Example: height 720 gives width 960 in landscape (720*4/3) and 540 in portrait
            // (720*3/4).
            if (horizontal) {
                p.width = vHeight * 4 / 3;
            } else {
                p.width = vHeight * 3 / 4;
            }
            p.height = vHeight;
            // setLayoutParams requests a new layout, so returning when the size is unchanged keeps
            // onLayout from looping.
            if (p.width == width && p.height == height) {
                return;
            }

            MxLog.verbose2("%s size:(%d, %d), preview size:(%d, %d)", MHAppSurfaceView.this, vWidth, vHeight, p.width, p.height);
            surfaceView.setLayoutParams(p);
        }
    }


}
