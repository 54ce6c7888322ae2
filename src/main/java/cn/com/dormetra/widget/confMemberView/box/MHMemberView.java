/*
 * Renders one conference participant as a tile: a decoder surface for video, with an avatar, name,
 * chairman label, lock, priority, mute, volume, floor-request, inviting and status overlays on
 * top. layoutMember scales a layout-control rectangle to the parent's pixels, places the tile
 * there and gives the same rectangle to the decoder surface, optionally grown by a videoTransition
 * margin. refresh reads memberViewModel and updates every overlay in a fixed order, ending with
 * refreshSurfaceState, which decides whether video or the avatar shows. onModelChanged sends a
 * lone voice-level event to the volume icon alone and every other change to refresh, and a border
 * is stroked around topContainer after the children draw.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.model.MHIMemberViewModel;
import cn.com.dormetra.model.MHWatch4MemberView;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.ConfLayoutControl;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.MHChangedInfo;

import java.util.Iterator;

/**
 * 会议成员视图
 */

public class MHMemberView extends MHMemberCommonView {

    /**
     * These fields are static, so every tile shares them: they hold the bounds from whichever
     * instance ran layoutMember most recently.
     */
    public static int scaledLeft;
    public static int scaledRight;
    public static int scaledTop;
    public static int scaledBottom;

    /**
     * Per-instance copy of the last layoutMember bounds. When dragging is allowed, getBorderRect
     * lays the tile back out to these bounds.
     */
    private int memberLeft;
    private int memberRight;
    private int memberTop;
    private int memberBottom;


    /**
     * Placeholder for the decoder surface. getDecoderView inflates it once and then sets this
     * field to null, which marks the surface as created.
     */
    protected ViewStub surfaceStub;
    protected MHStreamDescription.DecoderView decoderView;
    protected FrameLayout topContainer;
    protected ImageView avatarView;
    protected TextView chairmanView;
    protected TextView nameView;
    protected ImageView lockIndicator;
    protected ImageView priorityIndicator;
    protected ViewGroup invitingContainer;
    protected ImageView invitingDots;
    protected TextView videoStateView;
    protected ImageView videoOffIndicator;
    /**
     * May be null when the inflated layout has no ivApplyFloor view, so refreshApplyFloorIndicator
     * checks for it.
     */
    @Nullable
    protected ImageView applyFloorIndicator;
    protected ViewGroup bottomInfoContainer;
    protected ViewGroup topNetworkContainer;
    protected ImageView confMuteIcon;
    protected ImageView muteMicIcon;


    /**
     * Translucent background behind call-status text. highlightColor is the background for the
     * camera-off and video-off notices.
     */
    private final static int shadeColor = Color.parseColor("#80000000");
    public final static int highlightColor = Color.parseColor("#A6ff7800");
    protected boolean pendingRefresh = false;

    public MHMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean pinned = false;

    private boolean allowDrag = false;

    /**
     * Turns on the re-layout in getBorderRect that returns the tile to its layoutMember bounds.
     */
    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    @Override
    public void layoutMember(ConfLayoutControl.MemberViewLayoutRect position, int parentWidth, int parentHeight) {
        // Scales layout units to pixels. With parentWidth 1920, widthMax 4 and left 1, scaledLeft
        // is 1920/4*1 = 480, and right 3 gives 1440. The double division keeps parentWidth /
        // widthMax from truncating, and the final int cast drops the fraction.
        scaledLeft = (int) ((double) parentWidth / position.widthMax * position.left);
        scaledTop = (int) ((double) parentHeight / position.heightMax * position.top);
        scaledRight = (int) ((double) parentWidth / position.widthMax * position.right);
        scaledBottom = (int) ((double) parentHeight / position.heightMax * position.bottom);
        // Kept per instance because the next tile laid out overwrites the shared static fields.
        memberLeft = scaledLeft;
        memberTop = scaledTop;
        memberRight = scaledRight;
        memberBottom = scaledBottom;
        layout(scaledLeft, scaledTop, scaledRight, scaledBottom);
        {
            // decoderView must already exist at this point, so getDecoderView has to run before
            // the first layoutMember.
            Rect preferWindowRect = new Rect(scaledLeft, scaledTop, scaledRight, scaledBottom);
            ((MHTVSurfaceView) decoderView).setPreferWindowRect(preferWindowRect);

            // When a transition is set, the tile and topContainer are grown around these bounds
            // (see applyVideoTransition).
            if (videoTransition != null) {
                applyVideoTransition(scaledLeft, scaledTop, scaledRight, scaledBottom, videoTransition);
            }
        }

    }

