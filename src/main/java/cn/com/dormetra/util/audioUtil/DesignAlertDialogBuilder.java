package cn.com.dormetra.util.audioUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DensityUtil;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

/**
 * 按产品版本调整对话框标题、消息和按钮的文字样式
 */
public class DesignAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Styling for this builder applies only in the province, cloud and telecom education flavors;
     * every other flavor passes text through unchanged.
     */
    public DesignAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog c() {
        AlertDialog alertDialog = super.c();

        return alertDialog;
    }

    @Override
    public AlertDialog.Builder b(CharSequence message) {
        message = styleMessage(message);

        return super.b(message);
    }

    @Override
    public AlertDialog.Builder a(CharSequence title) {
        title = styleTitle(title);

        return super.a(title);
    }

    @Override
    public AlertDialog.Builder a(int titleId) {
        // The title resource is resolved to text and styled here before being handed on.
        return a(styleTitle(a().getText(titleId)));
    }

    @Override
    public AlertDialog.Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
        ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            // The colour resource is inserted as its decimal int value inside a font tag, and the
            // result is parsed back into a styled CharSequence.
            text="<font color=\""+a().getResources().getColor(R.color.alert_dialog_button_color)+"\">"+text+"</font>";
            text=Html.fromHtml(text);
        }
        return super.b(text, listener);
    }
    @Override
    public AlertDialog.Builder b(int textId,DialogInterface.OnClickListener listener) {
        // Resource ids are resolved to text so they take the same styling path as plain text.
        return b(a().getText(textId),listener);
    }

    @Override
    public AlertDialog.Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            text="<font color=\""+a().getResources().getColor(R.color.alert_dialog_button_color)+"\">"+text+"</font>";
            text=Html.fromHtml(text);
        }
        return super.a(text, listener);
    }

    @Override
    public AlertDialog.Builder a(int textId,DialogInterface.OnClickListener listener){
        // Resource ids are resolved to text so they take the same styling path as plain text.
        return a(a().getText(textId),listener);
    }

    private CharSequence styleMessage(CharSequence message) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            int color=a().getResources().getColor(com.telvilix.mhapp.R.color.black);
            float size=a().getResources().getDimension(R.dimen.tv_dialog_message_size);
            // The dimension comes back in pixels and is converted to sp before it goes into the
            // font size attribute.
            int textSizeSp = DensityUtil.pxToSp(a(),size);
            message="<font color='"+color+"'  size='"+textSizeSp+"'>"+message+"</font>";
            message= Html.fromHtml(message);
        }
        return message;
    }

    /**
     * In the education flavors this wraps the title in the title colour; in other flavors the
     * title is returned as given.
     */
    private CharSequence styleTitle(CharSequence title) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            int color=a().getResources().getColor(R.color.alert_dialog_title_color);
            title="<font color=\""+color+"\">"+title+"</font>";
            title=Html.fromHtml(title);
        }
        return title;
    }

}
