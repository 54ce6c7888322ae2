/*
 * Static view helpers: toast display with filtering and reuse, text reading, listener-free
 * checkbox updates, soft keyboard control, walks up the view tree for ancestry and coordinates,
 * visibility and layout-parameter edits, and a fixed index-to-string mapping. Toasts flow from
 * showToast or showToastRes into showToastMessage, which filters on the calling thread and then
 * posts to the main thread, where two shared Toast instances are reused. The tree helpers climb
 * getParent links recursively, and the layout helpers edit a view's existing layout params in
 * place before setting them back.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.junit.Assert;

public class WidgetUtil {

    /**
     * One cached Toast per duration, created lazily on the main thread and then reused through
     * setText, so a new message replaces the one showing instead of queueing behind it.
     */
    private static Toast shortToast;
    private static Toast longToast;
    /**
     * When false, showToastMessage drops every message before any other check.
     */
    private static boolean toastEnabled=true;

    public static void showToast(String msg) {
        MxLog.info(msg);
        showToastMessage(msg, null);
    }

    /**
     * A null longMsg means the duration is chosen from the message length, while TRUE or FALSE
     * forces long or short. Filters run on the caller's thread in this order: the enabled flag, a
     * lab-record conference, an empty message, then a recorder or exam-touchscreen runtime
     * dropping any message containing 会议. Only after all of them is the display posted.
     */
    private static void showToastMessage(final String msg, @Nullable final Boolean longMsg) {
        if (!toastEnabled){
            return ;
        }
        final IMHConference conference = MHCore.getInstance().getConferenceService().getCurrentConference();
        if (conference != null && conference.isLabRecord()) {
            // 如果当前会议为实验室录专门的会,所有Toast消息都不应该弹出
            MxLog.debug("conf is labrecord , does not toast");
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if ((MHAppRuntimeInfo.isMsRecorder() || MHAppRuntimeInfo.isExamTouchscreen()) && msg.contains("会议")) {
            MxLog.debug("实验室屏蔽会议相关的Toast");
            return;
        }

        // Creating and showing the Toast happens on the main thread, so the two cached fields are
        // only touched from that one thread.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // With longMsg null, a 16-character message gets LENGTH_LONG; an explicit FALSE
                // would keep even a long message short.
                boolean isLongDelay = (longMsg == null) ? (msg.length() > 15) : longMsg; //不超过15个字用Toast.LENGTH_SHORT
                if (isLongDelay) {
                    if (longToast == null) {
                        longToast = Toast.makeText(SundryUtil.getContext(), msg, Toast.LENGTH_LONG);
                    } else {
                        longToast.setText(msg);
                    }
                    longToast.show();
                } else {
                    if (shortToast == null) {
                        shortToast = Toast.makeText(SundryUtil.getContext(), msg, Toast.LENGTH_SHORT);
                    } else {
                        shortToast.setText(msg);
                    }
                    shortToast.show();
                }
            }
        });
    }

    public static void showToastRes(int resId) {
        showToast(SundryUtil.getContext().getString(resId));
    }

    public static String getTrimmedText(TextView tv) {
        return tv.getText().toString().trim();
    }

    public static String getText(TextView tv, boolean trim) {
        String text = tv.getText().toString();
        if (trim) {
            text = text.trim();
        }
        return text;
    }

    /**
     * Detaching the listener first means setChecked fires no callback; afterwards onCheckedChange
     * is installed, replacing whatever listener was there, and passing null leaves none.
     */
    public static void setCheckedSilently(CompoundButton button,
                                          boolean isChecked,
                                          CompoundButton.OnCheckedChangeListener onCheckedChange) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(isChecked);
        button.setOnCheckedChangeListener(onCheckedChange);
    }

    public static void showSoftInput2(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public static void hideSoftInputFromFocus(Activity activity) {
        // getCurrentFocus can be null, which hideSoftInput treats as nothing to hide.
        hideSoftInput(activity, activity.getCurrentFocus());
    }

    public static void hideSoftInput(Activity activity, View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only while the input method is active; HIDE_NOT_ALWAYS leaves a keyboard that
            // was shown with SHOW_FORCED open.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Compares references while walking getParent links upward from view, so a view is never its
     * own descendant, and a possibleParent that is not a ViewParent gives false.
     */
    public static boolean isDescendant(Object possibleParent, View view) {
        return (possibleParent instanceof ViewParent) && isDescendantRecursive((ViewParent) possibleParent, view);
    }

    private static boolean isDescendantRecursive(ViewParent possibleParent, Object viewOrParent) {
        if (viewOrParent == null) {
            return false;
        }
        ViewParent parent = null;
        if (viewOrParent instanceof View) {
            View view = (View) viewOrParent;
            parent = view.getParent();
        } else if (viewOrParent instanceof ViewParent) {
            parent = ((ViewParent) viewOrParent).getParent();
        } else {
            // Any other object type fails here with an AssertionError from JUnit's Assert instead
            // of returning false.
            Assert.assertTrue("unsupport descendant type", false);
        }
        if (parent == possibleParent) {
            return true;
        }
        if (parent == null) {
            return false;
        }
        return isDescendantRecursive(possibleParent, parent);
    }

    /**
     * Builds view's bounds in parent's coordinates by recursing up and adding each ancestor's left
     * and top; returns null if the chain ends or reaches a non-View parent first. Example: a 50x40
     * view at (10, 20) in a container at (5, 5) inside parent gives (15, 25, 65, 65); with
     * withScroll and the container scrolled down by 30, it gives (15, -5, 65, 35).
     */
    public static Rect getRectInParent(ViewParent parent, View view, boolean withScroll) {
        int left = view.getLeft();
        int top = view.getTop();
        Rect rect = new Rect(left, top, left + view.getWidth(), top + view.getHeight());
        ViewParent viewParent = view.getParent();
        if (withScroll && viewParent != null && viewParent instanceof View) {
            View viewParentWithScroll = (View) viewParent;
            rect.offset(-viewParentWithScroll.getScrollX(), -viewParentWithScroll.getScrollY());
        }
        // Checked after the scroll step so the direct parent's scroll is included even when it is
        // the target; with parent null, a detached view's own rect is returned.
        if (parent == viewParent) {
            return rect;
        }
        if (viewParent == null) {
            return null;
        }
        if (viewParent instanceof View) {
            Rect parentRect = getRectInParent(parent, (View) viewParent, withScroll);
            if (parentRect == null) {
                return null;
            }
            rect.offset(parentRect.left, parentRect.top);
            return rect;
        } else {
            return null;
        }
    }

    /**
     * True only if the view and every View ancestor are VISIBLE; the climb ends with true at a
     * null or non-View parent, and attachment, alpha and size are not checked.
     */
    public static boolean isVisibleInHierarchy(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            return true;
        }
        if (viewParent instanceof View) {
            View viewParentView = (View) viewParent;
            return isVisibleInHierarchy(viewParentView);
        } else {
            return true;
        }
    }

    public static void setVisibleOrInvisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes the existing layout params, which must not be null, then sets them back so the view
     * takes the new size. Below API 19 that last step is posted to the view's queue and so happens
     * on a later message.
     */
    public static void setSize(final View view, int width, int height) {
        MxLog.debug(view, width, height);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        layoutParams.width = width;
        layoutParams.height = height;

        if (Build.VERSION.SDK_INT < 19) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setLayoutParams(layoutParams);
                }
            });
        } else {
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null argument leaves its field unchanged. Only RelativeLayout, LinearLayout, FrameLayout
     * and ConstraintLayout params are handled; any other type throws an AssertionError before the
     * params are set back, and a view with no params throws on getClass.
     */
    public static void setLayoutParams(final View view, Integer leftMargin, Integer topMargin, Integer rightMargin, Integer bottomMargin, Integer width, Integer height) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            if (leftMargin != null) {
                params.leftMargin = leftMargin;
            }
            if (topMargin != null) {
                params.topMargin = topMargin;
            }
            if (rightMargin != null) {
                params.rightMargin = rightMargin;
            }
            if (bottomMargin != null) {
                params.bottomMargin = bottomMargin;
            }
            if (width != null) {
                params.width = width;
            }
            if (height != null) {
                params.height = height;
            }
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            if (leftMargin != null) {
                params.leftMargin = leftMargin;
            }
            if (topMargin != null) {
                params.topMargin = topMargin;
            }
            if (rightMargin != null) {
                params.rightMargin = rightMargin;
            }
            if (bottomMargin != null) {
                params.bottomMargin = bottomMargin;
            }
            if (width != null) {
                params.width = width;
            }
            if (height != null) {
                params.height = height;
            }
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            if (leftMargin != null) {
                params.leftMargin = leftMargin;
            }
            if (topMargin != null) {
                params.topMargin = topMargin;
            }
            if (rightMargin != null) {
                params.rightMargin = rightMargin;
            }
            if (bottomMargin != null) {
                params.bottomMargin = bottomMargin;
            }
            if (width != null) {
                params.width = width;
            }
            if (height != null) {
                params.height = height;
            }
        } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
            if (leftMargin != null) {
                params.leftMargin = leftMargin;
            }
            if (topMargin != null) {
                params.topMargin = topMargin;
            }
            if (rightMargin != null) {
                params.rightMargin = rightMargin;
            }
            if (bottomMargin != null) {
                params.bottomMargin = bottomMargin;
            }
            if (width != null) {
                params.width = width;
            }
            if (height != null) {
                params.height = height;
            }
        } else {
            Assert.assertTrue("not support LayoutParams type" + layoutParams.getClass().getSimpleName(), false);
        }

        // Same rule as in setSize: below API 19 the params are applied on a later message.
        if (Build.VERSION.SDK_INT < 19) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setLayoutParams(layoutParams);
                }
            });
        } else {
            view.setLayoutParams(layoutParams);
        }
    }

    public static void setMargins(View view, Integer leftMargin, Integer topMargin, Integer rightMargin, Integer bottomMargin) {
        MxLog.debug(view, leftMargin, topMargin, rightMargin, bottomMargin);
        // Passes null width and height so the size stays as it is.
        setLayoutParams(view, leftMargin, topMargin, rightMargin, bottomMargin, null, null);
    }

    /**
     * Equals the view's frame in its parent's coordinates, with no scroll adjustment.
     */
    public static Rect getLocalBounds(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        rect.offset(view.getLeft(), view.getTop());
        return rect;
    }

    /**
     * Gives absolute screen coordinates; before the view is laid out its width and height are 0,
     * so the rect is empty.
     */
    public static Rect getScreenBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect;
    }

    public interface OnLayoutListener {
        void onLayout(boolean isChanged, int left, int top, int right, int bottom);
    }

    /**
     * Maps index 0 to 9 onto the strings "7" to "16", the index plus 7, so 3 gives "10"; any other
     * index, including a negative one, gives "-1".
     */
    public static String mapIndexToValue(int index) {
        String value = "-1";
        switch (index) {
            case 0:
                value = "7";
                break;
            case 1:
                value = "8";
                break;
            case 2:
                value = "9";
                break;
            case 3:
                value = "10";
                break;
            case 4:
                value = "11";
                break;
            case 5:
                value = "12";
                break;
            case 6:
                value = "13";
                break;
            case 7:
                value = "14";
                break;
            case 8:
                value = "15";
                break;
            case 9:
                value = "16";
                break;
        }
        return value;
    }

}