    @Override
    public boolean isCoverEnabled() {
        return pinned;
    }

    @Override
    protected void initChildViews() {
        topNetworkContainer = (ViewGroup) findViewById(R.id.layoutTopNetworkStatus);
        videoStateView = (TextView) findViewById(R.id.tvVideoState);
        videoOffIndicator = (ImageView) findViewById(R.id.ivVideoOffIndicator);
        bottomInfoContainer = (ViewGroup) findViewById(R.id.layoutBottomInfoContainer);
        applyFloorIndicator = (ImageView) findViewById(R.id.ivApplyFloor);
        invitingDots = (ImageView) findViewById(R.id.invitingDots);
        invitingContainer = (ViewGroup) findViewById(R.id.invitingContainer);
        priorityIndicator = (ImageView) findViewById(R.id.ivPriorityIndicator);
        lockIndicator = (ImageView) findViewById(R.id.ivLockIndicator);
        nameView = (TextView) findViewById(R.id.tvName);
        chairmanView = (TextView) findViewById(R.id.tvChairman);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        topContainer = (FrameLayout) findViewById(R.id.layoutTopContainer);
        surfaceStub = (ViewStub) findViewById(R.id.stub_surfaceView);
        confMuteIcon = (ImageView) findViewById(R.id.ivConfMute);
        muteMicIcon = (ImageView) findViewById(R.id.ivMuteMic);
        // Starting text, shown until refreshName sets the member's name.
        if (nameView != null) {
            String coName = getResources().getString(R.string.co_name_chinese);
            nameView.setText(coName + "科技");
        }
    }


