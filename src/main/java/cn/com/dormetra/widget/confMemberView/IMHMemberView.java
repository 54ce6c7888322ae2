/*
 * Contract for a view that shows one conference participant, plus the payload posted when its
 * display area changes and the modes deciding when its video refreshes.
 */
package cn.com.dormetra.widget.confMemberView;

import com.telvilix.mhsdk.conf.IMHParticipant;

/**
 * 通用的对象显示界面
 */
public interface IMHMemberView {
    IMHParticipant getParticipant();

    int getVisibility();

    /**
     * 显示区域发生变化时的事件
     */
    class EventMessageMemberViewLayoutChanged {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
    /**
     * 视频窗口的刷新模式
     */
    enum RefreshMode {
        REFRESH_AT_ONCE, REFRESH_WHEN_STREAM_RUNNING, REFRESH_WHEN_STREAM_LOAD_END,
    }
}
