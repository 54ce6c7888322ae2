/*
 * Builds a custom-layout dialog whose theme, layout and every view id come from a static Adapter,
 * so the same Builder logic serves different layouts. Builder collects texts, listeners and flags
 * through chained setters. create() inflates the layout and shows or hides the title, message,
 * edit field, checkbox and three buttons, then stores the buttons and edit field in the dialog for
 * later lookup. A button click calls the matching listener and then dismisses, and listeners
 * extending onClickListenerWithCheck also receive the checkbox state.
 */
package cn.com.dormetra.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

/**
 *
 * 自定义弹窗
 */
public class MxDialog extends Dialog {

    /**
     * Shared by every Builder; it must be assigned before create() is called, because each id
     * getter reads it directly.
     */
    static Adapter adapter;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private EditText editText;

    public MxDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns null for any code other than the three DialogInterface button constants; the fields
     * are filled only by Builder.create().
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
        }
        return null;
    }

    View getEditText() {
        return editText;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Sends the broadcast on each finger lift anywhere in the dialog, then always passes the
        // event on so views still receive their clicks.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent();
            intent.setAction("KEEP_ALIVE_NO_TO_LOCKSCREEN");
            getContext().sendBroadcast(intent);
        }
        return super.dispatchTouchEvent(ev);
    }
    //*************** Builder ***************//

    /** 对话框点击监听器-编辑款 **/
    public interface OnEditDialogListener {
        /**
         * Receives the edit field's text at the moment the positive button is tapped, along with
         * the dialog and the button code.
         */
        void onEditConfirm(String s, DialogInterface dialog, int button);
    }

    /** 对话框点击监听器-正常款（继承用） */
    public abstract static class onClickListenerWithCheck implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            onClickWithCheck(dialog, which, false);
        }

        protected abstract void onClickWithCheck(DialogInterface dialog, int which, boolean check);
    }

    public static class Builder {

        /** 矩形全屏 */
        protected boolean matchParent = false;
        /** 可点击空白处消失 */
        protected boolean cancelable = false;

        /**
         * Each getter passes this builder to the adapter, so an adapter can pick different ids
         * based on fields such as matchParent or checkShown.
         */
        protected int getThemeResId() {return adapter.getThemeResId(this);}
        protected int getLayoutResId() {return adapter.getLayoutResId(this);}
        protected int getTitleViewId() {return adapter.getTitleViewId(this);}
        protected int getMessageViewId() {return adapter.getMessageViewId(this);}
        protected int getEditViewId() {return adapter.getEditViewId(this);}
        protected int getContainerViewId() {return adapter.getContainerViewId(this);}
        protected int getPositiveButtonId() {return adapter.getPositiveButtonId(this);}
        protected int getNeutralButtonId() {return adapter.getNeutralButtonId(this);}
        protected int getNegativeButtonId() {return adapter.getNegativeButtonId(this);}
        protected int getCheckLayoutId() {return adapter.getCheckLayoutId(this);}
        protected int getCheckBoxId() {return adapter.getCheckBoxId(this);}
        protected int getCheckTextId() {return adapter.getCheckTextId(this);}

        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private OnEditDialogListener editListener;
        /**
         * Set by create(): true only when non-empty check text made the checkbox row visible.
         */
        boolean checkShown;
        private boolean hasEdit;
        private int inputType;
        private String hint;
        /**
         * Holds the checkbox from this builder's latest create(); button click handlers read this
         * field at click time.
         */
        private CheckBox checkBox;
        private String checkText;
        private boolean checkChecked;

        public Builder(Context context) {
            this.context = context;
        }

        /** 布局高度 */
        protected ViewGroup.LayoutParams createLayoutParams() {
            // Width is always MATCH_PARENT; only the height depends on matchParent.
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /** 提示信息 */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** 标题 */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * create() ignores an inputType of zero or below and keeps the layout's own input type.
         */
        public Builder setEditText(int inputType, String hint) {
            this.hasEdit = true;
            this.inputType = inputType;
            this.hint = hint;
            return this;
        }

        /**
         * Takes effect only when setEditText has also been called; otherwise create() wires the
         * positive button to positiveListener and does not use this listener.
         */
        public Builder setPositiveEdit(String text, OnEditDialogListener listener) {
            this.positiveText = text;
            this.editListener = listener;
            return this;
        }

        /** 确认按钮 */
        public Builder setPositiveButton(String text,
                DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** 取消按钮 */
        public Builder setNegativeButton(String text,
                DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /** 第三个按钮 */
        public Builder setNeutralButton(String text,
                DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /** 复选框文本 */
        public Builder setCheckText(String text) {
            this.checkText = text;
            return this;
        }

        /** 复选框默认选中 */
        public Builder setCheckChecked(boolean checked) {
            this.checkChecked = checked;
            return this;
        }

        /** 设置为屏幕矩形*/
        public Builder setMatchParent(boolean matchParent) {
            this.matchParent = matchParent;
            return this;
        }

        /** 点空白处可以取消 */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        @SuppressLint("InflateParams")
        public MxDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The assert runs only when assertions are enabled; otherwise a null inflater fails at
            // the inflate call.
            assert inflater != null;
            MxDialog dialog = new MxDialog(context, getThemeResId());
            // Inflated without a parent, so the layout's root params are replaced by those from
            // createLayoutParams.
            View view = inflater.inflate(getLayoutResId(), null);
            dialog.addContentView(view, createLayoutParams());

            // 标题
            ((TextView) view.findViewById(getTitleViewId())).setText(title);
            // The text is set first, and the title view is then hidden when the title is null or
            // empty.
            if (TextUtils.isEmpty(title)) {
                view.findViewById(getTitleViewId()).setVisibility(View.GONE);
            }
            // 信息&编辑
            if (hasEdit) {
                TextView mess = ((TextView) view.findViewById(getMessageViewId()));
                mess.setText(message);
                // In edit mode the message row is hidden when message is null, but an empty string
                // still shows it.
                mess.setVisibility(message == null ? View.GONE : View.VISIBLE);

                EditText editText = (EditText) view.findViewById(getEditViewId());
                // Stored on the dialog so getEditText can return it after creation.
                dialog.editText = editText;

                if (inputType > 0) {
                    editText.setInputType(inputType);
                }
                if (hint != null) {
                    editText.setHint(hint);
                }
                editText.setVisibility(View.VISIBLE);
            } else {
                // Without an edit field the message view is always shown, even when there is no
                // message text.
                view.findViewById(getMessageViewId()).setVisibility(View.VISIBLE);
                view.findViewById(getEditViewId()).setVisibility(View.GONE);
            }
            // A message takes priority: the custom content view replaces the container's children
            // only when message is null and contentView is set.
            if (message != null) {
                ((TextView) view.findViewById(getMessageViewId()))
                        .setText(message);
            } else if (contentView != null) {
                // 添加自定义的布局
                ((LinearLayout) view.findViewById(getContainerViewId())).removeAllViews();
                ((LinearLayout) view.findViewById(getContainerViewId())).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // 复选框
            checkBox = ((CheckBox) view.findViewById(getCheckBoxId()));
            // The checkbox row is shown only for non-null, non-empty check text; the row view may
            // be absent from the layout, hence the null checks around it.
            if (checkText != null && !"".equals(checkText)) {
                ((TextView) view.findViewById(getCheckTextId())).setText(checkText);
                if (view.findViewById(getCheckLayoutId())!=null) {
                    view.findViewById(getCheckLayoutId()).setVisibility(View.VISIBLE);
                }
                checkBox.setChecked(checkChecked);
                checkShown = true;
            } else {
                if (view.findViewById(getCheckLayoutId()) != null) {
                    view.findViewById(getCheckLayoutId()).setVisibility(View.GONE);
                }
                checkShown = false;
            }
            dialog.positiveButton = (Button) view.findViewById(getPositiveButtonId());
            dialog.negativeButton = (Button) view.findViewById(getNegativeButtonId());
            dialog.neutralButton = (Button) view.findViewById(getNeutralButtonId());
            // When isMainDisplayed() is true, the buttons are made non-focusable in touch mode, so
            // a single tap triggers the click instead of first taking focus.
            if (MHAppRuntimeInfo.isMainDisplayed()) {
                dialog.positiveButton.setFocusableInTouchMode(false);
                dialog.negativeButton.setFocusableInTouchMode(false);
                dialog.neutralButton.setFocusableInTouchMode(false);
            }
            // 按钮
            if (hasEdit) {
                setupEditButton(dialog, dialog.positiveButton, positiveText,
                        (EditText)view.findViewById(getEditViewId()),
                        editListener, BUTTON_POSITIVE);
            } else {
                setupButton(dialog, dialog.positiveButton, positiveText,
                        positiveListener, BUTTON_POSITIVE);
            }
            setupButton(dialog, dialog.negativeButton, negativeText,
                    negativeListener, BUTTON_NEGATIVE);
            setupButton(dialog, dialog.neutralButton, neutralText,
                    neutralListener, BUTTON_NEUTRAL);

            dialog.setContentView(view);
            return dialog;
        }

        /** 初始化对话框按钮-编辑款 */
        private void setupEditButton(
                final Dialog dialog,
                Button btn,
                String text,
                final EditText editText,
                final OnEditDialogListener listener,
                final int which
        ) {
            // A null text hides the button entirely, while an empty string still shows it.
            if (text != null) {
                btn.setText(text);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed after the listener returns, and also when there
                        // is no listener.
                        if (listener != null) {
                            listener.onEditConfirm(editText.getText().toString(), dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                btn.setVisibility(View.GONE);
            }
        }

        /** 初始化对话框按钮-正常款 */
        private void setupButton(
                final Dialog dialog,
                Button btn,
                String text,
                final DialogInterface.OnClickListener listener,
                final int which
        ) {
            if (text != null) {
                btn.setText(text);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only onClickListenerWithCheck receives the checkbox state; check is true
                        // only when the checkbox exists, is ticked and is visible, so a ticked but
                        // hidden box reports false.
                        if (listener instanceof onClickListenerWithCheck) {
                            boolean check = false;
                            if(checkBox != null
                                    && checkBox.isChecked()
                                    && checkBox.getVisibility() == View.VISIBLE) {
                                check = true;
                            }
                            ((onClickListenerWithCheck) listener)
                                    .onClickWithCheck(dialog, which, check);
                        } else if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * create() looks up every id in the inflated layout; it tolerates a missing check row, but the
     * title, message, edit and button views must be present.
     */
    public interface Adapter {
        int getThemeResId(Builder builder);
        int getLayoutResId(Builder builder);
        int getTitleViewId(Builder builder);
        int getMessageViewId(Builder builder);
        int getEditViewId(Builder builder);
        int getContainerViewId(Builder builder);
        int getPositiveButtonId(Builder builder);
        int getNeutralButtonId(Builder builder);
        int getNegativeButtonId(Builder builder);
        int getCheckLayoutId(Builder builder);
        int getCheckBoxId(Builder builder);
        int getCheckTextId(Builder builder);
    }
}
