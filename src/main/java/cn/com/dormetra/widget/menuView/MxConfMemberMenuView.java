package cn.com.dormetra.widget.menuView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * What can be done to one conference member from their picture: roll call and floor, mute,
 * lock, remote and mirror control, the HDMI-2 output and its poll list, the main picture, full
 * screen, calling in or removing. The screens show the items that apply before opening it.
 */
public class MxConfMemberMenuView extends MxMenuView {
    public final MxMenuItem disabledItem;
    public final MxMenuItem rollCallItem;
    public final MxMenuItem cancelRollCallItem;
    public final MxMenuItem allowFloorItem;
    public final MxMenuItem cancelFloorItem;
    public final MxMenuItem remoteControlItem;
    public final MxMenuItem memberControlItem;
    public final MxMenuItem muteItem;
    public final MxMenuItem unmuteItem;
    public final MxMenuItem muteSelfItem;
    public final MxMenuItem unmuteSelfItem;
    public final MxMenuItem lockItem;
    public final MxMenuItem unlockItem;
    public final MxMenuItem hdmi2LiveItem;
    public final MxMenuItem hdmi2SelfItem;
    public final MxMenuItem addHdmi2PollItem;
    public final MxMenuItem removeHdmi2PollItem;
    public final MxMenuItem mainScreenItem;
    public final MxMenuItem fullScreenItem;
    public final MxMenuItem inviteItem;
    public final MxMenuItem removeItem;

    /**
     * Hidden until setMenuVisible(true); resetItems leaves every item hidden until the caller
     * chooses.
     */
    public MxConfMemberMenuView(Context context) {
        this(context, null);
    }

    /**
     * The order of the addItem calls is the order on screen. When the menu opens, focus goes to
     * the first visible item in this order.
     */
    public MxConfMemberMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onMenuItemClick passes back the same object that addItem returned here. A listener can
        // therefore tell items apart by comparing references with these fields.
        disabledItem = addItem("无可用操作");
        rollCallItem = addItem("点名");
        cancelRollCallItem = addItem("取消点名");
        allowFloorItem = addItem("允许发言");
        cancelFloorItem = addItem("取消发言");
        remoteControlItem = addItem("遥控设备");
        memberControlItem = addItem("远程控制");
        muteItem = addItem("静音");
        unmuteItem = addItem("解除静音");
        muteSelfItem = addItem("关闭麦克风");
        unmuteSelfItem = addItem("打开麦克风");
        lockItem = addItem("锁定");
        unlockItem = addItem("解锁");
        hdmi2LiveItem = addItem("直播");
        hdmi2SelfItem = addItem("取消直播");
        addHdmi2PollItem = addItem("添加到点播");
        removeHdmi2PollItem = addItem("从点播中移除");
        mainScreenItem = addItem("移到第一画面");
        fullScreenItem = addItem("全屏");
        inviteItem = addItem("呼叫");
        removeItem = addItem("挂断");
        // Runs after all items are added, so a fresh menu opens with nothing shown until the
        // screen picks the items that apply.
        resetItems();
    }
}
