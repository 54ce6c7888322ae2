package cn.com.dormetra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvilix.mhsdk.util.MxLog;

import java.util.LinkedHashMap;

/**
 * A main-thread Handler that owns one screen's progress dialog. Every method may be called from
 * any thread: it posts a message, and the dialog and toasts change on the main thread.
 * <p>
 * Each message reaches the screen's IExtraHandler: preHandle before this class acts on it,
 * postHandle after. Codes 10001 (show), 10003 (clear) and 10004 (toast of msg.obj, a String or a
 * string resource id) are handled here; any other code, such as the login screen's 10002 or the
 * call results 20190101-20190108, is left to the screen.
 */
public class ProgressHandler extends Handler {

    public interface IExtraHandler {
        void preHandle(Message msg);

        void postHandle(Message msg);
    }

    private static final int MSG_SHOW_PROGRESS = 10001;
    private static final int MSG_CLEAR_PROGRESS = 10003;
    private static final int MSG_TOAST = 10004;

    private final Activity activity;
    @Nullable
    private final IExtraHandler extraHandler;
    private ProgressDialog dialog;
    /**
     * Set once by release and never cleared. showDialog checks it, so messages sent later don't
     * reopen the dialog.
     */
    private boolean released = false;
    /**
     * Keyed progress: the dialog stays up while any key is held, showing the latest key's text.
     * Only touched on the main thread.
     */
    private final LinkedHashMap<String, String> progressKeys = new LinkedHashMap<>();

    public ProgressHandler(Activity activity, @Nullable IExtraHandler extraHandler) {
        // The main looper makes handleMessage and every posted Runnable run on the main thread,
        // whichever thread creates the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.extraHandler = extraHandler;
    }

    /**
     * Shows the progress dialog with the default text.
     */
    public void showProgress() {
        showProgressMessage(null);
    }

    public void showProgressMessage(@Nullable String message) {
        sendObject(MSG_SHOW_PROGRESS, message);
    }

    public void showProgressResource(int resId) {
        sendObject(MSG_SHOW_PROGRESS, Integer.valueOf(resId));
    }

    public void clearProgress() {
        sendObject(MSG_CLEAR_PROGRESS, null);
    }

    /**
     * Closes the dialog, then toasts the message; an empty message closes it silently.
     */
    public void clearProgressWithMessage(@Nullable String message) {
        sendObject(MSG_CLEAR_PROGRESS, message);
    }

    public void clearProgressResource(int resId) {
        sendObject(MSG_CLEAR_PROGRESS, Integer.valueOf(resId));
    }

    /**
     * Starts a keyed progress: the dialog stays while any key started here is not yet hidden.
     */
    public void showProgress(final String tag, @Nullable final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                // Putting a key that is already held replaces its text but keeps its place, so it
                // does not become the latest.
                progressKeys.put(tag, message);
                showDialog(message);
            }
        });
    }

    /**
     * Ends a keyed progress and toasts the message when it is not empty. The dialog closes when
     * the last key ends, or falls back to the text of the latest key still held.
     */
    public void hideProgress(final String tag, @Nullable final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                // A key that isn't held, because it was hidden twice or dropped by a clear, is
                // only logged; the dialog is still brought up to date.
                if (progressKeys.remove(tag) == null) {
                    MxLog.warn("no progress key", tag);
                }
                if (progressKeys.isEmpty()) {
                    dismissDialog();
                } else {
                    String latest = null;
                    // The LinkedHashMap iterates in insertion order, so the last value is the
                    // latest key's text. After showProgress("a"), showProgress("b") and
                    // hideProgress("b"), the dialog shows a's text.
                    for (String text : progressKeys.values()) {
                        latest = text;
                    }
                    showDialog(latest);
                }
                toast(message);
            }
        });
    }

    /**
     * Sends what with obj to this handler, and so to the screen's IExtraHandler.
     */
    public void sendObject(int what, @Nullable Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    /**
     * Drops every pending message and closes the dialog; after this no dialog is shown again.
     * Called on the main thread, from the screen's onDestroy.
     */
    public void release() {
        // Drops both pending messages and posted Runnables. Messages sent after this still reach
        // the IExtraHandler and still toast; only the dialog stays closed.
        removeCallbacksAndMessages(null);
        released = true;
        progressKeys.clear();
        dismissDialog();
    }

    @Override
    public void handleMessage(Message msg) {
        // preHandle and postHandle see every code, including the ones this class ignores.
        if (extraHandler != null) {
            extraHandler.preHandle(msg);
        }
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                showDialog(text(msg.obj));
                break;
            case MSG_CLEAR_PROGRESS:
                // A plain clear also ends every keyed progress, so a later hideProgress for those
                // keys only logs.
                progressKeys.clear();
                dismissDialog();
                toast(text(msg.obj));
                break;
            case MSG_TOAST:
                toast(text(msg.obj));
                break;
            default:
                break;
        }
        if (extraHandler != null) {
            extraHandler.postHandle(msg);
        }
    }

    @Nullable
    private String text(@Nullable Object obj) {
        if (obj instanceof Integer) {
            // An Integer is always taken as a string resource id, so a number meant as text has to
            // be sent as a String.
            return activity.getString((Integer) obj);
        }
        return obj == null ? null : obj.toString();
    }

    private void toast(@Nullable String message) {
        if (!TextUtils.isEmpty(message)) {
            WidgetUtil.showToast(message);
        }
    }

    private void showDialog(@Nullable String message) {
        // Showing a dialog on a finishing or missing activity can throw, so the dialog is skipped
        // then.
        if (released || activity == null || activity.isFinishing()) {
            return;
        }
        String text = TextUtils.isEmpty(message) ? activity.getString(cn.com.dormetra.phonecall.R.string.progress_default_message) : message;
        // Built once and reused. Users can't cancel it, so only a clear, the last hide or release
        // closes it.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
        }
        dialog.setMessage(text);
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                // The window may already be gone while the activity finishes.
                MxLog.warn("progress dialog not shown", e.getMessage());
            }
        }
    }

    private void dismissDialog() {
        // A dialog that isn't showing is not dismissed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                MxLog.warn("progress dialog not dismissed", e.getMessage());
            }
        }
    }
}
