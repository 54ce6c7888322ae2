/*
 * Abstract FrameLayout base for a conference member tile: it binds one participant through a view
 * model, turns model changes and floor-status events into subclass hooks, and sorts the tile's
 * state into a priority-ordered status set. Setting a member creates a model from the factory,
 * attaches the shared watcher and binds it at the current stream level; watcher callbacks reach
 * onModelChanged. Each setConfMember, attach and resetAndRefresh call ends in refresh() posted
 * through ThreadUtil.postMain. Subclasses supply the layout, child views, listeners, decoder view
 * and refresh logic, and the constructor calls them through initView. Taps go through
 * postClickEvent, where a Handler turns them into single- or double-click EventBus events.
 */
package cn.com.dormetra.widget.confMemberView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.com.dormetra.model.MHIMemberViewModel;
import cn.com.dormetra.model.MHMemberViewModelFactory;
import cn.com.dormetra.model.MHWatch4MemberView;
import cn.com.dormetra.util.DensityUtil;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.ConfLayoutControl;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.MHChangedInfo;

import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Assert;

public abstract class MHMemberCommonView extends FrameLayout implements IMHMemberView {

    /**
     * Posted on the EventBus when a tap is not followed by another within doubleClickInterval;
     * position is the value passed to postClickEvent.
     */
    public static class SingleClickEvent {
        public int position;
        public IMHMemberView view;

        public SingleClickEvent(int position, IMHMemberView view) {
            this.position = position;
            this.view = view;
        }
    }

    /**
     * Posted at once when a second tap lands within doubleClickInterval of the previous one,
     * replacing the pending single-click event.
     */
    public static class DoubleClickEvent {
        public int position;
        public IMHMemberView view;

        public DoubleClickEvent(int position, IMHMemberView view) {
            this.position = position;
            this.view = view;
        }
    }

    /**
     * 显示状态，按优先级排序
     */
    public static class ShowStatus implements Comparable {
        /**
         * Sort key for the TreeSet: statuses iterate by ascending priority, so statusNetBadLocal
         * (0) comes before statusLoading (6). Statuses with equal priority compare as equal, so a
         * TreeSet keeps only the first one added.
         */
        private int priority;
        private String name;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareStatus((ShowStatus) o);
        }

        public ShowStatus(int priority, String name) {
            this.priority = priority;
            this.name = name;
        }

        /**
         * Returns only -1, 0 or 1 from the sign of the priority difference; name plays no part in
         * the ordering.
         */
        public int compareStatus(@NonNull ShowStatus status) {
            if (priority - status.priority > 0) {
                return 1;
            }
            if (priority - status.priority == 0) {
                return 0;
            }
            return -1;
        }

