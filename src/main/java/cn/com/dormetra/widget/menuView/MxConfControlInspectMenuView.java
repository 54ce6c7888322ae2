package cn.com.dormetra.widget.menuView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The inspect (patrol) menu: page through the members every 5, 10 or 30 seconds, by hand, or
 * stop.
 */
public class MxConfControlInspectMenuView extends MxMenuView {
    public final MxMenuItem interval5sItem;
    public final MxMenuItem interval10sItem;
    public final MxMenuItem interval30sItem;
    public final MxMenuItem manualItem;
    public final MxMenuItem stopItem;

    public MxConfControlInspectMenuView(Context context) {
        this(context, null);
    }

    public MxConfControlInspectMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The items show in the order they are added here. The screens act on each public item.
        interval5sItem = addItem("5秒");
        interval10sItem = addItem("10秒");
        interval30sItem = addItem("30秒");
        manualItem = addItem("手动");
        stopItem = addItem("停止巡视");
    }
}
