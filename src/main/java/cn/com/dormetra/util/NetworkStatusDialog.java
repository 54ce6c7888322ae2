/*
 * Shows a dialog that diagnoses a network fault along the chain of local network, internet and
 * server, marking each stage with a tick or cross image and adding reason and suggestion text.
 * Builder.setFaultReason picks the texts. create() inflates the fixed layout, applies the texts
 * and icons for that reason, and records the reason on the dialog, where callers can read it back
 * through getFaultReason. In LAN-only mode the internet stage is removed from the layout, and the
 * only button dismisses the dialog.
 */
package cn.com.dormetra.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

public class NetworkStatusDialog extends Dialog {

    public enum NetworkFaultReason {
        Lan_Error, Wan_Error, Server_Error
    }

    private NetworkFaultReason faultReason;

    /**
     * Package-private so only the builder sets it; it stays null on a dialog not made by create().
     */
    void setFaultReason(NetworkFaultReason faultReason) {
        this.faultReason = faultReason;
    }

    public NetworkFaultReason getFaultReason() {
        return faultReason;
    }

    /**
     * Private so that dialogs come only from Builder.create().
     */
    private NetworkStatusDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class Builder {
        private int layoutResId;
        private int styleResId;
        private NetworkFaultReason faultReason;
        private String reasonText;
        private String suggestion1Text;
        private String suggestion2Text;
        /**
         * Decoded once when the Builder class is first loaded and shared by all dialogs, which
         * requires the application to be available at that point.
         */
        private static Bitmap okBitmap,failedBitmap;
        private Context context;

        static {
            failedBitmap = BitmapFactory.decodeResource(MHAppRuntimeInfo.getApplication().getResources(),
                    R.drawable.connected_failed);
            okBitmap = BitmapFactory.decodeResource(MHAppRuntimeInfo.getApplication().getResources(),
                    R.drawable.connected_ok);
        }

        public Builder(Context context) {
            this.context = context;
            // Layout and style are fixed at construction, and no setter changes them.
            layoutResId = R.layout.dialog_network_connectivity;
            styleResId = R.style.MxDialog;
        }

        public Builder setFaultReason(@NonNull NetworkFaultReason faultReason) {
            MxLog.debug(faultReason);
            this.faultReason = faultReason;
            switch (faultReason) {
                case Lan_Error:
                    reasonText = "本地网络连接失败";
                    suggestion1Text = "若使用有线连接请检查网线和接口是否正常";
                    suggestion2Text = "若使用WIFI请检查WIFI连接状态";
                    break;
                case Wan_Error:
                    // In LAN-only mode the internet-failure texts are not assigned, so the fields
                    // keep whatever an earlier call left, which is null on a fresh builder.
                    if (!MHAppRuntimeInfo.isLanOnlyMode()) {
                        reasonText = "因特网连接失败，请检查外网链接：";
                        suggestion1Text = "1.尝试检查路由器的拨号状态";
                        suggestion2Text = "2.尝试检查外网的网络连接";
                    }
                    break;
                case Server_Error:
                    // Server_Error shows only a waiting message; the reason and the second
                    // suggestion are cleared.
                    reasonText = null;
                    suggestion1Text = "服务器连接中，请稍候... ";
                    suggestion2Text = null;
                    break;
                default:
                    reasonText = null;
                    suggestion1Text = null;
                    suggestion2Text = null;
                    break;
            }
            return this;

        }

        public NetworkStatusDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final NetworkStatusDialog dialog = new NetworkStatusDialog(context, styleResId);

            View view = inflater.inflate(layoutResId, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 原因
            ((TextView) view.findViewById(R.id.reason)).setText(reasonText);
            // 建议
            ((TextView) view.findViewById(R.id.suggestion1)).setText(suggestion1Text);
            ((TextView) view.findViewById(R.id.suggestion2)).setText(suggestion2Text);

            //对勾和叉号
            ImageView lanImage = view.findViewById(R.id.lan);
            ImageView wanImage = view.findViewById(R.id.wan);
            ImageView serverImage = view.findViewById(R.id.server);
            FrameLayout wanLayout = (FrameLayout) view.findViewById(R.id.fl_internet_wan);
            dialog.setFaultReason(faultReason);
            // Switching on a null enum throws NullPointerException, so setFaultReason must be
            // called before create().
            switch (faultReason) {
                case Lan_Error:
                    if (MHAppRuntimeInfo.isLanOnlyMode()){
                        // In LAN-only mode GONE removes the internet stage from the layout;
                        // otherwise the frame stays visible and only its icon is INVISIBLE, so it
                        // keeps its space but shows neither tick nor cross.
                        wanLayout.setVisibility(View.GONE);
                        wanImage.setVisibility(View.GONE);
                    }else{
                        wanLayout.setVisibility(View.VISIBLE);
                        wanImage.setVisibility(View.INVISIBLE);
                    }
                    lanImage.setImageBitmap(failedBitmap);
                    lanImage.setVisibility(View.VISIBLE);
                    // Stages after the failing one get no icon; INVISIBLE rather than GONE keeps
                    // the other stages in their positions.
                    serverImage.setVisibility(View.INVISIBLE);
                    break;
                case Wan_Error:
                    if (MHAppRuntimeInfo.isLanOnlyMode()){
                        wanLayout.setVisibility(View.GONE);
                        wanImage.setVisibility(View.GONE);
                    }else{
                        wanLayout.setVisibility(View.VISIBLE);
                        wanImage.setImageBitmap(failedBitmap);
                        wanImage.setVisibility(View.VISIBLE);
                    }
                    // For an internet fault the local stage gets a tick and the internet stage a
                    // cross.
                    lanImage.setImageBitmap(okBitmap);
                    lanImage.setVisibility(View.VISIBLE);
                    serverImage.setVisibility(View.INVISIBLE);
                    break;
                case Server_Error:
                    if (MHAppRuntimeInfo.isLanOnlyMode()){
                        wanLayout.setVisibility(View.GONE);
                        wanImage.setVisibility(View.GONE);
                    }else{
                        wanLayout.setVisibility(View.VISIBLE);
                        wanImage.setImageBitmap(okBitmap);
                        wanImage.setVisibility(View.VISIBLE);
                    }
                    lanImage.setImageBitmap(okBitmap);
                    // For a server fault every earlier stage shows a tick and only the server
                    // shows a cross.
                    serverImage.setImageBitmap(failedBitmap);
                    lanImage.setVisibility(View.VISIBLE);
                    serverImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    // With no matching reason, every stage still in the layout shows a tick.
                    if (MHAppRuntimeInfo.isLanOnlyMode()){
                        wanLayout.setVisibility(View.GONE);
                        wanImage.setVisibility(View.GONE);
                    }else{
                        wanLayout.setVisibility(View.VISIBLE);
                        wanImage.setImageBitmap(okBitmap);
                        wanImage.setVisibility(View.VISIBLE);
                    }
                    lanImage.setImageBitmap(okBitmap);
                    serverImage.setImageBitmap(okBitmap);
                    lanImage.setVisibility(View.VISIBLE);
                    serverImage.setVisibility(View.VISIBLE);
                    break;
            }
            // 按钮
            view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button only closes the dialog; no other action is attached.
                    dialog.dismiss();
                }
            });

            return dialog;
        }

    }

}
