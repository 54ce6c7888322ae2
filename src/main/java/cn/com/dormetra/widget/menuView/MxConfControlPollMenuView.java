package cn.com.dormetra.widget.menuView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The poll menu: poll the members every 10, 30, 60 or 180 seconds, by hand, or stop.
 */
public class MxConfControlPollMenuView extends MxMenuView {
    public final MxMenuItem interval10sItem;
    public final MxMenuItem interval30sItem;
    public final MxMenuItem interval60sItem;
    public final MxMenuItem interval180sItem;
    public final MxMenuItem manualItem;
    public final MxMenuItem stopItem;

    public MxConfControlPollMenuView(Context context) {
        this(context, null);
    }

    public MxConfControlPollMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The items show in the order they are added here. The screens act on each public item.
        interval10sItem = addItem("10秒");
        interval30sItem = addItem("30秒");
        interval60sItem = addItem("1分钟");
        interval180sItem = addItem("3分钟");
        manualItem = addItem("手动");
        stopItem = addItem("停止轮询");
    }
}
