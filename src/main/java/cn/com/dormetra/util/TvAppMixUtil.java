/*
 * Sets up app-wide UI defaults. It installs a static MxDialog.Adapter that maps each dialog part
 * to a theme, layout or view id, and registers the default contact head images with
 * MHAppRuntimeInfo, both as resource ids and as decoded bitmaps. isDevEnvironment reports whether
 * the current server host environment is "dev" or "test".
 */
package cn.com.dormetra.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.dormetra.PhoneCallApplication;

import com.telvilix.mhalarm.R;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;

public class TvAppMixUtil {

    public static boolean isDevEnvironment() {
        // The exact, case-sensitive strings "dev" and "test" are compared, and a null environment
        // would throw on equals.
        return MHServerHosts.getCurrentEnvironment().equals("dev") ||
                MHServerHosts.getCurrentEnvironment().equals("test");
    }

    public static void setupDialogAdapter() {
        // Assigning the static field replaces any earlier adapter. Every method ignores its
        // builder, so every dialog gets the same ids.
        MxDialog.adapter = new MxDialog.Adapter() {
            @Override
            public int getThemeResId(MxDialog.Builder builder) {
                return R.style.MxDialog;
            }

            @Override
            public int getLayoutResId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.layout.mx_dialog;
            }

            @Override
            public int getTitleViewId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.title;
            }

            @Override
            public int getMessageViewId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.message;
            }

            @Override
            public int getEditViewId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.et_message;
            }

            @Override
            public int getContainerViewId(MxDialog.Builder builder) {
                return com.telvilix.mhapp.R.id.content;
            }

            @Override
            public int getPositiveButtonId(MxDialog.Builder builder) {
                // Only this id comes from the mhalarm R class; the other view ids come from the
                // phonecall R class, and the container id from the mhapp R class.
                return R.id.positiveButton;
            }

            @Override
            public int getNeutralButtonId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.neutralButton;
            }

            @Override
            public int getNegativeButtonId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.negativeButton;
            }


            @Override
            public int getCheckLayoutId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.check_layout;
            }

            @Override
            public int getCheckBoxId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.check_in_control;
            }

            @Override
            public int getCheckTextId(MxDialog.Builder builder) {
                return cn.com.dormetra.phonecall.R.id.check_text;
            }
        };
        MHAppRuntimeInfo.setPicSize(com.telvilix.mhapp.R.drawable.default_contact_head);
        // The same TV drawable is passed for both members of the pair.
        MHAppRuntimeInfo.setPair(com.telvilix.mhapp.R.drawable.default_contact_head_tv,
                com.telvilix.mhapp.R.drawable.default_contact_head_tv);

        // PhoneCallApplication.getInstance must already be set, because its resources are used to
        // decode both bitmaps once, at the time of this call.
        Resources r = PhoneCallApplication.getInstance().getResources();
        Bitmap normalBitmap =
                BitmapFactory.decodeResource(r, com.telvilix.mhapp.R.drawable.default_contact_head);
        Bitmap pairBitmap =
                BitmapFactory.decodeResource(r, com.telvilix.mhapp.R.drawable.default_contact_head_tv);
        MHAppRuntimeInfo.setBitmap(normalBitmap);
        MHAppRuntimeInfo.setPairBitmaps(pairBitmap, pairBitmap);
    }
}
