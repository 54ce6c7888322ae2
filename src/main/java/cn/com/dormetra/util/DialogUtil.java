/*
 * Builds and shows the app's dialogs, either as platform AlertDialogs or as the app's MxDialog.
 * Most come in pairs: an ...Async method posts to the main thread through ThreadUtil.postMain and
 * returns nothing, and a synchronous method that must run on the main thread builds the dialog,
 * adds an OnShowListener where focus matters, calls show() and returns the dialog. Exceptions from
 * show() are printed and swallowed, so the caller gets the dialog object back even when it never
 * appeared. Focus is requested in OnShowListener, after the dialog is shown.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.telvilix.mhsdk.util.ThreadUtil;

public class DialogUtil {

    /**
     * Return true to close the dialog; false keeps it open, so the listener can reject the text
     * and let the user edit it.
     */
    public interface InputDialogOKClickListener {
        boolean onInput(AlertDialog dialog, EditText editText, String text);
    }


    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个带输入框的对话框, 并且立刻返回. 该方法可以在主线程中使用
     */
    public static void showInputDialogAsync(final Activity activity, final String title, final String msg,
                                       final String defaultInput, final InputDialogOKClickListener listener) {
        // Because this only posts, the AlertDialog is never handed back; call showInputDialog on
        // the main thread to get it.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showInputDialog(activity, title, msg, defaultInput, listener);
            }
        });
    }

    // You should run this method only on the main thread.
    public static AlertDialog showInputDialog(final Activity activity, String title,
                          String msg, String defaultInput, final InputDialogOKClickListener listener) {

        // The EditText is the dialog's whole custom view and starts filled with defaultInput.
        final EditText editText = new EditText(activity);
        editText.setText(defaultInput);
        // Both buttons start with null listeners: the negative one simply closes the dialog, and
        // the positive one is rewired after show().
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title).setMessage(msg).setView(editText).setCancelable(true)
                .setNegativeButton("取消", null)
                .setPositiveButton("好的", null).create();

        // The keyboard opens as the dialog appears and is hidden on every dismissal, whether by a
        // button or by cancelling.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WidgetUtil.showSoftInput2(activity, editText);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WidgetUtil.hideSoftInputFromFocus(activity);
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This must come after show(), since AlertDialog only hands out its button views once
        // shown. Replacing the click listener drops the automatic dismissal, so the dialog closes
        // only when there is no listener or onInput returns true. The text is trimmed first: "
        // abc " arrives as "abc", and input of spaces only arrives as "".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();

                if(listener == null || listener.onInput(dialog, editText, text)) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个消息对话框, 并且立刻返回. 该方法可以在主线程中使用
     */
    public static void showMessageDialogAsync(final Context context, final String title,
                          final String htmlMessage, final DialogInterface.OnClickListener listener) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(context, title, htmlMessage, listener);
            }
        });
    }


    /**
     * You should run this method only on the main thread.
     * @see #showMessageDialogAsync(Context, String, String, OnClickListener)
     */
    public static AlertDialog showMessageDialog(Context context, String title,
                          String htmlMessage, DialogInterface.OnClickListener listener) {
        // htmlMessage is placed inside a red font tag and parsed as HTML, so any markup in it is
        // rendered, and a literal < must already be escaped by the caller.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml("<font color=\"red\">" + htmlMessage + "</font>"))
                .setPositiveButton("好的", listener).create();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }


    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个包含“取消”“好的”按钮的对话框, 并且立刻返回. 该方法可以在主线程中使用
     */
    public static void showConfirmDialogAsync(final Context context, final String title,
                          final String message, final DialogInterface.OnClickListener negativeListener,
                          final DialogInterface.OnClickListener positiveListener) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(context, title, message, negativeListener, positiveListener);
            }
        });
    }


    /**
     * You should run this method only on the main thread.
     * @see #showConfirmDialogAsync(Context, String, String, OnClickListener, OnClickListener)
     */
    public static AlertDialog showConfirmDialog(Context context, String title,
                            String message, DialogInterface.OnClickListener negativeListener,
                            DialogInterface.OnClickListener positiveListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", negativeListener)
                .setPositiveButton("好的", positiveListener).create();

        // The negative button takes focus as the dialog appears, so it is the default for key
        // navigation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个自定义的对话框, 标题显示在消息内容之前
     */
    public static void showButtonsDialogAsync(final Context context, final String title,
                      final String message,
                      final String negativeText, final DialogInterface.OnClickListener negativeListener,
                      final String positiveText, final DialogInterface.OnClickListener positiveListener) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // Passes null for focusButton, so the dialog keeps the platform's default focus.
                showAlertButtonsDialog(context, title, message, negativeText,
                        negativeListener,
                        positiveText, positiveListener, null);
            }
        });
    }


    /**
     * You should run this method only on the main thread.
     * @see #showButtonsDialogAsync(Context, String, String, String, OnClickListener, String, OnClickListener)
     */
    public static AlertDialog showAlertButtonsDialog(Context context, String title,
                            String message,
                            String negativeText, DialogInterface.OnClickListener negativeListener,
                            String positiveText, DialogInterface.OnClickListener positiveListener,
                            final Integer focusButton) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener).create();

        // focusButton is a DialogInterface button id such as BUTTON_POSITIVE (-1), BUTTON_NEGATIVE
        // (-2) or BUTTON_NEUTRAL (-3), handed straight to getButton; null skips the listener
        // altogether.
        if(focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }


    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个消息对话框, 并且立刻返回. 该方法可以在主线程中使用
     */
    public static void showMxMessageDialogAsync(final Context context, final String title, final String message, final DialogInterface.OnClickListener listener) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showMxMessageDialog(context, title, message, listener);
            }
        });
    }

    /**
     * You should run this method only on the main thread.
     * @see #showMxMessageDialogAsync(Context, String, String, OnClickListener)
     */
    public static MxDialog showMxMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("好的", listener).create();
        // setCancelable(false) stops the back key from closing it, leaving the positive button as
        // the way out.
        dialog.setCancelable(false);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }


    /**
     * Returns void, dropping the dialog that showMxDialogWithFocus gives back; like the method it
     * calls, it must run on the main thread.
     */
    public static void showMxDialogFocusPositive(Context context, String title, String message, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        showMxDialogWithFocus(context, title, message, negativeListener, positiveListener, true);
    }


    public static void showMxDialogFocusNegative(Context context, String title, String message, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        showMxDialogWithFocus(context, title, message, negativeListener, positiveListener, false);
    }

    /**
     * Labels are fixed to 取消 and 好的; focusPositive only selects which of the two buttons gets
     * focus on show.
     */
    public static MxDialog showMxDialogWithFocus(Context context, String title, String message, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener, final boolean focusPositive) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", negativeListener)
                .setPositiveButton("好的", positiveListener).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(focusPositive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).requestFocus();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    /**
     * Check-box variant: the negative and positive buttons take MxDialog.onClickListenerWithCheck
     * listeners instead of plain click listeners, and checkText labels the check box.
     */
    static MxDialog showMxCheckDialog(Context context, String title, String message, String checkText, String negativeText, MxDialog.onClickListenerWithCheck negativeListener, String positiveText, MxDialog.onClickListenerWithCheck positiveListener, final Integer focusButton) {

        final MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title).setMessage(message)
                .setCheckText(checkText)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener).create();

        if (focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }


    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个自定义的对话框, 标题显示在消息内容之前
     */
    public static void showMxButtonsDialogAsync(final Context context, final String title,
                                                final String message,
                                                final String negativeText, final DialogInterface.OnClickListener negativeListener,
                                                final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                                final Integer focusButton) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // The Runnable captures the final arguments, so the dialog is built from them only
                // when the main thread gets to it.
                showMxButtonsDialog(context, title, message, negativeText, negativeListener, positiveText, positiveListener,focusButton);
            }
        });
    }

    /**
     * Same as showMxButtonsDialogAsync except that the posted call goes to showMxCenteredDialog.
     */
    public static void showMxCenteredDialogAsync(final Context context, final String title,
                                                 final String message,
                                                 final String negativeText, final DialogInterface.OnClickListener negativeListener,
                                                 final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                                 final Integer focusButton) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showMxCenteredDialog(context, title, message, negativeText,
                        negativeListener, positiveText, positiveListener, focusButton);
            }
        });
    }



    /**
     * You should run this method only on the main thread.
     * @see #showMxButtonsDialogAsync(Context, String, String, String, OnClickListener, String, OnClickListener, Integer)
     */
    static MxDialog showMxButtonsDialog(Context context, String title,
                                        String message,
                                        String negativeText, DialogInterface.OnClickListener negativeListener,
                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                        final Integer focusButton) {
        // Builder calls are the same as in showMxCenteredDialog except for the cancelable flag,
        // which this one leaves to MxDialog's default.
        final MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener).create();

        if(focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Differs from showMxButtonsDialog only by setCancelable(true) on the builder.
     */
    static MxDialog showMxCenteredDialog(Context context, String title,
                                         String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setCancelable(true)
                .setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener).create();

        if(focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * This method will run on the worker thread without blocking current thread,
     * and will show dialog on the main thread. It is safe to call this method
     * from the main thread.
     *
     * 在工作线程中显示一个自定义的对话框, 标题显示在消息内容之前
     */
    public static void showMxThreeButtonsDialogAsync(final Context context, final String title,
                       final String message,
                       final String negativeText, final DialogInterface.OnClickListener negativeListener,
                       final String positiveText, final DialogInterface.OnClickListener positiveListener,
                       final String neutralText, final DialogInterface.OnClickListener neutralListener,final Integer focusButton) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // Forwards the neutral text and listener as well, so the synchronous call builds
                // all three buttons.
                showMxThreeButtonsDialog(context, title, message, negativeText, negativeListener,
                        positiveText, positiveListener, neutralText, neutralListener, focusButton);
            }
        });
    }

    /**
     * Adds a check text, its initial checked state and a neutral button; the negative and positive
     * buttons take check-aware listeners while the neutral one takes a plain listener.
     */
    static  MxDialog showMxExtendedDialog(Context context, String checkText,
                                          boolean checkChecked,
                                          String title,
                                             String message,
                                             String negativeText, MxDialog.onClickListenerWithCheck negativeListener,
                                             String positiveText, MxDialog.onClickListenerWithCheck positiveListener,
                                             String neutralText, DialogInterface.OnClickListener neutralListener,
                                             final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title)
                .setCheckText(checkText)
                .setCheckChecked(checkChecked)
                .setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .setNeutralButton(neutralText, neutralListener).create();

        if(focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    public static  MxDialog showMxThreeButtonsDialog(Context context, String title,
                                                 String message,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String neutralText, DialogInterface.OnClickListener neutralListener,
                                                final Integer focusButton) {
        // Three buttons with plain listeners and no check box; otherwise built like
        // showMxButtonsDialog.
        final MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .setNeutralButton(neutralText,neutralListener).create();


        if(focusButton != null)
        {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }
    /**
     * Called by CancelableDialogTask.run; it differs from showMxButtonsDialog only by
     * setMatchParent(true) on the builder and sets no cancelable flag of its own.
     */
    public static MxDialog showMxCancelableDialog(Context context, String title,
                                        String message,
                                        String negativeText, DialogInterface.OnClickListener negativeListener,
                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                        final Integer focusButton) {
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMatchParent(true)
                .setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener).create();

        if(focusButton != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(focusButton).requestFocus();
                }
            });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dialog;
    }
    public static MxDialog showMxSingleButtonDialog(Context context, String title,String message,String positiveText, DialogInterface.OnClickListener positiveListener) {

        // A single positive button with setMatchParent(true) and no focus handling; it must run on
        // the main thread.
        final MxDialog dialog = new MxDialog.Builder(context)
                .setMatchParent(true)
                .setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener).create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    /**
     * Not synchronous: it forwards to showMxEditDialogAsync with focusEdit true, so the dialog is
     * posted to the main thread and this call returns before it appears.
     */
    public static void showMxEditDialog(final Context context, final String title,
                                        final String message,
                                        final int inputType,
                                        final String hint,
                                        final DialogInterface.OnClickListener negativeListener,
                                        final MxDialog.OnEditDialogListener positiveListener) {
        showMxEditDialogAsync(context, title, message, inputType, hint, negativeListener, positiveListener, true);
    }

    public static void showMxEditDialogAsync(final Context context, final String title,
                                        final String message,
                                        final int inputType,
                                        final String hint,
                                        final DialogInterface.OnClickListener negativeListener,
                                        final MxDialog.OnEditDialogListener positiveListener, final boolean focusEdit) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showMxEditDialogImpl(context, title, message, inputType,
                        hint, negativeListener, positiveListener, focusEdit);
            }
        });
    }


    /**
     * Must run on the main thread; setEditText configures the input field with inputType and hint,
     * and setPositiveEdit gives the positive button an OnEditDialogListener in place of a plain
     * click listener.
     */
    public static MxDialog showMxEditDialogImpl(Context context, final String title,
                                                 final String message,
                                                 final int inputType,
                                                 final String hint,
                                                 final DialogInterface.OnClickListener negativeListener,
                                                 final MxDialog.OnEditDialogListener positiveListener, final boolean focusEdit) {


        final MxDialog dialog = new MxDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setEditText(inputType, hint)
                .setNegativeButton("取消", negativeListener)
                .setPositiveEdit("好的", positiveListener).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // With focusEdit the field becomes focusable in touch mode and takes focus;
                // otherwise the negative button takes focus and the field is only marked
                // focusable. Both branches skip the field when getEditText() returns null.
                if(focusEdit) {
                    View et = dialog.getEditText();
                    if ( et != null ){
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                    }
                } else {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                    View et = dialog.getEditText();
                    if ( et != null ){
                        et.setFocusable(true);
                    }
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

}
