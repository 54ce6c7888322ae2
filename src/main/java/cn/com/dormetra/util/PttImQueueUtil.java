package cn.com.dormetra.util;

import android.content.Intent;
import android.media.MediaPlayer;

import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * PTT on body-worn recorders: voice messages received in the PTT group are queued and played one
 * after another, each marked as heard; and a PTT recording under way can be ended from outside
 * the PTT screen.
 */
public class PttImQueueUtil {
    /**
     * The broadcast the device sends when its PTT (volume-up) key is released: the PTT screen
     * then ends its recording and sends it.
     */
    private static final String ACTION_PTT_KEY_UP = "zzx_action_up_keycode_volume_up";
    /**
     * The longest a message may play; the player is given up after it.
     */
    private static final long MAX_PLAY_MS = 70 * 1000L;

    private static final BlockingQueue<MHIChatLog> queue = new LinkedBlockingQueue<>();
    private static Thread player;

    /**
     * The queue of voice messages waiting to be played; what is offered to it is played in turn,
     * on a thread started with the first call.
     */
    public static synchronized BlockingQueue<MHIChatLog> getQueue() {
        // Synchronized so that at most one player thread is started; later calls return the same
        // queue.
        if (player == null) {
            player = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take blocks until a message arrives. Each message plays to its end
                            // before the next one starts, so messages never overlap.
                            play(queue.take());
                        } catch (InterruptedException e) {
                            MxLog.warn("ptt player stopped");
                            return;
                        }
                    }
                }
            }, "PttImQueue");
            // A daemon thread does not keep the VM alive.
            player.setDaemon(true);
            player.start();
        }
        return queue;
    }

    /**
     * Ends a PTT recording under way (it is sent as it is), as releasing the PTT key does.
     */
    public static void stopPtt() {
        MxLog.info("stop ptt");
        // Any receiver of this action gets it; the PTT screen ends and sends its recording.
        SundryUtil.getContext().sendBroadcast(new Intent(ACTION_PTT_KEY_UP));
    }

    private static void play(MHIChatLog chatLog) throws InterruptedException {
        // Anything other than a voice message is skipped without being marked as heard.
        if (!(chatLog.getContent() instanceof ChatContentImAudio)) {
            return;
        }
        String path = ((ChatContentImAudio) chatLog.getContent()).getFilePath();
        final CountDownLatch done = new CountDownLatch(1);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    done.countDown();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    done.countDown();
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called; either listener releases the wait.
                    return true;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Marked as heard once playback starts. A file that fails to load or prepare stays
            // unheard.
            MHChatLogService.getInstance().finishLog(chatLog);
            // Waits for completion, an error, or MAX_PLAY_MS (70 000 ms). The release in finally
            // then cuts a longer message off at 70 s.
            done.await(MAX_PLAY_MS, TimeUnit.MILLISECONDS);
        } catch (java.io.IOException | RuntimeException e) {
            MxLog.error(null, e, "ptt play %s", path);
        } finally {
            mediaPlayer.release();
        }
    }
}
