/*
 * Shows a full-screen popup with a title, a privacy text rendered from an HTML string resource,
 * and cancel and OK buttons. The constructor sizes the window to the current activity's display,
 * wires each button to the matching PassPrivacyCallback method and fills the content view. Either
 * button reports to the callback first and then dismisses the window.
 */
package cn.com.dormetra.widget;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.zzhoujay.richtext.RichText;

public class PrivacyPopupWindow extends PopupWindow {

    public interface PassPrivacyCallback {
        void onCancel();
        void onAgree();
    }


    public PrivacyPopupWindow(View view, final PassPrivacyCallback callback) {
        super(view);
        // Width and height come from the current activity's default display, so the popup covers
        // the whole screen.
        Display display = MHAppRuntimeInfo.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        setWidth(size.x);
        setHeight(size.y);
        MxLog.info("--------------------->>>point x  :", size.x);
        MxLog.info("--------------------->>>point y  :", size.y);
        // Colour 0 gives a fully transparent background drawable behind the inflated content.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        // The passed view must contain all four ids; a missing one yields null and the listener
        // setup below then throws.
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        TextView content = (TextView) view.findViewById(R.id.txt_content);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        Button okBtn = (Button) view.findViewById(R.id.btn_OK);

        cancelBtn.setOnClickListener((v)->onCancelClick(callback,v));
        okBtn.setOnClickListener((v)->onConfirmClick(callback,v));

        // The string resource is treated as HTML and rendered into the content view with clickable
        // links.
        String s = MHAppRuntimeInfo.getApplication().getResources().getString(R.string.txt_window_privacy);
        StringBuffer buffer=new StringBuffer();
        buffer.append(s);
        RichText.fromHtml(buffer.toString())
                .urlClick(PrivacyPopupWindow::handleUrlClick)
                .into(content);
    }

    /**
     * Declines every URL by returning false.
     */
    private static boolean handleUrlClick(String s) {
        return false;
    }

    final void onCancelClick(PassPrivacyCallback callback,View v){
        callback.onCancel();
        dismiss();
    }
    final void onConfirmClick(PassPrivacyCallback callback,View v) {
        callback.onAgree();
        dismiss();
    }


}
