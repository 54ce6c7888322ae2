// Stand-in for the Aliyun video player SDK (com.aliyun.player), which no registry serves: a plain
// player that takes its source, reports its states to the listeners and renders nothing.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes players. A player of an http(s) source reads the stream to its end and throws the bytes
 * away: the end of the stream is its completion, a failed or refused connection its error. Other
 * sources (rtmp, rtsp) count as playing from prepare on. A source with no address is an error.
 * Listeners are called on the main thread, as the real player calls them.
 */
public class AliPlayerFactory {
    private static final String TAG = "AliPlayerStandIn";

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }

    private static class StandInPlayer implements AliPlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private OnCompletionListener completionListener;
        private OnErrorListener errorListener;
        private UrlSource source;
        private boolean autoPlay;
        private String state = "idle";
        /** Each prepare opens a new read; a read left behind by reload reports nothing. */
        private int generation;

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
            setState("initialized");
        }

        /**
         * An empty body in this stub, which draws nothing; the SDK fits the video to its view by
         * this mode.
         */
        @Override
        public void setScaleMode(ScaleMode mode) {
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            errorListener = listener;
        }

        /**
         * Nothing is rendered in this stub, while the SDK draws the video frames onto this
         * surface.
         */
        @Override
        public void setSurface(Surface surface) {
        }

        /**
         * Ignored in this stub; the SDK renders the video into the holder's surface.
         */
        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public synchronized void prepare() {
            final int run = ++generation;
            final String uri = source == null ? null : source.getUri();
            if (uri == null || uri.length() == 0) {
                report(run, "error", "no source");
                return;
            }
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                setState(autoPlay ? "started" : "prepared");
                return;
            }
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(run, uri);
                }
            }, "aliplayer-standin");
            reader.setDaemon(true);
            reader.start();
        }

        private void read(int run, String uri) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    report(run, "error", "http " + code);
                    return;
                }
                synchronized (this) {
                    if (run == generation) {
                        setState(autoPlay ? "started" : "prepared");
                    }
                }
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                while (in.read(buffer) >= 0) {
                    if (run != generation) {
                        return;
                    }
                }
                report(run, "completion", null);
            } catch (IOException e) {
                report(run, "error", e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void report(final int run, final String newState, final String why) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (StandInPlayer.this) {
                        if (run != generation) {
                            return;
                        }
                        setState(why == null ? newState : newState + " (" + why + ")");
                    }
                    if ("error".equals(newState)) {
                        if (errorListener != null) {
                            // The ErrorInfo is made with no arguments in this stub, so the reason
                            // only reaches the log; the SDK fills in an error code and message.
                            errorListener.onError(new ErrorInfo());
                        }
                    } else if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                }
            });
        }

        @Override
        public synchronized void start() {
            if ("prepared".equals(state) || "paused".equals(state)) {
                setState("started");
            }
        }

        @Override
        public synchronized void pause() {
            if ("started".equals(state)) {
                setState("paused");
            }
        }

        @Override
        public void reload() {
            prepare();
        }

        /**
         * An empty body in this stub; the SDK redraws the current frame.
         */
        @Override
        public void redraw() {
        }

        @Override
        public synchronized void stop() {
            // A new generation ends the running read and drops its pending reports.
            ++generation;
            setState("stopped");
        }

        @Override
        public void release() {
            stop();
            completionListener = null;
            errorListener = null;
        }

        private void setState(String state) {
            this.state = state;
            Log.i(TAG, state + (source != null ? " " + source.getUri() : ""));
        }
    }
}
