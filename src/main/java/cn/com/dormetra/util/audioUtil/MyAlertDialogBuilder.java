/*
 * Restyles the title, message, list items and button labels of a framework android.app.AlertDialog
 * before they reach the base builder. When any of the three flavor checks on MHAppRuntimeInfo is
 * true, each text is wrapped in a font tag with a resource color, plus a size for message and
 * items, and parsed by Html.fromHtml. Otherwise the text is passed on as given. Resource-id
 * overloads for title, message and buttons resolve the string via the context and delegate to the
 * CharSequence overloads; items given by array resource id skip styling.
 */
package cn.com.dormetra.util.audioUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DensityUtil;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

/**
 * 按产品版本调整对话框标题、消息、列表项和按钮的文字样式
 */
public class MyAlertDialogBuilder extends AlertDialog.Builder {

    public MyAlertDialogBuilder(Context context) {
        // The theme id -1 matches none of the framework's theme constants and is not a resource
        // id.
        super(context, -1);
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
    public AlertDialog.Builder setMessage(int messageId) {
        // Sends a message given by resource id through setMessage(CharSequence) so it is styled
        // too.
        return setMessage(getContext().getText(messageId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        title = styleTitle(title);

        return super.setTitle(title);
    }

    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        // The text is styled here and again by setTitle(CharSequence), which re-wraps the plain
        // toString() of this first result in the same color.
        return setTitle(styleTitle(getContext().getText(titleId)));
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            // The color int from getColor is written in decimal inside the attribute, and the
            // parsed Spanned replaces the label so the button shows colored text, not the tags.
            text="<font color=\""+getContext().getResources().getColor(R.color.alert_dialog_button_color)+"\">"+text+"</font>";
            text=Html.fromHtml(text.toString());
        }
        return super.setNegativeButton(text, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items,
                                        final DialogInterface.OnClickListener listener) {
        // The copy has the same length and order as items because j always equals i. A null array
        // throws at items.length, and with styling on a null element becomes the text "null".
        CharSequence[] styledItems = new CharSequence[items.length];
        for(int i = 0, j = 0; i < items.length; ++j, ++i) {
            styledItems[j] = styleItem(items[i]);
        }

        return super.setItems(styledItems, listener);
    }
  
    @Override
    public AlertDialog.Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
        // Array resources go straight to the base builder, so these items keep their default look.
        return super.setItems(itemsId, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            text="<font color=\""+getContext().getResources().getColor(R.color.alert_dialog_button_color)+"\">"+text+"</font>";
            text=Html.fromHtml(text.toString());
        }
        return super.setPositiveButton(text, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId,DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId),listener);
    }

    private CharSequence styleMessage(CharSequence message) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            int color=getContext().getResources().getColor(com.telvilix.mhapp.R.color.black);
            float size=getContext().getResources().getDimension(R.dimen.tv_dialog_message_size);
            // pxToSp turns the pixel dimension into an sp value for the size attribute.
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

    private CharSequence styleItem(CharSequence item) {
        if(MHAppRuntimeInfo.isProvincialEducationFlavor()||MHAppRuntimeInfo.isUcloudEducationFlavor()
                ||MHAppRuntimeInfo.isZhongkeDianxinEducationFlavor()){
            // Items reuse the message color and size, so list entries look like the message body.
            int color=getContext().getResources().getColor(com.telvilix.mhapp.R.color.black);
            float size=getContext().getResources().getDimension(R.dimen.tv_dialog_message_size);
            int textSizeSp = DensityUtil.pxToSp(getContext(),size);
            item="<font color='"+color+"'  size='"+textSizeSp+"'>"+item+"</font>";
            item= Html.fromHtml(item.toString());
        }
        return  item;
    }

}
