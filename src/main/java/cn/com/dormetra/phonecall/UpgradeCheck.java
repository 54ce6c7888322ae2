/*
 * Runs one upgrade check at a time. check sets the shared volatile checking flag, then on a new
 * thread fetches the server's update info and the installed version name and compares them with
 * isNewer. It then moves to the main thread to clear the flag and show either the dialog or, for a
 * manual check, a toast. A successful reply (ret 0) also sets or clears
 * PhoneCallApplication.newVersion, while a failed or missing reply leaves it untouched. The
 * dialog's button goes through openDownload, which hands the apk address to any activity that can
 * view it.
 */
package cn.com.dormetra.phonecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.Connect2Server;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Asks the upgrade server whether a newer version of the app is out. A newer version is kept in
 * PhoneCallApplication.newVersion (the "me" page shows a badge for it) and offered in a dialog
 * whose button opens the apk's address; a forced upgrade can't be put off. Only a check the user
 * asked for (manual) says when there is nothing newer or the server can't be reached.
 * One check runs at a time.
 */
public class UpgradeCheck {
    /**
     * Set on the calling thread when a check starts and cleared only inside the runnable posted to
     * the main thread, so it stays true from the start of the fetch until its result has been
     * handled; volatile so the main-thread reset is seen by later callers.
     */
    private static volatile boolean checking = false;

    /**
     * True from the moment a check starts until its result has been handled on the main thread.
     */
    public static boolean isChecking() {
        return checking;
    }

    public static void check(final Activity activity, final boolean manual) {
        // A null activity or a check still running returns at once, so a second tap during a check
        // does nothing, not even the manual toast.
        if (activity == null || checking) {
            return;
        }
        checking = true;
        // The worker thread and the toast use the application context; the activity itself is kept
        // only for the dialog.
        final Context context = activity.getApplicationContext();
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                final UpdateInfoFromServer info = new Connect2Server(context).fetchUpdateInfo();
                String current = new APKUtil(context).getVersionName();
                // newer needs a reply, ret 0 and a higher offered version; e.g. offered "3.10.0"
                // against installed "3.9.2" gives true.
                final boolean newer = info != null && info.ret == 0 && isNewer(info.version, current);
                MxLog.info("upgrade", current, info == null ? null : info.version, newer);
                // Only a successful reply touches the shared newVersion: null clears a badge left
                // from an earlier check, while a failed fetch keeps whatever was known before.
                if (info != null && info.ret == 0) {
                    PhoneCallApplication.newVersion = newer ? info.version : null;
                }
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread after the worker is done, so a new check may
                        // start from here on.
                        checking = false;
                        if (newer) {
                            showUpgradeDialog(activity, info);
                        } else if (manual) {
                            // No reply or a non-zero ret shows the failure text; a good reply with
                            // nothing newer shows the up-to-date text. An automatic check stays
                            // silent in both cases.
                            WidgetUtil.showToast(context.getString(info == null || info.ret != 0
                                    ? R.string.upgrade_check_failed : R.string.upgrade_latest));
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares dotted versions number by number ("3.10.0" is newer than "3.9.2"); a part that
     * isn't a number counts as 0, a missing part as 0.
     */
    static boolean isNewer(@Nullable String offered, @Nullable String current) {
        // An empty or null offered version is never newer; a null current counts as no parts, so
        // any offered part above 0 wins.
        if (TextUtils.isEmpty(offered)) {
            return false;
        }
        String[] a = offered.trim().split("\\.");
        String[] b = current == null ? new String[0] : current.trim().split("\\.");
        // Walks to the longer part count, padding the shorter side with 0, so "3.1" against
        // "3.1.0" compares equal and gives false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                // The first differing part decides; e.g. "3.10.0" vs "3.9.2": 3 equals 3, then 10
                // > 9, so true.
                return x > y;
            }
        }
        // Every part equal: the same version, so not newer.
        return false;
    }

    private static long number(String part) {
        try {
            // Every non-digit is stripped first, so "2-beta" reads as 2, and "rc" becomes an empty
            // string that parseLong rejects, which the catch turns into 0; a digit run too long
            // for a long also ends up as 0.
            return Long.parseLong(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs on the main thread; a finishing activity gets no dialog, so no window is shown on a
     * screen that is going away.
     */
    private static void showUpgradeDialog(final Activity activity, final UpdateInfoFromServer info) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_title, info.version))
                .setMessage(TextUtils.isEmpty(info.description) ? "" : info.description)
                .setCancelable(!info.force)
                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownload(activity, info.url);
                    }
                });
        // Only an upgrade that isn't forced gets a later button.
        if (!info.force) {
            builder.setNegativeButton(R.string.upgrade_later, null);
        }
        AlertDialog dialog = builder.show();
        // AlertDialog dismisses itself after a builder button's listener runs; replacing the shown
        // button's View listener keeps a forced dialog open after the tap, so the user can't get
        // past it by opening the download.
        if (info.force) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDownload(activity, info.url);
                }
            });
        }
    }

    private static void openDownload(Activity activity, String url) {
        // An empty address shows the check-failed text instead of starting an intent with no data.
        if (TextUtils.isEmpty(url)) {
            WidgetUtil.showToast(activity.getString(R.string.upgrade_check_failed));
            return;
        }
        // When no app can view the address, it is only logged; the user sees nothing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            MxLog.error(null, e, url);
        }
    }
}
