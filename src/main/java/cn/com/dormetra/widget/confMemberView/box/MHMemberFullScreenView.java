/*
 * Renders one conference member as a full-screen tile. It inflates the full-screen layout and its
 * view stub, then points the indicator fields inherited from MHMemberView at the full-screen
 * children, hiding the views they held before. Each refresh adds three steps to the base refresh:
 * a network-bad check built from the video size, the member's own streams and the loss rate; a
 * resolution label update; and the battery spacer. The alarmText and alarmHidden fields, set
 * through setAlarmText and setAlarmHidden, override what refreshVideoState leaves in the
 * video-state label.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.util.Set;
import java.util.TreeSet;

public class MHMemberFullScreenView extends MHMemberView{

    TextView resolutionText;
    ImageView networkBadIcon;
    ImageView topRightBg;
    View batterySpaceView;
    RelativeLayout leftTopLayout;
    protected TextView memberNameText;

    protected ViewGroup topNetworkStatusLayout;

    /**
     * Priority-0 status put into statusSet when video quality is judged bad. Because statusSet is
     * a TreeSet, membership checks go through the ShowStatus ordering rather than equals.
     */
    private static final MHMemberCommonView.ShowStatus videoQualityBadStatus = new MHMemberCommonView.ShowStatus(0, "RightTop_ShowStatus_Vedio_Quality_Bad");

    /**
     * Reused on every collectShowStatuses call: it is cleared first and then returned itself, so
     * the returned set changes on the next call.
     */
    private TreeSet<MHMemberCommonView.ShowStatus> statusSet = new TreeSet<>();

    /**
     * Only the TV branch of refreshVideoState reads this flag.
     */
    private boolean alarmHidden = false;
    /**
     * Non-null means an alarm message owns the video-state label; on phones refreshVideoState
     * re-shows this text instead of the computed state.
     */
    private String alarmText = null;


    LinearLayout fullScreenLayout;





    public MHMemberFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // pendingRefresh is raised only on non-TV devices; on TV the value left by the base
        // constructor stays as it is.
        if (!MHConstants.isTv()) {
            pendingRefresh = true;
        }
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        networkBadIcon = (ImageView) findViewById(R.id.img_network_bad);
        resolutionText = (TextView) findViewById(R.id.tv_resolution_top_right);
        batterySpaceView = findViewById(R.id.battery_space_view);
        fullScreenLayout = (LinearLayout) findViewById(R.id.layout_fllScreen);
        topRightBg = (ImageView) findViewById(R.id.im_conf_right_top_bg);
        leftTopLayout  = (RelativeLayout) findViewById(R.id.rl_conf_left_top);
        topNetworkStatusLayout = (ViewGroup) findViewById(R.id.layoutTopNetworkStatus);

        memberNameText = (TextView) findViewById(R.id.tvLabMemberName);

        // The tvChairman label gets the chairman-and-block string, while the top-right chairman
        // label bound in bindFullScreenViews gets the plain chairman string.
        TextView tv  =(TextView) findViewById(R.id.tvChairman);
        tv.setText(StringResourceUtil.getInstance().getString2(R.string.mx_conference_chairman_and_block));

    }

    @Override
    protected void initViewLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mx_conf_member_layout_full_screen_new, this);

        // The stub is inflated at once so the views inside it exist for the later findViewById
        // lookups.
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
        viewStub.inflate();
    }


    @Override
    public MHStreamDescription.DecoderView getDecoderView() {
        return super.getDecoderView();
    }




    /**
     * One flag drives the full-screen layout, the top-right background and the top-left block
     * together: VISIBLE when true, GONE when false.
     */
    public void setInvitingVisible(boolean invitingVisible){
        fullScreenLayout.setVisibility(invitingVisible?View.VISIBLE:View.GONE);
        topRightBg.setVisibility(invitingVisible?View.VISIBLE:View.GONE);
        leftTopLayout.setVisibility(invitingVisible?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initListeners() {
        // Base setup runs first; bindFullScreenViews then hides whatever views the inherited
        // fields hold at that point and replaces them.
        super.initListeners();

        bindFullScreenViews();


        if (bottomInfoContainer != null) {
            bottomInfoContainer.setVisibility(GONE);
        }

        if (applyFloorIndicator != null) {
            applyFloorIndicator.setVisibility(GONE);
            // Clearing the field makes later null checks on applyFloorIndicator skip it, as the
            // subclasses' postRefresh does.
            applyFloorIndicator = null;
        }
    }

    /**
     * For each inherited indicator field, the view it holds is hidden before the field is pointed
     * at the full-screen counterpart. Reversing the order would leave the old view on screen with
     * no field referring to it.
     */
    private void bindFullScreenViews() {
        if (videoStateView != null)  {videoStateView.setVisibility(GONE);}
        videoStateView = (TextView) findViewById(R.id.tvVideoState_fullscreen);

        if (nameView != null)  {nameView.setVisibility(GONE);}
        nameView = (TextView) findViewById(R.id.tvNameTopRight);

        if (confMuteIcon != null) {confMuteIcon.setVisibility(GONE);}
        confMuteIcon = (ImageView) findViewById(R.id.ivConfMute_fullScreen);

        if (muteMicIcon != null) {muteMicIcon.setVisibility(GONE);}
        muteMicIcon = (ImageView) findViewById(R.id.ivMuteMic_fullScreen);

        if (lockIndicator != null) {lockIndicator.setVisibility(GONE);}
        lockIndicator = (ImageView) findViewById(R.id.ivLockIndicator_fullScreen);

        if (priorityIndicator != null) {priorityIndicator.setVisibility(GONE);}
        priorityIndicator = (ImageView) findViewById(R.id.ivPriorityIndicator_fullScreen);

        if (chairmanView != null) {chairmanView.setVisibility(GONE);}
        chairmanView = (TextView) findViewById(R.id.tvChairmanTopRight);
        chairmanView.setText(StringResourceUtil.getInstance().getString2(R.string.mx_conference_chairman));

        videoOffIndicator.setImageResource(R.drawable.mx_icon_conf_member_video_off_indicator_full);
    }



    /**
     * Zero border width and zero padding let the video fill the tile edge to edge.
     */
    @Override
    protected void applyPadding(){
        coverBorderWidth = 0;
        topContainer.setPadding(0, 0, 0, 0);
    }



    @Override
    protected void refresh() {
        super.refresh();

        //全屏界面需要显示网络差
        updateNetworkBadVisibility();

        updateResolutionText();

        updateBatteryVisibility();
    }

    /**
     * Shows the spacer whenever both screen dimensions are non-negative. Nothing in this method
     * hides it again, so once shown it stays.
     */
    private void updateBatteryVisibility() {
        if(MHAppRuntimeInfo.getScreenWidth()>=0&&MHAppRuntimeInfo.getScreenHeight()>=0){
            batterySpaceView.setVisibility(View.VISIBLE);
        }


    }

    private void updateNetworkBadVisibility() {
        //根据状态集合是否包含网络差做标记
        Set<MHMemberCommonView.ShowStatus> status = collectShowStatuses();

        // When disabled, the icon and the top banner keep whatever visibility they last had.
        if (!MHAppRuntimeInfo.isEnabled()){
            return;
        }

        if(status.contains(videoQualityBadStatus)) {
            if(!MHConstants.isTv()) {
                networkBadIcon.setVisibility(VISIBLE);
            }
            // The top banner needs the tip not to be disabled, a conference, and neither recording
            // nor live streaming. If any of these fails, the banner keeps its previous visibility
            // rather than being hidden.
            if (!MHAppRuntimeInfo.isTopNetworkTipDisabled() && conference!=null && !conference.isRecording() && !conference.isLiving()) {
                topNetworkStatusLayout.setVisibility(VISIBLE);

            }

        } else {
            // Without bad quality the banner is hidden on every device, but the icon is hidden
            // only on phones.
            topNetworkStatusLayout.setVisibility(GONE);
            if(!MHConstants.isTv()) {
                networkBadIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns an empty set when memberViewModel is null.
     */
    @NonNull
    private Set<MHMemberCommonView.ShowStatus> collectShowStatuses() {
        statusSet.clear();

        if (memberViewModel != null) {
            IMHParticipant participant = getParticipant();
            // cond1 holds when the received video is at QCIF or CIF.
            boolean cond1 = (memberViewModel.getVideoSize() == IMHQosStatusVideo.SizeEnum.QCIF || memberViewModel.getVideoSize() == IMHQosStatusVideo.SizeEnum.CIF);
            // 自己未发送高清流和PPT流时，低分辨率不算网络差
            boolean notLocalWithoutHighStream = !(participant != null && participant.isMyself()
                    && !participant.isTheStreamExist(MHStreamDescription.LevelEnum.HIGH)
                    && !participant.isTheStreamExist(MHStreamDescription.LevelEnum.PPT));

            // Example: a remote member at CIF is flagged through cond1. The local member at CIF,
            // sending neither a HIGH nor a PPT stream, is flagged only if isLoseRateHigh returns
            // true.
            boolean cond2 = memberViewModel.isLoseRateHigh();
            // 以上两个条件同时达成 或 cond2 成立都属于网络糟糕
            if ((notLocalWithoutHighStream && cond1) || cond2) {
                statusSet.add(videoQualityBadStatus);
            }
        }

        return statusSet;
    }

    @Override
    protected void clearStatusPair() {
        // 手机上去除网络差的标签
        if (!MHConstants.isTv() && showStatuses.contains(statusVideoQualityBad)) {
            showStatuses.remove(statusVideoQualityBad);
        }
    }

    private void updateResolutionText() {
        // A missing model, a missing size, or a video status that is not OK makes the label
        // invisible and returns early.
        if(memberViewModel == null ||
                memberViewModel.getVideoSize()  == null
                || !memberViewModel.isVideoStatusOk()) {
            resolutionText.setVisibility(View.INVISIBLE);
            return;
        }

        IMHQosStatusVideo.SizeEnum sizeEnum = memberViewModel.getVideoSize();
        // The switch sets label text per size, with QCIF and CIF sharing one label and NONE
        // reusing the 720 label. Any visibility it sets is replaced by the final line, but the
        // text stays updated.
        switch (sizeEnum) {
            case _1080:
                //1080P对应超清
                resolutionText.setText("超清");
                resolutionText.setVisibility(View.VISIBLE);
                break;
            case _720:
                resolutionText.setText("高清");
                resolutionText.setVisibility(View.VISIBLE);
                break;
            case VGA:
                resolutionText.setText("标清");
                resolutionText.setVisibility(View.VISIBLE);
                break;
            case QCIF:
                resolutionText.setText("低清");
                resolutionText.setVisibility(View.VISIBLE);
                break;
            case CIF:
                resolutionText.setText("低清");
                resolutionText.setVisibility(View.VISIBLE);
                break;
            case NONE:
                resolutionText.setText("高清");
                resolutionText.setVisibility(MHConstants.isTv()? View.INVISIBLE: View.VISIBLE);
                break;
            default:
                resolutionText.setVisibility(View.INVISIBLE);
                break;
        }

        // 分辨率标签最终总是隐藏
        resolutionText.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void refreshLockIndicator() {
        super.refreshLockIndicator();
        if(!MHConstants.isTv()) {
            // After the base lock refresh, phones show the placeholder whenever there is no model
            // or its video status is not OK.
            this.setPlaceholderShown(!(memberViewModel != null && memberViewModel.isVideoStatusOk()));
        }
    }

    @Override
    protected void refreshVideoState() {
        super.refreshVideoState();

        // On TV the base result is kept and only hidden when alarmHidden is set; on phones a
        // non-null alarmText skips the status update and the alarm text is shown again.
        if (MHConstants.isTv()) {
            if (alarmHidden) {
                videoStateView.setVisibility(GONE);
            }
        } else {
            if (alarmText == null) {
                super.refreshVideoState();
                updateStatusIndicator();
            } else {
                // With a non-null value, setAlarmText writes the text straight to the label
                // without calling refreshVideoState, so the two methods do not recurse.
                setAlarmText(alarmText);
            }
        }
    }

    private void updateStatusIndicator() {
        if(memberViewModel != null){
            // updateStatus recomputes the inherited statuses from the model before
            // getCurrentStatus reads the current one.
            updateStatus(memberViewModel);
            MHMemberCommonView.ShowStatus currentStatus = getCurrentStatus();
            // With no current status, both the state label and the top banner are hidden.
            if(currentStatus == null){
                videoStateView.setVisibility(GONE);
                topNetworkStatusLayout.setVisibility(GONE);
            }else if(currentStatus == statusNetBadLocal) {
                if(!MHAppRuntimeInfo.isSifaFlavor()) {
                    topNetworkStatusLayout.setVisibility(VISIBLE);
                }
            } else if(currentStatus == statusVideoQualityBad){
                if(!MHAppRuntimeInfo.isSifaFlavor()) {
                    topNetworkStatusLayout.setVisibility(VISIBLE);
                }
            } else {
                topNetworkStatusLayout.setVisibility(GONE);
            }
        } else {
            topNetworkStatusLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置视频告警内容
     *
     * @param alarmText 视频告警内容，为 null 时重新刷新视频状态
     */
    public void setAlarmText(@Nullable String alarmText) {
        // The field is stored before branching, so refreshVideoState, reached on null, sees no
        // alarm and falls back to the computed state.
        this.alarmText = alarmText;
        if (alarmText == null) {
            refreshVideoState();
        } else {
            videoStateView.setText(alarmText);
            // The alarm text is drawn on highlightColor and made visible regardless of platform.
            videoStateView.setBackgroundColor(highlightColor);
            videoStateView.setVisibility(VISIBLE);
        }
    }

    public void setAlarmHidden(boolean alarmHidden) {
        // Stores the flag, then reruns refreshVideoState. Only the TV branch reads the flag, so on
        // phones the call just refreshes the state.
        this.alarmHidden = alarmHidden;
        refreshVideoState();
    }
}
