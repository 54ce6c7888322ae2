/*
 * Holds the arguments for one dialog in package-visible fields, which must be filled in before
 * run() passes them all to DialogUtil.showMxCancelableDialog on whichever thread runs it.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.DialogInterface;

final class CancelableDialogTask implements Runnable {
    Context context;
    String title;
    String message;
    String negativeText;
    DialogInterface.OnClickListener negativeListener;
    String positiveText;
    DialogInterface.OnClickListener positiveListener;
    Integer focusButton;

    @Override
    public void run() {
        DialogUtil.showMxCancelableDialog(context, title, message, negativeText,
                negativeListener, positiveText, positiveListener, focusButton);
    }
}
