/*
 * Restyles the title, message and button labels of a support-library alert dialog before handing
 * them to the base builder. When any of the three flavor checks on MHAppRuntimeInfo is true, the
 * text is wrapped in a font tag holding a resource color, plus a size for the message. It is then
 * parsed with Html.fromHtml into styled text; otherwise it passes through as given. Resource-id
 * overloads resolve the string through the context and delegate to the CharSequence overloads.
 */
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

    public DesignAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog show() {
        AlertDialog alertDialog = super.show();

        return alertDialog;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        message = styleMessage(message);

        return super.setMessage(message);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        title = styleTitle(title);

        return super.setTitle(title);
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        // The resolved text is styled here and again inside setTitle(CharSequence). The second
        // pass works on toString() of the first result, so only its plain text and the outer color
        // reach the base builder.
        return setTitle(styleTitle(getContext().getText(titleId)));
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
        ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            // getColor returns a packed ARGB int that is written as a decimal number, e.g. opaque
            // black 0xFF000000 becomes color="-16777216".
            text="<font color=\""+getContext().getResources().getColor(R.color.alert_dialog_button_color)+"\">"+text+"</font>";
            text=Html.fromHtml(text.toString());
        }
        // The base builder returns this same builder, so chained calls after this one still reach
        // these overrides.
        return super.setNegativeButton(text, listener);
    }
    @Override
    public AlertDialog.Builder setNegativeButton(int textId,DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId),listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            text="<font color=\""+getContext().getResources().getColor(R.color.alert_dialog_button_color)+"\">"+text+"</font>";
            text=Html.fromHtml(text.toString());
        }
        return super.setPositiveButton(text, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId,DialogInterface.OnClickListener listener){
        return setPositiveButton(getContext().getText(textId),listener);
    }

    private CharSequence styleMessage(CharSequence message) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            int color=getContext().getResources().getColor(com.telvilix.mhapp.R.color.black);
            float size=getContext().getResources().getDimension(R.dimen.tv_dialog_message_size);
            // The message size is read in pixels and converted with DensityUtil.pxToSp before it
            // goes into the size attribute.
            int textSizeSp = DensityUtil.pxToSp(getContext(),size);
            message="<font color='"+color+"'  size='"+textSizeSp+"'>"+message+"</font>";
            message= Html.fromHtml(message.toString());
        }
        return message;
    }

    private CharSequence styleTitle(CharSequence title) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            int color=getContext().getResources().getColor(R.color.alert_dialog_title_color);
            title="<font color=\""+color+"\">"+title+"</font>";
            title=Html.fromHtml(title.toString());
        }
        return title;
    }

}
