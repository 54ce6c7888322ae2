/*
 * Shows one conference participant as a tile on a phone screen. It inflates its own layout, and
 * the view fields are filled by the matching view-binding class. refresh() reads the member view
 * model and updates the name, avatar, lock, speaking, apply-floor, status text, inviting
 * animation, video-off indicator and video surface, in a fixed order. layoutMember() converts a
 * rectangle given in the layout control's grid units into pixel bounds. dispatchDraw() draws a
 * border over the children, and getDecoderView() inflates the video surface lazily, on the first
 * request only.
 */
package cn.com.dormetra.widget.confMemberView.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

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
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.MHChangedInfo;

public class MHPhoneMemberView extends MHMemberCommonView {

    private static final int MASK_COLOR = Color.parseColor("#80000000");
    public static final int ORANGE_COLOR = Color.parseColor("#A6ff7800");

    /**
     * Stays set until getDecoderView() inflates it, then becomes null, so a null stub means the
     * surface already exists (or the bindings were cleared).
     */
    @BindView(R.id.stub_phone_surfaceView)
    protected ViewStub stub_surfaceView;
    /**
     * Null until getDecoderView() is first called; it is not filled by view binding.
     */
    protected MHStreamDescription.DecoderView surfaceView;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.txt_member_name)
    TextView txtMemberName;
    @BindView(R.id.iv_priorityIndicator)
    ImageView ivPriorityIndicator;
    @BindView(R.id.checkbox_speaking)
    CheckBox checkboxSpeaking;
    @BindView(R.id.iv_lock)
    ImageView ivLock;
    @BindView(R.id.iv_apply)
    ImageView ivApply;
    @BindView(R.id.ivVideoOffIndicator)
    ImageView ivVideoOffIndicator;
    @BindView(R.id.invitingDots)
    ImageView invitingDots;
    @BindView(R.id.invitingContainer)
    FrameLayout invitingContainer;
    @BindView(R.id.layoutTopContainer)
    ConstraintLayout layoutTopContainer;
    @BindView(R.id.tvVideoState)
    TextView tv_VideoState;


    /**
     * When true and there is no model, refreshAvatar() shows the empty-member placeholder instead
     * of looking up a contact.
     */
    private boolean avatarDisabled;
    protected boolean visibleFlag = false;
    /**
     * Holds the last rectangle passed to setVideoTransition().
     */
    private Rect videoTransitionRect = null;

    public MHPhoneMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Android keeps the screen on while this view is visible in a window.
        setKeepScreenOn(true);
    }

    protected void showDefaultName() {
        // The field is null before binding and after unbind, hence the guard.
        if (txtMemberName != null) {
            String coName = getResources().getString(R.string.co_name_chinese);
            txtMemberName.setText(coName + "科技");
        }
    }

    /**
     * 初始化layout
     */
    @Override
    protected void initViewLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mx_conf_member_phone_layout, this);
    }

    @Override
    protected void initChildViews() {
        // Only applies the border padding here; content is filled later by refresh().
        postRefresh();
    }

    /**
     * The phone tile has no listeners of its own: taps reach it through the grid's adapter.
     */
    @Override
    protected void initListeners() {
    }

    protected void postRefresh() {
        // Pads the content container by the unselected border width, so child views sit inside the
        // frame that dispatchDraw() paints.
        int borderWidth = getCoverBorderWidth();
        layoutTopContainer.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    /**
     * 重新设置位置、大小
     */
    @Override
    public void layoutMember(ConfLayoutControl.MemberViewLayoutRect videoRect,
                  int videoWidth, int videoHeight) {
        // Scales each edge by pixels per grid unit, using doubles so the ratio is not truncated by
        // integer division; the int cast truncates. Example: videoWidth 1080, widthMax 4, left 1,
        // right 3 gives left 270 and right 810. A widthMax or heightMax of 0 makes the ratio
        // infinite, and the cast then yields Integer.MAX_VALUE (or 0 for NaN).
        int bwidth = videoWidth;
        int left = (int) (Double.valueOf(bwidth) / Double.valueOf(videoRect.widthMax) * videoRect.left);
        int bheight = videoHeight;
        int top = (int) (Double.valueOf(bheight) / Double.valueOf(videoRect.heightMax) * videoRect.top);
        int right = (int) (Double.valueOf(bwidth) / Double.valueOf(videoRect.widthMax) * videoRect.right);
        int bottom = (int) (Double.valueOf(bheight) / Double.valueOf(videoRect.heightMax) * videoRect.bottom);
        layout(left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border is painted on top of the video and the labels.
        super.dispatchDraw(canvas);
        Rect rect = getBorderRect();
        int border;
        // A selected tile uses the orange colour and the borderWidth field; an unselected tile
        // uses grey and the cover border width. A width of 0 skips drawing.
        if (isSelected()) {
            borderPaint.setColor(getResources().getColor(android.R.color.holo_orange_dark));
            border = borderWidth;
            rect.inset(borderWidth, borderWidth);
        } else {
            borderPaint.setColor(Color.parseColor("#dddddd"));
            border = getCoverBorderWidth();
            rect.inset(border, border);
        }
        if (border != 0) {
            borderPaint.setStrokeWidth(border);
            canvas.drawRect(rect, borderPaint);
        }
    }

    @Override
    protected Rect getBorderRect() {
        return WidgetUtil.getLocalBounds(layoutTopContainer);
    }

    @Override
    protected int getDefaultCoverBorderWidth() {
        return 1;
    }

    @Override
    public MHStreamDescription.DecoderView getDecoderView() {
        // ViewStub.inflate() removes the stub from its parent, so a second call would throw;
        // nulling the field makes inflation happen once.
        if (stub_surfaceView != null) {
            stub_surfaceView.inflate();
            stub_surfaceView = null;

            // The inflated layout must contain a view with this id whose class implements
            // DecoderView, or the cast fails.
            surfaceView = (MHStreamDescription.DecoderView) findViewById(R.id.surfaceView);
        }

        return surfaceView;
    }

    @Override
    protected void setSurfaceViewVisible(boolean showSurfaceView) {
        super.setSurfaceViewVisible(showSurfaceView);

        // INVISIBLE rather than GONE keeps the avatar's layout space while the video covers it.
        ivAvatar.setVisibility(showSurfaceView ? View.INVISIBLE : View.VISIBLE);
        MxLog.debug(getLogName(), "||showSurfaceView=", showSurfaceView);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            // Only names longer than 10 characters scroll. getName() must not return null here.
            // The TextView is selected because a marquee runs only on a selected or focused
            // TextView, and a repeat limit of -1 repeats forever.
            if (memberViewModel != null
                    && memberViewModel.getName().length() > 10
                    && txtMemberName.getEllipsize() != TruncateAt.MARQUEE) {
                txtMemberName.setSelected(true);
                txtMemberName.setEllipsize(TruncateAt.MARQUEE);
                txtMemberName.setMarqueeRepeatLimit(-1);
            }
        } else {
            // Losing focus always returns to an end ellipsis, whatever the name length.
            txtMemberName.setSelected(false);
            txtMemberName.setTextIsSelectable(false);
            txtMemberName.setEllipsize(TruncateAt.END);
        }
    }

    /**
     * Unlike onFocusChanged(), this does not select the TextView, so scrolling also depends on
     * selection state set elsewhere. The false branch resets only names longer than 10 characters.
     */
    public void setMarquee(boolean marquee) {
        if (marquee) {
            if (memberViewModel != null
                    && memberViewModel.getName().length() > 10
                    && txtMemberName.getEllipsize() != TruncateAt.MARQUEE) {
                txtMemberName.setEllipsize(TruncateAt.MARQUEE);
                txtMemberName.setMarqueeRepeatLimit(-1);
            }
        } else {
            if (memberViewModel != null
                    && memberViewModel.getName().length() > 10) {
                txtMemberName.setEllipsize(TruncateAt.END);
            }
        }
    }

    private void updateInviting(boolean isInviting) {
        boolean currentVisibility = invitingContainer.getVisibility() == View.VISIBLE;
        // Returns early when the container already matches, so repeated refreshes neither restart
        // the animation nor reload the drawable.
        if (isInviting == currentVisibility) {
            return;
        }
        MxLog.debug(getLogName(), isInviting);
        if (isInviting) {
            invitingContainer.setVisibility(View.VISIBLE);
            // A fresh AnimationDrawable is loaded from resources each time inviting starts; the
            // stop branch checks the type because the image may hold another drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.mx_conf_member_inviting_animation);
            invitingDots.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else {
            Drawable drawable = invitingDots.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
            invitingContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public View getContentView() {
        // Returns the inner container, the same view whose bounds getBorderRect() uses.
        return layoutTopContainer;
    }

    @Override
    protected void refresh() {
        // refreshPending is sticky here: once true it stays true, and it is only recomputed from
        // isVideoRunning() while it is false.
        if (!refreshPending) {
            refreshPending = isVideoRunning();
        }
        MxLog.debug(getLogName(), memberViewModel, refreshPending);

        // With no model, the content is hidden but keeps its layout space, and no child view is
        // touched.
        if (memberViewModel == null) {
            MxLog.debug("model is null");
            layoutTopContainer.setVisibility(View.INVISIBLE);
            return;
        }
        if (!needsRefresh()) {
            MxLog.debug("shouldRefreshNow() = false");
            return;
        }
        if (layoutTopContainer.getVisibility() == View.INVISIBLE || layoutTopContainer.getVisibility() == View.GONE) {
            layoutTopContainer.setVisibility(View.VISIBLE);
        }

        // Order matters: ivAvatar visibility is written by refreshVideoOffIndicator() and then by
        // setSurfaceViewVisible() inside refreshSurfaceVisibility(). Because the surface step runs
        // last, it decides the avatar's final state.
        bindModelState();
        refreshName();
        refreshAvatar();
        refreshLock();
        onAvatarRefreshed();
        onStatusRefreshed();
        refreshSpeakingState();
        refreshApplyIcon();
        refreshVideoStateText();
        refreshInviting();
        refreshVideoOffIndicator();
        refreshSurfaceVisibility();
    }

    protected void refreshName() {
        if (memberViewModel != null) {
            if (needsRefresh()) {
                String memberName = getMemberName();

                // conference.getChairman() must be non-null. Both flags add one parenthesised tag
                // holding the chairman label, then a comma and the self label when both apply; for
                // example, a chairman who is also this user gets both labels.
                boolean isMe = getParticipant().isMyself();
                boolean isChairman = conference.getChairman().getMemberId() == getParticipant().getMemberId();
                if (isMe || isChairman) {
                    memberName = memberName + "(" + (isChairman ? "主席" : "") + (isMe ? (isChairman ? ",我" : "我") : "") + ")";
                }

                txtMemberName.setText(memberName);
                txtMemberName.setVisibility(VISIBLE);
                MxLog.info("refresh name：" + memberName);
            }
        } else {
            txtMemberName.setVisibility(GONE);
        }
    }

    protected void refreshSurfaceVisibility() {
        // Video can show only when a stream exists, video is enabled and the conference is ready.
        boolean isFeasible = isStreamAvailable() && isVideoEnabled() && isConfReady(); // 是否可以显示视频
        boolean shouldShowVideo = false;
        if (isFeasible) {
            // In the stream-running mode, only the pending flag counts. Otherwise a RUNNING
            // status, or a pending refresh whose status is not LOAD_TIMEOUT, shows the video.
            if (refreshMode == IMHMemberView.RefreshMode.REFRESH_WHEN_STREAM_RUNNING) {
                shouldShowVideo = refreshPending;
            } else if (getVideoStatus() == IMHVideoStream.Status.RUNNING || (refreshPending && getVideoStatus() != IMHVideoStream.Status.LOAD_TIMEOUT)) {
                shouldShowVideo = true;
            }
        }
        // 特殊处理：如果是演示桌面
        if (conference.getPptShower() != null && getParticipant().getMemberId() == conference.getPptShower().getMemberId()) {
            shouldShowVideo = true;
        }
        MxLog.debug(getLogName(), getMemberName(), getVideoStatus(), "=>", shouldShowVideo);
        setSurfaceViewVisible(shouldShowVideo);
    }

    protected void bindModelState() {
        if (memberViewModel != null) {
            memberViewModel.getConventioneerType();
            MHIMemberViewModel.ConventioneerType type = MHIMemberViewModel.ConventioneerType.ChairMan;
        }
    }


    /**
     * 更新成员头像显示
     */
    protected void refreshAvatar() {
        // The placeholder needs both a disabled avatar and a null model. Any other case with no
        // participant or no contact clears the image.
        boolean noAvatar = isAvatarDisabled() && (memberViewModel == null);
        if (noAvatar) {
            ivAvatar.setImageResource(R.drawable.mx_conf_member_null);
        } else {
            IMHParticipant participant = null;
            if (memberViewModel != null) {
                participant = memberViewModel.getParticipant();
            }

            MHIContact contact = null;
            if (participant != null) {
                contact = ContactUtil.getContactById(participant.getContactId());
            }
            if (contact == null) {
                ivAvatar.setImageBitmap(null);
            } else {
                ContactPhotoHelper photoHelper = ContactPhotoHelper.of(contact);

                photoHelper
                        .showPhotoAlt(true,
                                ivAvatar);
            }
        }
    }

    private boolean isAvatarDisabled() {
        return avatarDisabled;
    }

    protected void refreshLock() {
        if (memberViewModel != null) {
            // No model hides the lock icon entirely.
            ivLock.setVisibility(memberViewModel.isLocked()
                    ? View.VISIBLE : View.GONE);
        } else {
            ivLock.setVisibility(View.GONE);
        }
    }


    protected void refreshSpeakingState() {
        if (memberViewModel != null) {
            MHIMemberViewModel.TalkingStatus vstatus = memberViewModel.getTalkingStatus();
            // getTalkingStatus() must not return null, because switching on a null enum throws.
            // Muted shows an unchecked box; talking and silent both show it checked; any other
            // value hides it but keeps its space.
            switch (vstatus) {
                case IS_MUTED:
                    checkboxSpeaking.setChecked(false);
                    checkboxSpeaking.setVisibility(VISIBLE);
                    break;
                case IS_TALKING:
                    checkboxSpeaking.setChecked(true);
                    checkboxSpeaking.setVisibility(VISIBLE);
                    break;
                case IS_SILENT:
                    checkboxSpeaking.setChecked(true);
                    checkboxSpeaking.setVisibility(VISIBLE);
                    break;
                default:
                    checkboxSpeaking.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            checkboxSpeaking.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 更新申请发言显示
     */
    protected void refreshApplyIcon() {
        boolean visible = false;

        if (memberViewModel != null) {
            // 是否是申请发言状态,申讲的人显示申讲的icon
            visible = memberViewModel.isAppliedFloor();
        }

        // For product type 1 outside course conferences, this replaces the default: only the
        // take-attendance user with an in-progress floor application shows the icon. getUserId()
        // must be non-null for equalsIgnoreCase.
        if (memberViewModel != null && 1 == SharePreferenceUtil.getProductType() && !conference.isCourseConf()) {
            IMHParticipant participant = memberViewModel.getParticipant();
            visible = memberViewModel != null &&
                    conference.getTakeAttendance() != null &&
                    participant != null &&
                    participant.getUserId().equalsIgnoreCase(conference.getTakeAttendance().getUserId()) &&
                    participant.getApplyFloorStatus() == IMHParticipant.ApplyFloorStatus.APPLY_FLOOR_ING;

        }

        // ivApply is null after unbind.
        if (ivApply != null) {
            if (visible) {
                ivApply.setVisibility(View.VISIBLE);
            } else {
                ivApply.setVisibility(View.GONE);
            }
        }
    }

    protected void refreshInviting() {
        // Only the INVITING call status runs the dots animation; every other status, or no model,
        // stops it.
        if (this.memberViewModel != null && this.memberViewModel.getCallStatus() == IMHParticipant.CallStatus.INVITING) {
            updateInviting(true);
        } else {
            updateInviting(false);
        }
    }

    protected void refreshVideoOffIndicator() {
        // Outside IN_CONF the indicator is hidden. Inside, enabled video or an OK video status
        // hides both the indicator and the avatar; otherwise both show, until
        // refreshSurfaceVisibility() may change the avatar.
        if (this.memberViewModel == null || this.memberViewModel.getCallStatus() != IMHParticipant.CallStatus.IN_CONF) {
            ivVideoOffIndicator.setVisibility(View.GONE);
            return;
        }

        ivVideoOffIndicator.setVisibility(this.memberViewModel.isVideoEnabled() || this.memberViewModel.isVideoStatusOk() ? View.GONE : View.VISIBLE);
        ivAvatar.setVisibility(this.memberViewModel.isVideoEnabled() || this.memberViewModel.isVideoStatusOk() ? View.GONE : View.VISIBLE);

    }

    protected void refreshVideoStateText() {
        if (memberViewModel != null) {
            // updateStatus() rebuilds showStatuses, and only the first remaining entry picks the
            // text.
            updateStatus(memberViewModel);

            ShowStatus firstShowStatus = getFirstShowStatus();
            if (firstShowStatus == null) {
                tv_VideoState.setVisibility(View.GONE);
            } else if (firstShowStatus == statusNotInConf) {
                // This user's own tile gets no call-status text, and a null or empty text hides
                // the label.
                String title = memberViewModel.getParticipant().isMyself()
                        ? ""
                        : getCallStatusText(memberViewModel.getCallStatus());
                if(title==null || title.equals("")){
                    tv_VideoState.setVisibility(View.GONE);
                    return;
                }
                tv_VideoState.setText(title);
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (firstShowStatus == statusInControlModel) {
                tv_VideoState.setText("控制终端");
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (firstShowStatus == statusInObservedModel) {
                tv_VideoState.setText("观察终端");
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (firstShowStatus == statusNoCamera) {
                if (memberViewModel.getParticipant().isMyself()) {
                    tv_VideoState.setText("您未打开摄像头");
                } else {
                    tv_VideoState.setText("对方未打开摄像头");
                }
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (firstShowStatus == statusNoVideoAbility) {
                tv_VideoState.setText("视频已关闭");
                tv_VideoState.setVisibility(View.VISIBLE);
            }
            else if (firstShowStatus == statusLoading) {
                tv_VideoState.setText("正在加载...");
                tv_VideoState.setVisibility(View.VISIBLE);
            } else {
                tv_VideoState.setVisibility(View.GONE);
            }
        }
    }

    protected void removeStaleStatus() {
        // A local bad-network status also removes the video-quality status, so neither can become
        // the first one shown.
        if (showStatuses.contains(statusNetBadLocal)) {
            showStatuses.remove(statusNetBadLocal);
            showStatuses.remove(statusVideoQualityBad);
        }
    }

    protected ShowStatus getFirstShowStatus() {
        removeStaleStatus();
        // Uses the first entry in the collection's iteration order, or null when it is empty.
        ShowStatus firstShowStatus = showStatuses.isEmpty() ? null :
                showStatuses.iterator().next();
        MxLog.debug(getLogName(), showStatuses, firstShowStatus);
        return firstShowStatus;
    }

    /**
     * Empty hook, called by refresh() after the lock icon is updated.
     */
    protected void onAvatarRefreshed() {
    }

    /**
     * Empty hook, called by refresh() just before the speaking state.
     */
    protected void onStatusRefreshed() {
    }

    @Override
    protected void onFloorStatusChanged() {
        // A floor change affects only the apply icon, so a full refresh is not run.
        refreshApplyIcon();
    }

    @Override
    protected void onModelChanged(MHChangedInfo changes) {
        // A change set holding only a voice-level event stops after this first refresh; any other
        // set, including an empty one, refreshes a second time.
        refresh();

        if (changes.getEvents().size() == 1 &&
                changes.getEvents().get(0) instanceof MHWatch4MemberView.VOICE_LEVEL_CHANGED) {
            return;
        }
        refresh();
    }

    public void setVideoTransition(Rect srcRect) {
        MxLog.debug(srcRect);
        // Only stores the rectangle; nothing else here reads it.
        videoTransitionRect = srcRect;
    }


}