    @Override
    protected void initViewLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mx_conf_member_layout_new, this);
    }

    @Override
    protected void initListeners() {
        // Pads topContainer, so initChildViews must have bound it before this runs.
        applyPadding();
    }

    protected void applyPadding() {
        // Insets topContainer's content by the cover border width, the area that dispatchDraw
        // strokes around.
        int padding = getCoverBorderWidth();
        topContainer.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // A focused tile uses coverBorderStyle as the stroke width and coverBorderAlpha as the
        // colour. An unfocused tile uses coverBorderWidth and coverBorderColor. A width of 0 skips
        // drawing.
        int width = isFocused() ? coverBorderStyle : coverBorderWidth;
        if (width != 0) {
            borderPaint.setColor(isFocused() ? coverBorderAlpha : coverBorderColor);
            borderPaint.setStrokeWidth(width);
            Rect borderRect = getBorderRect();
            // A Rect's right and bottom edges are exclusive, so pulling them in by one keeps the
            // stroke on the last visible column and row.
            borderRect.right--;
            borderRect.bottom--;
            canvas.drawRect(borderRect, borderPaint);
        }
    }


    @Override
    protected Rect getBorderRect() {
        // Snaps the tile back to its saved layoutMember bounds before measuring. The re-layout is
        // skipped while any saved edge is 0, which includes a tile placed at left 0 or top 0.
        if (allowDrag&&memberLeft!=0&&memberTop!=0&&memberRight!=0&&memberBottom!=0){
            layout(memberLeft,memberTop,memberRight,memberBottom);
        }
        // The border follows topContainer's bounds, not the whole view's.
        return WidgetUtil.getLocalBounds(topContainer);
    }

    @Override
    public MHStreamDescription.DecoderView getDecoderView() {
        // The first call inflates the stub and caches the surface, and later calls return the
        // cached decoderView. Until the first call, decoderView is null.
        if (surfaceStub != null) {
            surfaceStub.inflate();
            surfaceStub = null;
            decoderView = (MHStreamDescription.DecoderView) findViewById(R.id.surfaceView);
        }
        return decoderView;
    }

    @Override
    protected void setSurfaceViewVisible(boolean show) {
        super.setSurfaceViewVisible(show);
        // INVISIBLE rather than GONE keeps the avatar's layout space while video covers it.
        avatarView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        MxLog.debug(getLogName(), "||showSurfaceView=", show);
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isInEditMode()) {
            return;
        }
        MxLog.debug(getLogName(), changed, left, top, right, bottom);

        // There is nothing to sync until getDecoderView has created the surface.
        if (decoderView != null) {
            ((MHTVSurfaceView) decoderView).onParentLayout();
            if (videoTransition != null) {
                // This runs only when layoutMember has not supplied a preferred rect. The
                // decoder's screen bounds become that rect and the transition is applied once;
                // later layouts find the rect set and skip it.
                if (((MHTVSurfaceView) decoderView).getPreferWindowRect() == null) {
                    ((MHTVSurfaceView) decoderView).setPreferWindowRect(WidgetUtil.getScreenBounds((View) decoderView));
                    applyVideoTransition(left, top, right, bottom, videoTransition);
                }
            }
        }

    }

    /**
     * @param videoTransition 让视频本身有个 padding效果，该参数就等于视频四边的空隙。
     */
    void applyVideoTransition(int left, int top, int right, int bottom, Rect videoTransition) {

        // Example: bounds 100,50,500,350 with a transition of -5,-5,5,5 give margins 95,45 and a
        // size of 410 by 310, so the tile grows 5 pixels on every side.
        WidgetUtil.setMargins(this, left + videoTransition.left, top + videoTransition.top, null, null);
        WidgetUtil.setSize(this, right - left + videoTransition.width(), bottom - top + videoTransition.height());

        // topContainer is sized from the decoder's preferred rect plus the same growth. Without a
        // preferred rect, topContainer keeps its current size.
        Rect preferWindowRect = ((MHTVSurfaceView) decoderView).getPreferWindowRect();

        if (preferWindowRect != null) {

            int width = preferWindowRect.width() + videoTransition.width();
            int height = preferWindowRect.height() + videoTransition.height();
            WidgetUtil.setSize(topContainer, width, height);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // While focused, names longer than 10 characters scroll endlessly (repeat limit -1), and
        // setSelected(true) is what lets a TextView marquee run. Losing focus restores end
        // ellipsis for names of any length.
        if (focused) {
            if (memberViewModel != null && memberViewModel.getName().length() > 10
                    && nameView.getEllipsize() != TextUtils.TruncateAt.MARQUEE
                    ) {
                nameView.setSelected(true);
                nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nameView.setMarqueeRepeatLimit(-1);
            }
        } else {
            nameView.setSelected(false);
            nameView.setTextIsSelectable(false);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }


    /**
     * Uses the same 10-character rule as onFocusChanged but changes only the ellipsize mode,
     * leaving the selected state as it is.
     */
    public void setMarquee(boolean marquee) {
        if (marquee) {
            if (memberViewModel != null && memberViewModel.getName().length() > 10
                    && nameView.getEllipsize() != TextUtils.TruncateAt.MARQUEE
                    ) {
                nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nameView.setMarqueeRepeatLimit(-1);
            }
        } else {
            if (memberViewModel != null && memberViewModel.getName().length() > 10) {
                nameView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }


    private void setInvitingVisible(boolean inviting) {
        // Acts only on a real change, so repeated refreshes do not restart the animation. Each
        // show loads the animation drawable from resources and starts it; each hide stops whatever
        // animation the dots hold.
        if (inviting != (invitingContainer.getVisibility() == View.VISIBLE)) {
            MxLog.debug(getLogName(), inviting);
            if (inviting) {
                invitingContainer.setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.mx_conf_member_inviting_animation);
                invitingDots.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else {
                Drawable drawable = invitingDots.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                invitingContainer.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public View getContentView() {
        return topContainer;
    }

    @Override
    protected void refresh() {


        // refreshPending is set here only while it is false, so once it becomes true this method
        // never clears it.
        if (!refreshPending) {
            refreshPending = isVideoRunning();
        }

        MxLog.debug(getLogName(), memberViewModel, refreshPending);
        // With no model, the whole content is hidden and no overlay is updated. If needsRefresh is
        // false, the method returns before any child is touched.
        if (memberViewModel == null) {
            MxLog.debug("model is null");
            topContainer.setVisibility(View.INVISIBLE);
            return;
        } else if (!needsRefresh()) {
            MxLog.debug("shouldRefreshNow() = false");
            return;
        } else {
            if (topContainer.getVisibility() == View.INVISIBLE || topContainer.getVisibility() == View.GONE) {
                topContainer.setVisibility(View.VISIBLE);
            }

        }

        // The order matters for the avatar: refreshVideoOff sets its visibility, then
        // refreshSurfaceState sets it again through setSurfaceViewVisible, so the surface decision
        // wins.
        refreshChairman();
        refreshName();
        refreshAvatar();
        refreshLockIndicator();
        refreshPriorityIndicator();
        refreshMuteIcon();
        refreshVolumeIcon();
        refreshApplyFloorIndicator();
        refreshVideoState();
        refreshInviting();
        refreshVideoOff();
        refreshSurfaceState();

    }

    protected void refreshName() {
        if (memberViewModel != null) {
            // With a model but needsRefresh false, the current name and its visibility are kept.
            if (needsRefresh()) {
                String name = getMemberName();
                nameView.setText(name);
                nameView.setVisibility(View.VISIBLE);
            }
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

    protected void refreshSurfaceState() {
        //视频展示的几个前提条件
        boolean show = isStreamAvailable() && isVideoEnabled()
                && isConfReady();//会议还没准备好，不能展示视频
        // Video first needs a stream, video enabled and a ready conference. In
        // REFRESH_WHEN_STREAM_RUNNING mode it then shows only if refreshPending is true. In other
        // modes it shows when the status is RUNNING, or when refreshPending is true and the status
        // is not LOAD_TIMEOUT.
        if (show) {
            if (refreshMode == IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_RUNNING) {
                show = refreshPending;
            } else {
                show = (getVideoStatus() == IMHVideoStream.Status.RUNNING || (refreshPending && getVideoStatus() != IMHVideoStream.Status.LOAD_TIMEOUT));
            }
        }
        // Evaluates as (pptShower present and same member id) || show, so the participant sharing
        // the presentation always gets the surface.
        setSurfaceViewVisible(conference.getPptShower() != null && getParticipant().getMemberId() == conference.getPptShower().getMemberId() || show);
    }

    protected void refreshChairman() {
        if (memberViewModel != null) {
            if (memberViewModel.getConventioneerType() == MHIMemberViewModel.ConventioneerType.ChairMan) {
                chairmanView.setVisibility(View.VISIBLE);
            } else {
                chairmanView.setVisibility(View.GONE);
            }
        } else {
            chairmanView.setVisibility(View.GONE);
        }
    }

    protected void refreshAvatar() {

        // The empty-member image appears only when the placeholder flag is set and there is no
        // model. Otherwise the contact's photo is shown, or the image is cleared when no contact
        // is found.
        if (isPlaceholderShown() && memberViewModel == null) {
            avatarView.setImageResource(R.drawable.mx_conf_member_null);
        } else {

            IMHParticipant participant = memberViewModel != null ? memberViewModel.getParticipant() : null;
            MHIContact contact = (participant != null ? ContactUtil.getContactById(participant.getContactId()) : null);

            if (contact == null) {
                avatarView.setImageBitmap(null);
            } else {
                ContactPhotoHelper.of(contact).showPhoto(true, avatarView);
            }
        }
    }

    private boolean placeholderShown;

    /**
     * 仅当没有 memberViewModel 时，placeholder才会真正显示占位
     */
    protected void setPlaceholderShown(boolean show) {
        this.placeholderShown = show;
    }

    private boolean isPlaceholderShown() {
        return placeholderShown;
    }


    protected void refreshLockIndicator() {

        if (memberViewModel != null) {
            lockIndicator.setVisibility(memberViewModel.isLocked() ? View.VISIBLE : View.GONE);
        } else {
            lockIndicator.setVisibility(View.GONE);
        }
    }

    protected void refreshPriorityIndicator() {
        if (memberViewModel != null) {
            priorityIndicator.setVisibility(memberViewModel.isPriority() ? View.VISIBLE : View.GONE);
        } else {
            priorityIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新说话状态
     */
    protected void refreshVolumeIcon() {
        // Checks in priority order. Conference mute shows the muted icon; a muted mic shows the
        // volume_0 icon; otherwise voice levels 0 to 5 pick the matching icon (level 3 shows
        // volume_3). Any other level hides the icon.
        if (memberViewModel.getTalkingStatus() == MHIMemberViewModel.TalkingStatus.IS_MUTED) {
            confMuteIcon.setImageResource(R.drawable.mx_icon_muted);
            confMuteIcon.setVisibility(View.VISIBLE);
        } else {
            if (memberViewModel.isMicMuted()) {
                confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_0);
                confMuteIcon.setVisibility(View.VISIBLE);
            } else {
                if (memberViewModel != null) {
                    switch (memberViewModel.getVoiceLevel()) {

                        // The second setImageResource replaces the first, so level 0 ends up
                        // showing volume_0.
                        case 0:
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_1);
                            confMuteIcon.setVisibility(View.VISIBLE);
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_0);
                            break;
                        case 1:
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_1);
                            confMuteIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_2);
                            confMuteIcon.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_3);
                            confMuteIcon.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_4);
                            confMuteIcon.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            confMuteIcon.setImageResource(R.drawable.mx_icon_unmuted_volume_5);
                            confMuteIcon.setVisibility(View.VISIBLE);
                            break;
                        default:
                            confMuteIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    confMuteIcon.setVisibility(View.GONE);
                }
            }


        }

    }


    protected void refreshMuteIcon() {
        if (memberViewModel != null) {
            muteMicIcon.setVisibility(memberViewModel.isMicMuted() ? View.VISIBLE : View.GONE);
        } else {
            muteMicIcon.setVisibility(View.GONE);
        }
    }

    protected void refreshApplyFloorIndicator() {
        // Starts from the model's applied-floor flag.
        boolean show = memberViewModel != null ? memberViewModel.isAppliedFloor() : false;

        //发言人申请发言时显示该标识
        if (memberViewModel != null && 1 == SharePreferenceUtil.getProductType() && !conference.isCourseConf()) {
            IMHParticipant participant = memberViewModel.getParticipant();
            show = (memberViewModel != null && conference.getTakeAttendance() != null
                    && participant != null
                    && participant.getUserId()
                    .equalsIgnoreCase(conference.getTakeAttendance().getUserId()))
                    && participant.getApplyFloorStatus()
                    == IMHParticipant.ApplyFloorStatus.APPLY_FLOOR_ING;
        }

        if (applyFloorIndicator != null) {
            if (show) {
                applyFloorIndicator.setVisibility(View.VISIBLE);
            } else {
                applyFloorIndicator.setVisibility(View.GONE);
            }
        }
    }

    protected void refreshInviting() {
        if (memberViewModel != null) {
            boolean inviting = memberViewModel.getCallStatus() == IMHParticipant.CallStatus.INVITING;
            setInvitingVisible(inviting);
        } else {
            setInvitingVisible(false);
        }
    }


    protected void refreshVideoOff() {
        // Only in-conference members get the video-off indicator. It and the avatar both show when
        // there is no camera and video is disabled, and the avatar is hidden otherwise. Outside
        // the conference, avatar visibility is left to the other steps.
        if (memberViewModel != null && memberViewModel.getCallStatus() == IMHParticipant.CallStatus.IN_CONF) {
            videoOffIndicator.setVisibility(!memberViewModel.isCameraExists() && !memberViewModel.isVideoEnabled() ? View.VISIBLE : View.GONE);
            avatarView.setVisibility(!memberViewModel.isCameraExists() && !memberViewModel.isVideoEnabled() ? View.VISIBLE : View.GONE);
        } else {
            videoOffIndicator.setVisibility(View.GONE);
        }
    }

    protected void refreshVideoState() {
        if (memberViewModel != null) {
            // updateStatus brings showStatuses up to date from the model before its first entry is
            // read.
            updateStatus(memberViewModel);

            ShowStatus currentStatus = getCurrentStatus();

            if (currentStatus == null) {
                videoStateView.setVisibility(View.GONE);
                topNetworkContainer.setVisibility(View.GONE);
            } else if (currentStatus == statusNotInConf) {
                // The member's own tile shows no call-status text. Other tiles show the text for
                // their call status, and null or empty text hides the label.
                String text = memberViewModel.getParticipant().isMyself() ? "" : getCallStatusText(memberViewModel.getCallStatus());

                if (text != null && !text.equals("")) {
                    videoStateView.setText(text);
                    videoStateView.setBackgroundColor(shadeColor);
                    videoStateView.setVisibility(View.VISIBLE);
                } else {
                    videoStateView.setVisibility(View.GONE);
                }
            } else if (currentStatus == statusNoCamera) {

                if (memberViewModel.getParticipant().isMyself()) {
                    videoStateView.setText("您未打开摄像头");
                } else {
                    videoStateView.setText("对方未打开摄像头");
                }


                videoStateView.setBackgroundColor(highlightColor);
                videoStateView.setVisibility(View.VISIBLE);
            } else if (currentStatus == statusNoVideoAbility) {
                videoStateView.setText("视频已关闭");
                videoStateView.setBackgroundColor(highlightColor);
                videoStateView.setVisibility(View.VISIBLE);
            } else if (currentStatus == statusLoading) {
                // 该状态下不改变提示

            } else {
                // Any status not handled above hides the label.
                videoStateView.setVisibility(View.GONE);
            }
        }
    }


    protected void clearStatusPair() {
        // 处理视频带宽差的提示
        boolean contains = showStatuses.contains((statusNetBadLocal));
        // The two statuses are removed together, and only when the local one is present. A bad
        // video quality status on its own stays.
        if (contains) {
            showStatuses.remove(statusNetBadLocal);
            showStatuses.remove(statusVideoQualityBad);
        }


    }

    protected ShowStatus getCurrentStatus() {
        clearStatusPair();
        ShowStatus showStatus = null;
        // Takes the first entry the collection's iterator yields, so display priority comes from
        // showStatuses' ordering. An empty collection yields null.
        Iterator<ShowStatus> iterator = showStatuses.iterator();
        if (iterator.hasNext()) {
            showStatus = iterator.next();
        }
        MxLog.debug(getLogName(), showStatuses, showStatus);
        return showStatus;
    }


    @Override
    protected void onFloorStatusChanged() {
        refreshApplyFloorIndicator();
    }

    public void setVideoTransition(Rect videoTransition) {
        MxLog.debug(videoTransition);
        this.videoTransition = videoTransition;
    }

    private Rect videoTransition = null;

    @Override
    protected void onModelChanged(MHChangedInfo changes) {

        // A change made of exactly one voice-level event updates only the volume icon. An empty
        // change or one with several events triggers a full refresh.
        if (changes.getEvents().size() == 1 && changes.getEvents().get(0) instanceof MHWatch4MemberView.VOICE_LEVEL_CHANGED) {
            refreshVolumeIcon();
        } else {
            refresh();
        }
    }
}