        @Override
        public String toString() {
            return name;
        }
    }


    //////////////////////////////////////////////layout相关
    protected static int borderWidth = DensityUtil.dp2px(0.5f);
    /**
     * One static Paint shared by all member views; a style or colour change made for one view
     * applies to every instance.
     */
    protected static final Paint borderPaint = new Paint();

    static {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }


    //////////////////////////////////////////////数据相关
    /**显示的位置*/
    private int position;

    /**
     * Click timing used by postClickEvent: both times start at 0, so the first tap always sees a
     * huge gap and counts as a single click. doubleClickInterval is in milliseconds.
     */
    private long lastClickTime=0;
    private long currentClickTime=0;
    private long doubleClickInterval=300;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view. what 1 posts a SingleClickEvent and what 2 a DoubleClickEvent, with
     * arg1 as position and obj as the view; an obj that is not an MHMemberCommonView is dropped
     * silently.
     */
    @SuppressLint("HandlerLeak")
    private  Handler clickHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if (msg.obj instanceof MHMemberCommonView){
                        EventBus.getDefault().post(new SingleClickEvent(msg.arg1, (IMHMemberView) msg.obj));
                    }
                    break;
                case 2:
                    if (msg.obj instanceof MHMemberCommonView){
                        EventBus.getDefault().post(new DoubleClickEvent(msg.arg1, (IMHMemberView) msg.obj));
                    }
                    break;
            }
        }
    };

    //////////////////////////////////////////////数据相关
    protected IMHConference conference;

    protected Context context;
    /**
     * Level requested when binding; setConfMember rebinds when the bound model's level differs
     * from this, so a setLevel call takes effect on the next setConfMember.
     */
    protected MHStreamDescription.LevelEnum streamLevel = MHStreamDescription.LevelEnum.LOW;

    @Nullable
    protected MHIMemberViewModel memberViewModel;

    /**
     * Decides how needsRefresh answers while a refresh is pending; replaced on every setConfMember
     * call.
     */
    @NonNull
    protected RefreshMode refreshMode = RefreshMode.REFRESH_WHEN_STREAM_LOAD_END;

    /**
     * Cached in onMeasure after each measure pass.
     */
    protected int measuredWidth, measuredHeight;

    /**
     * Changed one attribute at a time by setCoverBorderLineStyle; coverBorderWidth is overwritten
     * in initView with getDefaultCoverBorderWidth().
     */
    protected int coverBorderWidth = 2;
    protected int coverBorderStyle = 4;
    protected int coverBorderColor = 0xffFFFFFF;
    protected int coverBorderAlpha = 0xB4FF6A00;

    /**
     * While false, needsRefresh answers true whatever the refresh mode; resetAndRefresh and
     * hideSurfaceView both clear it.
     */
    protected boolean refreshPending = false;

    public MHMemberCommonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    ////////////////////////////////////////////// 状态更新有关
    protected static final ShowStatus statusNetBadLocal = new ShowStatus(0,"Status_NetBadLocal");

    protected static final ShowStatus statusNotInConf = new ShowStatus(1,"Status_Not_In_Conf");

    /**
     * The control and observed statuses share priority 2, so showStatuses can hold at most one of
     * them.
     */
    protected static final ShowStatus statusInControlModel = new ShowStatus(2,"Status_IN_CONTROL_MODEL");//状态优先级
    protected static final ShowStatus statusInObservedModel = new ShowStatus(2,"Status_IN_OBSERVED_MODEL");//状态优先级

    protected static final ShowStatus statusVideoTurnedOff = new ShowStatus(3,"STATUS_VIDEO_TURNED_OFF");//状态优先级
    protected static final ShowStatus statusNoCamera = new ShowStatus(4,"STATUS_NO_CAMERA");//状态优先级
    protected static final ShowStatus statusNoVideoAbility = new ShowStatus(5,"STATUS_NO_VIDEO_ABILITY");//状态优先级
    protected static final ShowStatus statusLoading = new ShowStatus(6,"STATUS_LOADING");//状态优先级
    protected static final ShowStatus statusVideoQualityBad = new ShowStatus(7,"STATUS_VIDEO_QUALITY_BAD");//状态优先级

    /**
     * Rebuilt from scratch on each updateStatus call.
     */
    @NonNull
    protected TreeSet<ShowStatus> showStatuses = new TreeSet<>();


    //////////////////////////////////////////////监听回调相关
    MHWatch4MemberView.MemberViewWatcherCombined memberViewWatcher = new MHWatch4MemberView.MemberViewWatcherCombined() {

        // Forwards every model change to onModelChanged; this one watcher instance is added in
        // setConfMember and onAttachedToWindow and dropped in setConfMember and
        // onDetachedFromWindow.
        @Override

        public void onChanged(@NonNull MHIMemberViewModel model, MHChangedInfo changedInfo) {

            onModelChanged(changedInfo);
        }
    };


    //==================== layout相关========================================
    protected abstract void initViewLayout(Context context);

    protected abstract void initChildViews();

    protected abstract void initListeners();

    public abstract void layoutMember(ConfLayoutControl.MemberViewLayoutRect rect, int baseStreamHeight, int measureSpecMode);

    //==================== layout相关========================================

    public abstract MHStreamDescription.DecoderView getDecoderView();

    public abstract View getContentView();

    protected abstract Rect getBorderRect();

    public boolean isCoverEnabled() {
        return false;
    }

    protected abstract void onModelChanged(MHChangedInfo changedInfo);

    protected abstract void refresh();

    protected abstract void onFloorStatusChanged();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * Runs from the constructor, so these subclass hooks execute before the subclass's own field
     * initializers and constructor body. The layout must be inflated before ButterKnife.bind so
     * the bound views exist. Registering here is why onAttachedToWindow checks isRegistered first,
     * since EventBus throws when a subscriber registers twice.
     */
    public void initView() {
        initViewLayout(getContext());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initChildViews();
        coverBorderWidth=getDefaultCoverBorderWidth();
        initListeners();
    }

    public void resetAndRefresh() {
        // Clearing the flag makes needsRefresh answer true for the refresh that follows.
        refreshPending = false;
        postRefresh();
    }

    public void hideSurfaceView() {
        refreshPending = false;
        setSurfaceViewVisible(false);
    }

    protected void setSurfaceViewVisible(boolean visible) {

        if (null == getDecoderView() && !visible) {
            MxLog.debug("showSurfaceView has not initialed yet");
            return;
        }
        ((View) getDecoderView()).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 选中时展示
     * 
     * @see android.view.View#requestFocus(int, Rect)
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Forced visible first, since View.requestFocus does not give focus to a view that is not
        // visible.
        setVisibility(VISIBLE);
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    // //////////////////////////////////////////////
    // ////////////////接口方法
    // //////////////////////////////////////////////////////////////

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLogTag(String logTag) {
        // The log tag lives in a view tag keyed by R.id.view_tag_log; it is rewritten and the
        // old-to-new change logged only when the value differs.
        String oldTag = (String) getTag(R.id.view_tag_log);
        if (!SundryUtil.isEqual(logTag, oldTag)) {
            MxLog.debug(oldTag, "->", logTag);
            setTag(R.id.view_tag_log, logTag);
        }
    }

    public String getLogName() {
        // Formats as tag(participant); with neither set this gives null(null).
        return String.format("%s(%s)", getTag(R.id.view_tag_log), getParticipant());
    }

    public void setLevel(MHStreamDescription.LevelEnum level) {
        // On M1 a HIGH request is stored as MEDIUM; every other level, and HIGH elsewhere, is
        // stored as given.
        if (MHAppRuntimeInfo.isM1()&&level== MHStreamDescription.LevelEnum.HIGH){
            MxLog.debug("use level MEDIUM on M1");
            level= MHStreamDescription.LevelEnum.MEDIUM;
        }
        this.streamLevel = level;
    }

    public MHStreamDescription.LevelEnum getLevel() {
        return this.streamLevel;
    }

    public void setConfMember(IMHParticipant member, IMHConference conference, @NonNull RefreshMode refreshMode) {
        MxLog.debug(getLogName(), member,conference,refreshMode);

        // Rebinds only when no model exists, the participant is a different object (reference
        // comparison) or the model's level differs from streamLevel. When none holds, the existing
        // model is kept and the conference argument is ignored, but refreshMode is still replaced
        // and a refresh posted.
        if ((memberViewModel == null || memberViewModel.getParticipant() != member || memberViewModel.getLevel() != this.streamLevel) ) {

            if (memberViewModel != null) {
                memberViewModel.removeWatcher(memberViewWatcher);
                memberViewModel = null;
            }//设置成为空进入待机模式。

            this.conference = conference;

            // With a null member or conference the view stays unbound: getParticipant returns null
            // and the stream helpers answer false. The watcher is attached before bind is called.
            if (conference != null && member != null) {
                memberViewModel = MHMemberViewModelFactory.getInstance().create();
                memberViewModel.addWatcher(memberViewWatcher);
                memberViewModel.bind(member, conference, this.streamLevel);
                MxLog.info(getLogName(),this,"setConfMember：member=",member,",level=",this.streamLevel,",conf=",conference);
            }
        }

        this.refreshMode = refreshMode;
        postRefresh();
    }

    @Override
    public IMHParticipant getParticipant() {
        return (memberViewModel != null) ? memberViewModel.getParticipant() : null;
    }

    public void postClickEvent(IMHMemberView memberView, int position) {
        if (memberView == null) {
            return;
        }

        // Example with the 300 ms interval: a lone tap at 1000 ms schedules a single click for
        // 1330 ms, the window plus a 30 ms margin. A tap at 1200 ms gives a 200 ms gap, so that
        // pending single click is removed and a double click sent at once. Because lastClickTime
        // moves on every tap, a third tap at 1350 ms also counts as a double click.
        lastClickTime=currentClickTime;
        currentClickTime=System.currentTimeMillis();
        if (currentClickTime-lastClickTime<doubleClickInterval){
            clickHandler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what=2;
            msg.obj=memberView;
            msg.arg1=position;
            clickHandler.sendMessage(msg);
        }else {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = memberView;
            msg.arg1 = position;
            clickHandler.sendMessageDelayed(msg, doubleClickInterval + 30);
        }

    }

    /**
     * @return 边框宽度
     */
    protected int getCoverBorderWidth() {
        return coverBorderWidth;
    }

    /**
     * Applied in initView; 0 unless a subclass overrides it.
     */
    protected int getDefaultCoverBorderWidth(){
        return 0;
    }

    /**
     * Each null argument leaves that setting unchanged, e.g. (3, null, null, null) changes only
     * the width. Nothing is invalidated or redrawn here.
     */
    public void setCoverBorderLineStyle(Integer width, Integer style, Integer color, Integer alpha) {
        // width.
        if (width != null) {
            coverBorderWidth = width;
        }
        // style.
        if (style != null) {
            coverBorderStyle = style;
        }
        // color.
        if (color != null) {
            coverBorderColor = color;
        }
        // alpha.
        if (alpha != null) {
            coverBorderAlpha = alpha;
        }

    }

    // //////////////////////////////////////////////
    // ////////////////内部逻辑
    // //////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MxLog.debug(getClass().getSimpleName(),"onAttachedToWindow-----");
        // Returns before any EventBus or watcher work when rendered in a layout editor.
        if (isInEditMode()) {
            // 防止IDE不兼容
            return;
        }

        // Guards against a second registration, since initView already registered the view and
        // EventBus rejects duplicate subscribers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Re-attaches the watcher removed on detach so model changes arrive again, then posts a
        // refresh to pick up any change made while detached.
        if (memberViewModel != null) {
            memberViewModel.addWatcher(memberViewWatcher);

        }
        postRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MxLog.debug(getClass().getSimpleName(),"onDetachedFromWindow-----");
        MxLog.debug("onDetachedFromWindow");
        // The view unregisters from EventBus on detach and registers again on attach.
        EventBus.getDefault().unregister(this);
        // Dropping queued messages stops a delayed single click from being posted after the view
        // has left the window.
        if (clickHandler!=null){
            clickHandler.removeCallbacksAndMessages(null);
        }
        memberViewWatcher.removeAll();//解绑时移除Ob
    }

    /**
     * Null while no model is bound, which makes isVideoRunning and isVideoRunningOrTimeout false.
     */
    protected IMHVideoStream.Status getVideoStatus() {
        return memberViewModel == null ? null : memberViewModel.getStreamStatus();
    }

    protected boolean isVideoRunning() {
        return getVideoStatus() == IMHVideoStream.Status.RUNNING;
    }

    protected boolean isVideoRunningOrTimeout() {
        return getVideoStatus() == IMHVideoStream.Status.RUNNING
                || getVideoStatus() == IMHVideoStream.Status.LOAD_TIMEOUT;
    }

    /**
     * Without a model, this and isVideoEnabled both answer false.
     */
    protected boolean isStreamAvailable() {
        return memberViewModel != null && memberViewModel.isVideoStatusOk();
    }

    protected boolean isVideoEnabled() {
        return memberViewModel != null && memberViewModel.isVideoEnabled();
    }

    protected boolean isConfReady() {
        if (conference != null) {
            conference.getMyself();
        }
        return true;
    }

    /**
     * Empty string when no model is bound.
     */
    protected String getMemberName() {
        return memberViewModel == null ? "" : memberViewModel.getName();
    }

    /**
     * While a refresh is pending, REFRESH_AT_ONCE always answers true; the stream modes wait.
     * Example with REFRESH_WHEN_STREAM_LOAD_END: a LOADING stream that is available and enabled
     * answers false, while LOAD_TIMEOUT answers true because a timeout also ends the load. An
     * unavailable stream, a missing model or disabled video ends the wait in both stream modes.
     */
    protected boolean needsRefresh() {
        if (!refreshPending) {
            return true;
        }

        boolean needsRefresh;
        switch (refreshMode) {
        case REFRESH_AT_ONCE: {
            needsRefresh = true;
            break;
        }

        case REFRESH_WHEN_STREAM_RUNNING:
            needsRefresh = isVideoRunning() || !isStreamAvailable() || !isVideoEnabled() || !isConfReady();
            break;

        case REFRESH_WHEN_STREAM_LOAD_END:
            needsRefresh = isVideoRunningOrTimeout() || !isStreamAvailable() || !isVideoEnabled()
                    || !isConfReady();
            break;

        default:
            // Reached only by a RefreshMode constant that has no case here.
            throw new UnsupportedOperationException();
        }
        return needsRefresh;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The view must hold exactly one child, the content view, or the assertion throws. Both
        // GONE and INVISIBLE on this frame hide the child with GONE.
        Assert.assertTrue(getChildCount() == 1);
        View contentView = getChildAt(0);
        if (visibility == GONE || visibility == INVISIBLE) {
            contentView.setVisibility(GONE); // 防止调用了setVisibility()函数但显示内容仍然可见
        } else {
            contentView.setVisibility(VISIBLE);
        }
    }

    private void postRefresh() {
        // refresh() always runs from the posted Runnable, never inline, so every caller defers it.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }



    //==============响应方法==========================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHParticipant.ApplyFloorStatusChange status) {
        // Delivered on the main thread to every registered member view for each floor-status
        // change, and handed to the subclass hook.
        onFloorStatusChanged();
    }

    protected void updateStatus(MHIMemberViewModel model) {
        // A null model leaves the set empty. conference is read without a null check, so it must
        // be set whenever a model is passed.
        showStatuses.clear();

        if (model != null ) {
            IMHParticipant pptShower = conference.getPptShower();
            // When the participant is the presenter (user ids matched ignoring case), the method
            // returns with the set left empty, so no status is reported for the presenter.
            if (pptShower != null&&conference.getPptShower().getUserId().equalsIgnoreCase(model.getParticipant().getUserId())){
                MxLog.info(model.getParticipant().getName());
                return;
            }


            if (model.getStreamStatus() == IMHVideoStream.Status.LOADING) {
                showStatuses.add(statusLoading);
            }
            if (model.isLocalNetBad()) {
                showStatuses.add(MHMemberCommonView.statusNetBadLocal);
            }

            IMHParticipant participant = getParticipant();
            // Quality is marked bad when loss is high at any level, or when a HIGH or PPT stream
            // carries a QCIF or CIF picture; && binds tighter than ||, so LOW with high loss adds
            // it but LOW with CIF and normal loss does not.
            boolean fullscreen = streamLevel==MHStreamDescription.LevelEnum.HIGH || streamLevel==MHStreamDescription.LevelEnum.PPT;
            boolean isBad = model.isLoseRateHigh();
            boolean smallMeetingPic = model.getVideoSize() ==   IMHQosStatusVideo.SizeEnum.QCIF||model.getVideoSize() ==   IMHQosStatusVideo.SizeEnum.CIF;

            if (fullscreen&&smallMeetingPic||isBad){
                showStatuses.add(statusVideoQualityBad);
            }

            // Missing video ability and missing camera are not reported at the PPT level.
            if (!model.isVideoStatusOk()&&model.isVideoEnabled()&&streamLevel!=MHStreamDescription.LevelEnum.PPT) {
                showStatuses.add(statusNoVideoAbility);
            }



            if (model.getCallStatus() != IMHParticipant.CallStatus.IN_CONF) {
                showStatuses.add(statusNotInConf);
            }


            if (!model.isCameraExists() &&streamLevel!=MHStreamDescription.LevelEnum.PPT) {

                showStatuses.add(statusNoCamera);
            }


            if (!model.isVideoEnabled()) {
                showStatuses.add(statusVideoTurnedOff);
            }


            // The presenter check here compares references; this status and the observed one share
            // priority 2, so when this is added the TreeSet discards the observed status below.
            if (participant != null && participant.isHidingController() && conference.getPptShower() != participant) {

                showStatuses.add(statusInControlModel);

            }
            // Observed mode is not shown on TV builds.
            if (!MHConstants.isTv() && participant != null && participant.isObservedType()) {
                showStatuses.add(statusInObservedModel);
            }


        }
    }

    /**
     * 获取用户离会原因
     *
     * @param callStatus 用户呼叫状态
     * @return 呈现在UI上的用户离会描述文字
     */
    protected String getCallStatusText(IMHParticipant.CallStatus callStatus) {
        // Null and any status without a case, such as IN_CONF, give an empty string.
        if (callStatus == null) {
            return "";
        }
        String callstatusString = "";
        switch (callStatus) {
            case NOT_IN_CONF_NORMAL:

                //未入会 - 用户离会 - 正常释放
                callstatusString = "用户已离会";
                // The exam-touchscreen text is checked before the recorder text, so it wins when
                // both flags are set; the generic user text is the fallback. The other cases
                // follow the same order.
                if (MHAppRuntimeInfo.isExamTouchscreen()) {
                    callstatusString = "考生已离开";
                } else if (MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备已断开";
                }

                break;

            case NOT_IN_CONF_ABNORMAL_CLEARING:

                //未入会 - 用户离会 - 异常释放
                callstatusString = "用户异常离会";
                if (MHAppRuntimeInfo.isExamTouchscreen()) {
                    callstatusString = "考生异常离开";
                } else if (MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备异常断开";
                }

                break;

            case NOT_IN_CONF_BUSY:
                //未入会 - 用户忙
                callstatusString = "用户忙";
                if (MHAppRuntimeInfo.isExamTouchscreen() || MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备忙";
                }


                break;

            case NOT_IN_CONF_IN_DEVICE_CONTROL:
                //未入会 - 被控

                callstatusString = "仅接受管理员呼叫";
                break;

            case NOT_IN_CONF_KICK_FROM_CONFER:
                //未入会 - 用户离会 - 被踢掉线
                callstatusString = "用户被挂断";

                if (MHAppRuntimeInfo.isExamTouchscreen() || MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备被挂断";
                }


                break;

            case NOT_IN_CONF_KICK_FROM_GROUP:
                //未入会 - 用户离会 - 被踢出会场
                callstatusString = "用户已离开会议";
                if (MHAppRuntimeInfo.isExamTouchscreen()) {
                    callstatusString = "考生已离开考试";
                } else if (MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备已退出";
                }

                break;

            case NOT_IN_CONF_NO_ANSWER:
                //未入会 - 用户无应答
                callstatusString = "用户无应答";
                if (MHAppRuntimeInfo.isExamTouchscreen() || MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备无应答";
                }

                break;

            case NOT_IN_CONF_REJECT:
                //未入会 - 用户已拒接
                callstatusString = "用户已拒接";
                if (MHAppRuntimeInfo.isExamTouchscreen() || MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备已拒接";
                }


                break;

            case NOT_IN_CONF_UNREACHABLE:
                //未入会 - 用户不可达
                callstatusString = "用户关机或网络不通";
                if (MHAppRuntimeInfo.isExamTouchscreen()) {
                    callstatusString = "设备关机或网络不通";
                } else if (MHAppRuntimeInfo.isMsRecorder()) {
                    callstatusString = "设备断开";
                }
                break;

            default:
                break;
        }

        MxLog.debug(getLogName(), callstatusString);
        return callstatusString;
    }


    public static MHMemberCommonView inflateMemberView(View parentView, int stubResId) {

        // Swaps the stub's layout for the device type before inflating: app builds get phone
        // layouts, other builds box layouts, keeping the fullscreen or normal variant, e.g.
        // stub_box becomes stub_phone in an app. A stub with no layout (id 0) gets the normal
        // variant.
        ViewStub stub = (ViewStub) parentView.findViewById(stubResId);
        int stubLayoutId = stub.getLayoutResource();

        if (MHConstants.isApp()) {
            if (stubLayoutId == R.layout.conf_member_view_stub_fullscreen_box) { //App: box->phone, fullscreen_box->fullscreen_phone
                stub.setLayoutResource(R.layout.conf_member_view_stub_fullscreen_phone);
            } else if (stubLayoutId == R.layout.conf_member_view_stub_box || stubLayoutId == 0) {

                stub.setLayoutResource(R.layout.conf_member_view_stub_phone);
            }
        } else if (stubLayoutId == R.layout.conf_member_view_stub_fullscreen_phone) { //TV/Box: phone->box, fullscreen_phone->fullscreen_box

            stub.setLayoutResource(R.layout.conf_member_view_stub_fullscreen_box);
        } else if (stubLayoutId == R.layout.conf_member_view_stub_phone || stubLayoutId == 0) {
            stub.setLayoutResource(R.layout.conf_member_view_stub_box);
        }

        // The inflated root must be an MHMemberCommonView or the cast throws; an inflated ViewStub
        // leaves the hierarchy, so the same stub id can be inflated only once.
        return (MHMemberCommonView) stub.inflate();
    }
}
