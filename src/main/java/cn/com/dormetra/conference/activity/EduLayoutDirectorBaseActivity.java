/*
 * Runs the presenter's control panel for a classroom conference. It inflates seven panels into
 * functionLayout, turns taps on them into layout switches, speak-mode changes and live or record
 * commands, and reacts to member-view click events and push replies. Most listeners only set a
 * shown flag or a mode field and then call muteIfAudioConf, which is where those flags become
 * panel visibility. Speak modes are applied by muting everyone except a kept set: the main
 * lecturer, the local participant and sometimes preview members. onCreate calls snapshotCallbacks
 * before anything else, because every view field used here is assigned there.
 */
package cn.com.dormetra.conference.activity;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dormetra.director.ConfLayoutWithRole;
import cn.com.dormetra.director.ConfScenario;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.msg.LiveQRInfoHandlerMessage;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.DirectorNxNLayoutUtil;
import cn.com.dormetra.util.DirectorSourroundLayoutUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.MxDialog;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.RequestMuteMember;
import com.telvilix.mhsdk.conf.RequestSetControlMode;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;
import org.linphone.core.LinphoneCore;

/**
 * Abstract director activity for classrooms. Subclasses inherit the panel wiring, and the
 * speak-mode, live and record handling, from the listeners and overrides below.
 */
public abstract class EduLayoutDirectorBaseActivity extends LayoutDirectorBaseActivity {
    //开始或关闭直播视图
    private View startOrCloseLayout;
    //新的开始直播视图
    private View newStartLiveView;
    //简易导播的view
    private View directorFunctionSimpleView;
    //主讲老师
    private IMHParticipant mainLecturer;

    /**
     * Filled by generateQrCodeAndShow in the LiveQRInfoHandlerMessage handler, and only when the
     * device reports a living state.
     */
    protected ImageView liveQrCodeIv;
    /**
     * Its visibility also gates the delay-calibration entry: muteIfAudioConf shows layout_offset
     * only while this layout is VISIBLE and the showLiveScreenCaseDelay preference is on.
     */
    protected View liveQrCodeLayout;

    /**
     * Each panel view below is inflated once in snapshotCallbacks and added to functionLayout as a
     * sibling. muteIfAudioConf is the only code here that changes their visibility.
     */
    private View directorFunctionView;
    private View frameCombinaFunctionView;
    private View liveStartOrShareView;
    private View moreView;
    private View lessonIdShareView;
    private View speakModelView;

    /**
     * These are looked up on the simple panel in snapshotCallbacks. Of the three, only
     * speakStatusTv gets text here, through refreshSpeakModeViews, and that text follows
     * speakMode.
     */
    TextView liveStatusTv;
    TextView recordStatusTv;
    TextView speakStatusTv;

    LinearLayout liveStatusLl;
    LinearLayout recordStatusLl;


    //录制与直播状态view
    TextView directorStartRecordTv;
    /**
     * These labels and icons sit on the senior panel. onRecordStateChanged rewrites their text,
     * selection and image from isRecording and isLiving.
     */
    TextView directorStartLiveTv;
    ImageView liveIv;
    ImageView recordIv;

    /**
     * The live toggle on the senior panel. onWebStartLive calls its click handler, so a web
     * command goes through the same flip-and-send path as a tap.
     */
    View liveLayout;

    Button lessonGuideBtn;

    /**
     * Cached scene panels for showSceneView. preInflateItems can fill them ahead of time, and
     * showSceneView inflates on the spot any that is still null, then keeps the result for later
     * opens.
     */
    View commonScheduleSceneView;
    View directorContentView;
    View directorExchangeLayoutView;
    View directorMoreView;

    /**
     * When true, muteIfAudioConf picks among the simple panel and its sub-panels. When false, it
     * shows the senior panel or the frame-combination panel, depending on combineMode.
     */
    private boolean simpleDirectorMode=true;

    private Button directorAreaSpeakBtn;
    private Button controlSpeakBtn;
    private Button freeSpeakBtn;
    private TextView lessonIdTv;

    private View lessonIdShareToggleView;
    private ImageView lessonIdShareIv;
    private View lessonIdShareLayout;

    /**
     * Which simple-mode sub-panel is open. muteIfAudioConf tests them in the order liveShare,
     * more, lessonId, speakMode, so if two are true the earlier one wins. The listeners clear the
     * flag of the panel being left before they set another.
     */
    private boolean liveShareShown = false;
    private boolean speakModeShown = false;
    private boolean moreShown = false;
    private boolean lessonIdShown = false;
    /**
     * Toggled only by autoSyncListener. Its only other use is as the selected state of
     * auto_sync_director_layout when the more scene opens.
     */
    private boolean autoSyncDirector=true;

    /**
     * Handles the frame-combination panel. Back and finish both call resetMemberState and then
     * refresh the panels, and back also drops to a one-window TILE_1 layout. Each preset button
     * sets pendingReset before switching. The single-click handler checks that flag in combine
     * mode, so tapping a member before a preset is chosen only shows a toast.
     */
    private View.OnClickListener frameCombinaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frame_combina_back_layout:
                    resetMemberState();
                    //返回单一画面
                    switchLayoutType(IMHConference.LayoutType.TILE_1, false);
                    muteIfAudioConf();
                    break;
                case R.id.frame_combina_finish:
                    //组合画面结束
                    resetMemberState();
                    muteIfAudioConf();
                    break;
                case R.id.frame_combina_single_layout:
                    pendingReset = true;
                    //1个大画面布局
                    switchLayoutType(IMHConference. LayoutType.TILE_1, false);
                    break;
                case R.id.frame_combina_2_pip_layout:
                    pendingReset = true;
                    //2个大小画面布局
                    switchLayoutType(IMHConference.LayoutType.PIP_2, false);
                    break;
                case R.id.frame_combina_pip_layout:
                    pendingReset = true;
                    //画中画布局
                    switchLayoutType(IMHConference.LayoutType.PIP, false);
                    break;
                // The N-by-N and surround presets take their type from the util singletons at
                // click time, so the window count follows whatever those singletons hold, not a
                // fixed constant.
                case R.id.frame_combina_n_ride_n_layout:
                    pendingReset = true;
                    //N乘N网格布局
                    switchLayoutType(DirectorNxNLayoutUtil.getInstance().getLayoutType(), false);
                    break;
                case R.id.frame_combina_sourround_layout:
                    pendingReset = true;
                    //N围绕1 画中画 布局
                    switchLayoutType(DirectorSourroundLayoutUtil.getInstance().getLayoutType(), false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates every panel with attachToRoot false and adds each one to functionLayout itself,
     * then looks up the views and binds the listeners. It needs layoutInflater and functionLayout
     * to be non-null already, so super.snapshotCallbacks runs first. Each call adds a fresh copy
     * of all seven panels.
     */
    @Override
    protected void snapshotCallbacks() {
        super.snapshotCallbacks();

        //功能面板视图
        directorFunctionSimpleView = layoutInflater.inflate(R.layout.director_function_simple_layout, functionLayout, false);
        directorFunctionView = layoutInflater.inflate(R.layout.director_function_layout, functionLayout, false);
        frameCombinaFunctionView = layoutInflater.inflate(R.layout.frame_combina_function_layout, functionLayout, false);
        liveStartOrShareView = layoutInflater.inflate(R.layout.new_live_start_or_share_layout, functionLayout, false);
        moreView = layoutInflater.inflate(R.layout.new_more_layout, functionLayout, false);
        lessonIdShareView = layoutInflater.inflate(R.layout.lesson_id_share_layout, functionLayout, false);
        speakModelView = layoutInflater.inflate(R.layout.speak_model_layout, functionLayout, false);

        // The order of addView only sets drawing order. Which panel shows is decided afterwards by
        // muteIfAudioConf, so every panel stays at its inflated visibility until onCreate calls
        // it.
        functionLayout.addView(directorFunctionSimpleView);
        functionLayout.addView(directorFunctionView);
        functionLayout.addView(frameCombinaFunctionView);
        functionLayout.addView(liveStartOrShareView);
        functionLayout.addView(moreView);
        functionLayout.addView(lessonIdShareView);
        functionLayout.addView(speakModelView);

        //布局
        directorStartRecordTv = (TextView) directorFunctionView.findViewById(R.id.director_start_record_tv);
        // swapModeView, bound below, is looked up on the senior panel. Its selected state serves
        // as the swap-mode flag for both member click handlers and for frame_exchange_layout.
        directorStartLiveTv = (TextView) directorFunctionView.findViewById(R.id.director_start_live_tv);
        liveIv=(ImageView) directorFunctionView.findViewById(R.id.live_iv);
        recordIv=(ImageView) directorFunctionView.findViewById(R.id.record_iv);
        liveLayout=directorFunctionView.findViewById(R.id.live_layout);
        swapModeView=directorFunctionView.findViewById(R.id.frame_exchange_layout);
        directorFunctionView.findViewById(R.id.commom_schedule_scene_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.director_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.switch_director_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.frame_combina_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.record_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.sync_director_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.forbid_all_speak_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.auto_speak_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.end_call_layout).setOnClickListener(mainMenuListener);
        directorFunctionView.findViewById(R.id.simple_model_layout).setOnClickListener(mainMenuListener);

        // Buttons on the simple panel share mainMenuListener with the senior panel's buttons,
        // because their ids differ and the listener switches on the id.
        directorFunctionSimpleView.findViewById(R.id.new_live_share_layout).setOnClickListener(mainMenuListener);
        directorFunctionSimpleView.findViewById(R.id.new_speak_mode_layout).setOnClickListener(mainMenuListener);
        directorFunctionSimpleView.findViewById(R.id.new_more_layout).setOnClickListener(mainMenuListener);
        directorFunctionSimpleView.findViewById(R.id.new_end_call_layout).setOnClickListener(mainMenuListener);

        liveLayout.setOnClickListener(mainMenuListener);
        swapModeView.setOnClickListener(mainMenuListener);
        liveStatusTv=(TextView) directorFunctionSimpleView.findViewById(R.id.live_status_tv);
        recordStatusTv=(TextView) directorFunctionSimpleView.findViewById(R.id.record_status_tv);
        speakStatusTv=(TextView) directorFunctionSimpleView.findViewById(R.id.speak_status_tv);
        liveStatusLl=(LinearLayout) directorFunctionSimpleView.findViewById(R.id.live_status_ll);
        recordStatusLl=(LinearLayout) directorFunctionSimpleView.findViewById(R.id.record_status_ll);

        // The eight simple layout buttons each map to one fixed LayoutType in
        // simpleLayoutListener.
        directorFunctionSimpleView.findViewById(R.id.lecture_simple_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id.ppt_simple_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id.lecture_student_simple_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id.lecture_ppt_simple_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id.lecture_ppt_student_simple_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id.ppt_lecture_student_simple_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id._9_sourround_edu_layout).setOnClickListener(simpleLayoutListener);
        directorFunctionSimpleView.findViewById(R.id._1_add_5_edu_layout).setOnClickListener(simpleLayoutListener);

        frameCombinaFunctionView.findViewById(R.id.frame_combina_finish).setOnClickListener(frameCombinaListener);
        frameCombinaFunctionView.findViewById(R.id.frame_combina_back_layout).setOnClickListener(frameCombinaListener);
        frameCombinaFunctionView.findViewById(R.id.frame_combina_single_layout).setOnClickListener(frameCombinaListener);
        frameCombinaFunctionView.findViewById(R.id.frame_combina_2_pip_layout).setOnClickListener(frameCombinaListener);
        frameCombinaFunctionView.findViewById(R.id.frame_combina_pip_layout).setOnClickListener(frameCombinaListener);
        frameCombinaFunctionView.findViewById(R.id.frame_combina_n_ride_n_layout).setOnClickListener(frameCombinaListener);
        frameCombinaFunctionView.findViewById(R.id.frame_combina_sourround_layout).setOnClickListener(frameCombinaListener);

        // startOrCloseLayout is the tap target. newStartLiveView's selected state is what
        // liveStartListener reads as "live is on".
        startOrCloseLayout =liveStartOrShareView.findViewById(R.id.start_or_close_layout);
        newStartLiveView =liveStartOrShareView.findViewById(R.id.new_start_live_view);
        liveQrCodeIv= (ImageView) liveStartOrShareView.findViewById(R.id.new_live_qr_code_iv);
        liveQrCodeLayout=liveStartOrShareView.findViewById(R.id.new_live_qr_code_layout);
        liveStartOrShareView.findViewById(R.id.live_start_or_share_back_layout).setOnClickListener(liveStartListener);
        startOrCloseLayout.setOnClickListener(liveStartListener);

        // The more panel's buttons all go to moreListener. The senior-mode entry is hidden when
        // the showSeniorDirectorEntry preference is off, and INVISIBLE keeps its space in the row.
        moreView.findViewById(R.id.more_back_layout).setOnClickListener(moreListener);
        moreView.findViewById(R.id.new_simple_director_model_btn).setOnClickListener(moreListener);
        moreView.findViewById(R.id.new_senior_director_model_btn).setOnClickListener(moreListener);
        moreView.findViewById(R.id.lesson_id_btn).setOnClickListener(moreListener);
        lessonGuideBtn= (Button) moreView.findViewById(R.id.lesson_guide);
        lessonGuideBtn.setOnClickListener(moreListener);
        moreView.findViewById(R.id.new_senior_director_model_btn).setVisibility(MHAppPreference.getInstance().showSeniorDirectorEntry.get()?View.VISIBLE:View.INVISIBLE);

        lessonIdShareView.findViewById(R.id.lesson_id_share_back_layout).setOnClickListener(lessonIdShareListener);
        // The ID label starts with placeholder text. It is replaced with group.getShareId() only
        // when setShareIdEnabled succeeds while the toggle is selected.
        lessonIdTv= (TextView) lessonIdShareView.findViewById(R.id.director_group_id_tv);
        //显示课堂ID
        lessonIdTv.setText("课堂ID");

        // The toggle's selected state is sent as the requested share-enabled value, so it must be
        // flipped before setShareIdEnabled is called.
        lessonIdShareToggleView=lessonIdShareView. findViewById(R.id.lesson_id_share_start_or_close_layout);
        lessonIdShareToggleView.setOnClickListener(lessonIdShareListener);
        ((TextView) lessonIdShareView.findViewById(R.id.lesson_id_share_start_or_close_tv)).setText("允许使用课堂ID进入课堂");
        lessonIdShareIv= (ImageView) lessonIdShareView.findViewById(R.id.lesson_id_share_iv);
        lessonIdShareLayout=lessonIdShareView.findViewById(R.id.lesson_id_share_layout);

        // The three speak-mode buttons are kept as fields so refreshSpeakModeViews can mark the
        // current mode on them.
        speakModelView.findViewById(R.id.speak_model_back_layout).setOnClickListener(speakModeListener);
        directorAreaSpeakBtn= (Button) speakModelView.findViewById(R.id.new_director_area_speak_btn);
        controlSpeakBtn= (Button) speakModelView.findViewById(R.id.new_control_speak_btn);
        freeSpeakBtn= (Button) speakModelView.findViewById(R.id.new_free_speak_model_btn);
        directorAreaSpeakBtn.setOnClickListener(speakModeListener);
        controlSpeakBtn.setOnClickListener(speakModeListener);
        freeSpeakBtn.setOnClickListener(speakModeListener);

        // Opens the audio/video delay dialog. The entry is only visible when muteIfAudioConf
        // allows it.
        liveStartOrShareView.findViewById(R.id.layout_offset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLayoutOffsetClick(v);
            }
        });
    }

    /**
     * Shows a numeric edit dialog whose hint gives the range 0 to 2000 ms. The check listener has
     * an empty body, so only the confirm path has any effect, through onLiveDelayConfirmed.
     */
    private void onLayoutOffsetClick(View v) {
        DialogUtil.showMxEditDialog(this,
                "校准直播音画偏离参数",
                "",
                InputType.TYPE_CLASS_NUMBER,
                "参数设置范围:(0~2000)ms",
                new MxDialog.onClickListenerWithCheck() {
                    @Override protected void onClickWithCheck(DialogInterface dialog, int which, boolean isChecked) {
                    }
                },
                new MxDialog.OnEditDialogListener() {
                    @Override
                    public void onEditConfirm(String input, DialogInterface dialog, int which) {
                        onLiveDelayConfirmed(input, dialog, which);
                    }
                });
    }

    /**
     * Accepts an integer from 0 to 2000 inclusive and pushes it to the device found by getModelId.
     * Empty input becomes -1 and so gets the invalid-value toast. Input that is not an int, such
     * as too many digits, makes Integer.parseInt throw. The dialog's numeric input type is what
     * keeps letters out. Example: input 150 sends delayTime "150" and shows 150 in
     * txt_current_live_screen_delay. Input 2500 only shows the toast.
     */
    final void onLiveDelayConfirmed(String input, DialogInterface dialog, int which) {

        int  delaytime= Integer.parseInt(StringUtil.isEmpty(input)?"-1":input);

        if(delaytime >= 0&& delaytime<=2000){
            // A non-positive id means there is no device to address. The value is then only
            // logged, and the shown delay stays unchanged.
            long modelId = getModelId();
            if (modelId > 0) {

                // The recipient set holds exactly one user id, the device id as a string.
                Set<String> userIds = Collections.singleton(String.valueOf(modelId));

                // Both payload values are strings. The conference id tells the device which
                // conference the delay applies to.
                HashMap<String, String> m = new HashMap<>();
                m.put("conf_id", conference.getId());
                m.put("delayTime", "" + delaytime);
                MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_CONF_SET_LIVE_SCREENCAST_USER_DELAY, userIds, m);
                MxLog.info("设置参数成功  delaytime is ", delaytime);
                ((TextView)liveStartOrShareView. findViewById(R.id. txt_current_live_screen_delay)).setText(""+delaytime);

            }else {
                MxLog.info("设置参数失败  找不到直播盒子");
            }

        } else {
            WidgetUtil.showToast("非法参数");
        }

    }

    /**
     * Starts or stops live from the live-share panel. Before toggling it needs a main lecturer id
     * other than -1, and that member must be in the conference. Each early return skips the panel
     * refresh at the end.
     */
    private View.OnClickListener liveStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.live_start_or_share_back_layout:
                    liveShareShown = false;
                    break;

                case R.id.start_or_close_layout:
                    if (group.getMainLecturerId() ==-1) {
                        WidgetUtil.showToast("请检查该节课堂是否已指定直播前机位");
                        return;
                    }
                    // This local hides the mainLecturer field, so the lookup here does not change
                    // the field that refreshMembers keeps.
                    IMHParticipant mainLecturer = conference.getMemberByUserId(group.getMainLecturerId());
                    if(mainLecturer==null||!mainLecturer.isInConf()){
                        WidgetUtil.showToast("请检查主讲前机位是否在该节课堂中");
                        return;
                    }

                    // Both views are bound in snapshotCallbacks. This check only guards against a
                    // click arriving before that has run.
                    if(newStartLiveView ==null||liveQrCodeLayout ==null){
                        return;
                    }

                    // The selected state of newStartLiveView is the current live state. Tapping
                    // flips it, shows or hides the QR layout and sets isLiving to match.
                    // sendLiveOrRecordControl reads isLiving, so isLiving must be set first.
                    if (newStartLiveView.isSelected()) {
                        newStartLiveView.setSelected(false);
                        liveQrCodeLayout.setVisibility(View.INVISIBLE);
                        // Stopping shows no progress. Starting shows a progress message, and in
                        // this class clearProgress is called only from the
                        // LiveQRInfoHandlerMessage handler.
                        isLiving = false;
                        sendLiveOrRecordControl("livingControl");
                    } else {
                        newStartLiveView.setSelected(true);
                        liveQrCodeLayout.setVisibility(View.VISIBLE);
                        isLiving = true;
                        sendLiveOrRecordControl("livingControl");
                        getProgressHandler().showProgressMessage("直播启动中");
                    }
                    break;
            }
            // After back has set liveShareShown false, this refresh brings the simple panel back.
            muteIfAudioConf();
        }
    };

    /**
     * Handles the more panel. Choosing senior mode clears simpleDirectorMode and moreShown, and
     * the refresh at the end then shows the senior panel.
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.more_back_layout:
                    moreShown=false;
                    break;
                // The simple-mode button changes nothing, because this panel can only be opened
                // while in simple mode.
                case R.id.new_simple_director_model_btn:
                    //已是简易导播模式，仅提示
                    WidgetUtil.showToast("当前已经是简易导播模式");
                    break;

                // Going from simple to senior needs no scenario or swap cleanup.
                // simple_model_layout does that cleanup only when leaving senior mode.
                case R.id.new_senior_director_model_btn:
                    simpleDirectorMode=false;
                    moreShown=false;
                    moreView.findViewById(R.id.new_simple_director_model_btn).setSelected(simpleDirectorMode);
                    moreView.findViewById(R.id.new_senior_director_model_btn).setSelected(!simpleDirectorMode);
                    break;

                // Swaps the more panel for the lesson-ID panel. The ID panel's back button
                // reverses both flags.
                case R.id.lesson_id_btn:
                    moreShown=false;
                    lessonIdShown=true;
                    break;
                // The guide button is only visible in guide conferences, as set in
                // muteIfAudioConf.
                case R.id.lesson_guide:
                    toggleGuideMode();
                    break;

                default:
                    break;
            }

            muteIfAudioConf();
        }
    };

    /**
     * Handles the lesson-ID panel. The toggle flips its selection at once and then asks the group
     * service to match it. On failure the toggle is forced to unselected and the ID is hidden,
     * whichever way the request went. On success the ID shows only if the toggle is still
     * selected.
     */
    private View.OnClickListener lessonIdShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lesson_id_share_back_layout:
                    lessonIdShown=false;
                    moreShown=true;
                    break;

                // The if/else below is simply a flip of the selected state. The new state is the
                // value sent to setShareIdEnabled.
                case R.id.lesson_id_share_start_or_close_layout:
                    if (lessonIdShareToggleView.isSelected()) {
                        lessonIdShareToggleView.setSelected(false);
                    } else {
                        lessonIdShareToggleView.setSelected(true);
                    }
                    MHCore.getInstance().getGroupService().setShareIdEnabled(group, lessonIdShareToggleView.isSelected(), new MHOperationCallback.SimpleCallback() {
                        @Override
                        protected void onFailure(int errorCode) {
                            super.onFailure(errorCode);
                            lessonIdShareToggleView.setSelected(false);
                            lessonIdShareLayout.setVisibility(View.INVISIBLE);
                            lessonIdTv.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        protected void onSuccess() {
                            super.onSuccess();
                            // The selection is read when the callback runs, not when the request
                            // was sent. A second tap in between changes which branch runs.
                            if (lessonIdShareToggleView.isSelected()) {
                                lessonIdTv.setText(group.getShareId());
                                shareGroupId(group);

                                lessonIdShareLayout.setVisibility(View.VISIBLE);
                                lessonIdTv.setVisibility(View.VISIBLE);
                            } else {
                                lessonIdShareLayout.setVisibility(View.INVISIBLE);
                                lessonIdTv.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    break;
            }

            muteIfAudioConf();

        }
    };


    /**
     * Time of the last accepted speak-mode click, in SystemClock.elapsedRealtime milliseconds. It
     * is updated only when click throttling is on.
     */
    private long lastClickTime=0;
    /**
     * Handles the speak-mode panel, back included. Each mode button returns early if that mode is
     * already set. Otherwise it sends the conference-service calls for the mode, sets speakMode at
     * once without waiting for the server, and shows a toast. The shared tail then refreshes the
     * buttons and the panel.
     */
    private View.OnClickListener speakModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //部分设备上两秒内不重复处理点击
            if(MHAppRuntimeInfo.needsClickThrottle()){
                // Example: with lastClickTime at 10000, a click at 11500 (1500 ms later) is
                // dropped, and one at 12100 is accepted and stored. The back button is throttled
                // too, because this check comes before the switch.
                if(SystemClock.elapsedRealtime()-lastClickTime<2000){
                    MxLog.debug("2s之内不处理按键");
                    return;
                } else {
                    lastClickTime=SystemClock.elapsedRealtime();
                }
            }


            // The kept set is built on every click, back included. It holds the main lecturer as
            // looked up by user id and the local participant. A HashSet collapses them into one
            // entry when the lecturer is the local user.
            IMHConferenceService conferenceService=MHCore.getInstance().getConferenceService();
            Set<IMHParticipant> allowsParticipants=new HashSet<>();
            allowsParticipants.add(conference.getMemberByUserId(group.getMainLecturerId()));
            allowsParticipants.add(conference.getMyself());
            switch (v.getId()) {
                case R.id.speak_model_back_layout:
                    speakModeShown=false;
                    break;

                case R.id.new_director_area_speak_btn:
                    // Returning here skips refreshSpeakModeViews and the panel refresh, which is
                    // harmless because neither state changed.
                    if(speakMode == LayoutDirectorBaseActivity. SpeakMode.DIRECTOR_AREA_SPEAK){

                        WidgetUtil.showToast("当前已经是导播区发言模式");
                        return;
                    }

                    //全员禁言

                    conferenceService.muteAllExceptConfMember(conference, new ArrayList<>(allowsParticipants),new CallbackX<Object, RequestMuteMember.FailureRsp>() {
                        @Override
                        protected void onSuccess(Object o) {
                            super.onSuccess(o);
                            //控制发言模式
                            onBeforeLayoutHook();

                        }
                    });

                    // Director-area mode mutes everyone but the kept set. Once that succeeds,
                    // onBeforeLayoutHook turns control mode on and unmutes the in-conference
                    // preview members, up to the cap of six.
                    speakMode = LayoutDirectorBaseActivity.SpeakMode.DIRECTOR_AREA_SPEAK;

                    // Chooses between WidgetUtil's toast and a platform Toast. WidgetUtil's is
                    // used when forced or when SDK_INT is O or lower.
                    if (MHConstants.isWidgetToastForced()||Build.VERSION.SDK_INT<=Build.VERSION_CODES.O) {
                        WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已切换为导播区发言模式");
                    } else {
                        Toast.makeText(EduLayoutDirectorBaseActivity.this,StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已切换为导播区发言模式",Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.new_control_speak_btn:
                    if(speakMode == LayoutDirectorBaseActivity. SpeakMode.CONTROL_SPEAK){

                        WidgetUtil.showToast("当前已经是控制发言模式");
                        return;
                    }

                    //全员禁言+预览成员发言

                    if (speakMode == LayoutDirectorBaseActivity. SpeakMode.DIRECTOR_AREA_SPEAK) {
                        // Coming from director-area mode, the mute-all keeps only the lecturer and
                        // the local participant, so preview members lose the right to speak. The
                        // kept set is then unmuted again.
                        conferenceService.muteAllExceptConfMember(conference, new ArrayList<>(allowsParticipants), new CallbackX<Object, RequestMuteMember.FailureRsp>() {
                            @Override
                            protected void onSuccess(Object o) {
                                super.onSuccess(o);

                                conferenceService.muteConfMembers(conference, allowsParticipants, false, null);
                            }
                        });

                    } else {

                        // From free speech, control mode is first switched on, and then the kept
                        // set is unmuted.
                        conferenceService.setControlMode(conference, true,new CallbackX<Object, RequestSetControlMode.FailureRsp>() {
                            @Override
                            protected void onSuccess(Object o) {
                                super.onSuccess(o);
                                conferenceService.muteConfMembers(conference, allowsParticipants, false, null);
                            }
                        });
                    }

                    speakMode = LayoutDirectorBaseActivity.SpeakMode.CONTROL_SPEAK;

                    if (MHConstants.isWidgetToastForced()||Build.VERSION.SDK_INT<=Build.VERSION_CODES.O) {
                        WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已切换为控制发言模式");
                    } else {
                        Toast.makeText(EduLayoutDirectorBaseActivity.this,StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已切换为控制发言模式",Toast.LENGTH_SHORT).show();
                    }


                    break;

                case R.id.new_free_speak_model_btn:
                    if(speakMode == LayoutDirectorBaseActivity. SpeakMode.FREE_SPEAK){

                        WidgetUtil.showToast("当前已经是自由发言模式");
                        return;
                    }

                    //自由发言 无任何限制
                    conferenceService.setControlMode(conference, false,null);
                    // Free speech only turns control mode off, with no callback. No per-member
                    // mute calls are made.
                    speakMode = LayoutDirectorBaseActivity. SpeakMode.FREE_SPEAK;

                    if (MHConstants.isWidgetToastForced()||Build.VERSION.SDK_INT<=Build.VERSION_CODES.O) {
                        WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已切换为自由发言模式");
                    } else {
                        Toast.makeText(EduLayoutDirectorBaseActivity.this,StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "已切换为自由发言模式",Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    break;
            }
            //设置UI
            refreshSpeakModeViews();
            muteIfAudioConf();
        }
    };

    /**
     * Handles the buttons of both the simple and the senior panels, plus back_tbn and
     * transparent_layout. The three scene buttons leave swap mode and open showSceneView. The
     * title passed to it picks which scene is shown.
     */
    private View.OnClickListener mainMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commom_schedule_scene_layout:
                    //默认场景视图
                    exitSwapMode();
                    showSceneView(View.VISIBLE, getString(R.string.director_commom_schedule_scene));
                    break;
                case R.id.director_layout:
                    //导播视图
                    exitSwapMode();
                    showSceneView(View.VISIBLE, getString(R.string.director));
                    break;
                case R.id.switch_director_layout:
                    //切换布局视图
                    exitSwapMode();
                    showSceneView(View.VISIBLE, getString(R.string.director_exchange_layout));
                    break;
                case R.id.frame_combina_layout:
                    //组合画面视图
                    exitSwapMode();
                    // In senior mode this refresh shows the frame-combination panel in place of
                    // the senior panel. In simple mode it leaves the simple panels as they are.
                    combineMode = true;
                    muteIfAudioConf();
                    break;
                case R.id.live_layout:

                    //开始或关闭直播
                    isLiving = !isLiving;
                    // isLiving was flipped on the line above, because both onRecordStateChanged
                    // and the pushed payload read it. The record branch below follows the same
                    // order with isRecording.
                    onRecordStateChanged();
                    sendLiveOrRecordControl("livingControl");
                    break;
                case R.id.frame_exchange_layout:
                    //画面交换
                    if (swapModeView.isSelected()) {
                        // Leaving swap mode also calls disableMemberFocus. swapInfos is cleared on
                        // both entry and exit, so a first pick from an earlier session never pairs
                        // with a new one.
                        WidgetUtil.showToast("已经退出画面交换模式");
                        swapModeView.setSelected(false);
                        disableMemberFocus();
                    } else {
                        WidgetUtil.showToast("已经进入画面交换模式");
                        swapModeView.setSelected(true);
                    }
                    swapInfos.clear();
                    break;

                case R.id.record_layout:
                    // Both record and live commands carry both flags. Only controlType tells the
                    // device which one changed.
                    isRecording= !isRecording;
                    //开始或关闭录制
                    onRecordStateChanged();
                    sendLiveOrRecordControl("recordControl");
                    break;
                case R.id.sync_director_layout:
                    //同步导播布局
                    onParticipantsChanged();
                    break;

                case R.id.back_tbn:
                    functionPanelLayout.setVisibility(View.GONE);
                    transparentLayout.setVisibility(View.GONE);
                    break;
                case R.id.transparent_layout:
                    functionPanelLayout.setVisibility(View.GONE);
                    transparentLayout.setVisibility(View.GONE);
                    break;

                case R.id.new_end_call_layout:
                case R.id.end_call_layout:
                    // The key event is sent from a new thread, because Instrumentation's
                    // synchronous key methods refuse to run on the main thread.
                    ThreadUtil.postNewThreadTagged(new Runnable() {
                        @Override
                        public void run() {
                            //结束通话
                            new Instrumentation().sendKeyDownUpSync(131);
                        }
                    });
                    break;

                // Opens the live-share panel and asks the device for its current QR and live
                // state. The reply arrives as LiveQRInfoHandlerMessage and sets the toggle and QR
                // display.
                case R.id.new_live_share_layout:
                    //点击分享直播二维码
                    liveShareShown=true;
                    muteIfAudioConf();
                    queryLiveQrInfo();
                    break;

                case R.id.new_speak_mode_layout:
                    //发言模式
                    speakModeShown=true;
                    muteIfAudioConf();
                    break;

                case R.id.new_more_layout:
                    //更多
                    moreShown=true;
                    muteIfAudioConf();
                    // The two mode buttons on the more panel are re-marked from simpleDirectorMode
                    // each time the panel opens.
                    moreView.findViewById(R.id.new_simple_director_model_btn).setSelected(simpleDirectorMode);
                    moreView.findViewById(R.id.new_senior_director_model_btn).setSelected(!simpleDirectorMode);
                    break;

                case R.id.forbid_all_speak_layout:
                    // Keeps only the main lecturer and the local participant speaking and marks
                    // the mode as control speech. The list is passed as is, so it holds the same
                    // member twice when the lecturer is the local user.
                    IMHConferenceService conferenceService=MHCore.getInstance().getConferenceService();
                    //主讲老师
                    IMHParticipant mainLecturer = conference.getMemberByUserId(group.getMainLecturerId());

                    List<IMHParticipant> forbidSpeakLists = new ArrayList<>();
                    forbidSpeakLists.add(mainLecturer);
                    forbidSpeakLists.add(conference.getMyself());
                    conferenceService.muteAllExceptConfMember(conference, forbidSpeakLists,null);
                    speakMode = LayoutDirectorBaseActivity. SpeakMode.CONTROL_SPEAK;
                    refreshSpeakModeViews();
                    break;

                case R.id.auto_speak_layout:
                    conferenceService=MHCore.getInstance().getConferenceService();
                    // Unmutes every participant directly and records FREE_SPEAK. Unlike the
                    // free-speech button on the speak-mode panel, it does not call setControlMode.
                    conferenceService.muteConfMembers(conference,conference.getParticipants(),false, null);
                    speakMode = LayoutDirectorBaseActivity. SpeakMode.FREE_SPEAK;
                    refreshSpeakModeViews();
                    break;

                case R.id.simple_model_layout:

                    // Leaving senior mode stops any running scenario and, if swap mode is on,
                    // leaves it through a simulated click. That runs the frame_exchange_layout
                    // branch above and clears the picks and focus.
                    if(!simpleDirectorMode){
                        if (isScenarioActive()) {
                            stopScenario();
                        }

                        if(swapModeView.isSelected()){
                            swapModeView.callOnClick();
                        }
                    }
                    // After the flip, the refresh below shows the panel family for the new mode.
                    simpleDirectorMode=!simpleDirectorMode;
                    muteIfAudioConf();
                    break;


                default:
                    break;
            }
        }
    };


    /**
     * Maps each simple-panel button to one fixed LayoutType. priorityRefreshPending is set after
     * every click, including ids that match no case.
     */
    private View.OnClickListener simpleLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lecture_simple_layout:
                    //双画面布局
                    switchLayoutType(IMHConference.LayoutType.PIP_2, false);
                    break;

                case R.id.ppt_simple_layout:
                    //画中画布局
                    switchLayoutType(IMHConference.LayoutType.PIP, false);
                    break;

                case R.id.lecture_student_simple_layout:
                    switchLayoutType(IMHConference.LayoutType.TILE_2, false);
                    break;

                case R.id.lecture_ppt_simple_layout:
                    switchLayoutType(IMHConference.LayoutType.TILE_3, false);
                    break;

                case R.id.lecture_ppt_student_simple_layout:
                    //2×2布局
                    switchLayoutType(IMHConference.LayoutType.GRID_2X2, false);
                    break;

                case R.id.ppt_lecture_student_simple_layout:
                    //1+3
                    switchLayoutType(IMHConference.LayoutType.TILE_4, false);
                    break;
                case R.id._9_sourround_edu_layout:
                    //9宫格
                    switchLayoutType(IMHConference.LayoutType.GRID_3X3, false);
                    break;
                case R.id._1_add_5_edu_layout:
                    //1+5
                    switchLayoutType(IMHConference.LayoutType.SURROUND_6, false);
                    break;

                default:
                    break;
            }
            priorityRefreshPending = true;
        }
    };

    /**
     * Each button first runs backButton's click handler and then switches to its fixed LayoutType.
     * priorityRefreshPending is set for every click, as in simpleLayoutListener.
     */
    private View.OnClickListener exchangeLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.single_layout:
                    backButton.callOnClick();
                    //单画面布局
                    switchLayoutType(IMHConference.LayoutType.TILE_1, false);
                    break;

                case R.id._2_pip_layout:
                    backButton.callOnClick();

                    //双画面布局
                    switchLayoutType(IMHConference.LayoutType.PIP_2, false);
                    break;

                case R.id._1_add_2_layout:
                    backButton.callOnClick();

                    //1+2布局
                    switchLayoutType(IMHConference.LayoutType.TILE_3, false);
                    break;

                case R.id._1_add_3_layout:
                    backButton.callOnClick();

                    //1+3布局
                    switchLayoutType(IMHConference.LayoutType.TILE_4, false);
                    break;

                case R.id.pip_layout:
                    backButton.callOnClick();

                    //画中画布局
                    switchLayoutType(IMHConference.LayoutType.PIP, false);
                    break;

                case R.id._1_add_5_layout:
                    backButton.callOnClick();

                    //1+5布局
                    switchLayoutType(IMHConference.LayoutType.SURROUND_6, false);
                    break;

                case R.id._1_add_7_layout:
                    backButton.callOnClick();

                    //1+7布局
                    switchLayoutType(IMHConference.LayoutType.SURROUND_8, false);
                    break;

                case R.id._9_sourround_layout:
                    backButton.callOnClick();

                    //九宫格布局
                    switchLayoutType(IMHConference.LayoutType.GRID_3X3, false);
                    break;

                default:
                    break;
            }
            priorityRefreshPending = true;
        }
    };

    /**
     * Flips autoSyncDirector and runs backButton's click handler. The new value shows as the
     * selected state the next time the more scene opens.
     */
    private View.OnClickListener autoSyncListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.auto_sync_director_layout:
                    autoSyncDirector=!autoSyncDirector;
                    backButton.callOnClick();
                    break;
            }
        }
    };

    /**
     * Pairs each scene button with a ConfLayoutWithRole preset. The directorLayoutMode preference
     * is read once per click and passed to switchToLayoutAt along with the preset.
     */
    private View.OnClickListener largeScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int current = MHAppPreference.getInstance().directorLayoutMode.get();
            switch (v.getId()) {
                case R.id.lecture_single_large_screen_layout:
                    backButton.callOnClick();
                    //教室
                    switchToLayoutAt(ConfLayoutWithRole.lecturerLayout, current);
                    break;

                case R.id.material_single_large_screen_layout:
                    backButton.callOnClick();

                    //展播
                    switchToLayoutAt(ConfLayoutWithRole.pptLayout, current);
                    break;

                case R.id.remote_terminal_in_large_screen_2_pip_layout:
                    backButton.callOnClick();

                    //画中画
                    switchToLayoutAt(ConfLayoutWithRole.pipAttendeeLecturerLayout, current);
                    break;

                case R.id.metrial_in_large_screen_2_pip_layout:
                    backButton.callOnClick();

                    //画中画
                    switchToLayoutAt(ConfLayoutWithRole.pipPptLecturerLayout, current);
                    break;

                case R.id.lecture_in_large_screen_surround_3_layout:
                    backButton.callOnClick();

                    //1+2
                    switchToLayoutAt(ConfLayoutWithRole.tile3LecturerMainClassAttendeeLayout, current);
                    break;

                case R.id.metrial_in_large_screen_surround_3_layout:
                    backButton.callOnClick();

                    //1+2
                    switchToLayoutAt(ConfLayoutWithRole.tile3PptLecturerMainClassLayout, current);
                    break;

                case R.id.metrial_in_large_screen_surround_4_layout:
                    backButton.callOnClick();

                    //1+3 左展右教室
                    switchToLayoutAt(ConfLayoutWithRole.pptTile4LecturerMainClassAttendeeLayout, current);
                    break;
                case R.id.lecture_in_large_screen_surround_4_layout:
                    backButton.callOnClick();
                    //1+3 左教室右展播
                    switchToLayoutAt(ConfLayoutWithRole.tile4LecturerMainClassAttendee2Layout, current);
                    break;

                case R.id.lecture_in_large_screen_surround_6_layout:
                    backButton.callOnClick();
                    //1+5  大教室中庭展播
                    switchToLayoutAt(ConfLayoutWithRole.tile6LecturerMainClassAttendee4Layout, current);
                    break;

                case R.id.metrial_in_large_screen_surround_6_layout:
                    backButton.callOnClick();
                    //1+5 大展播中庭教室
                    switchToLayoutAt(ConfLayoutWithRole.tile6MetrialMainClassAttendee4Layout, current);
                    break;

                case R.id.lecture_in_large_screen_surround_8_layout:
                    backButton.callOnClick();
                    //1+7 大教室中庭展播
                    switchToLayoutAt(ConfLayoutWithRole.tile8LectureMainClassAttendee6Layout, current);
                    break;

                case R.id.metrial_in_large_screen_surround_8_layout:
                    backButton.callOnClick();
                    //1+7 大展播中庭教室
                    switchToLayoutAt(ConfLayoutWithRole.tile8MetrialMainClassAttendee6Layout, current);
                    break;
                default:
                    break;
            }
            priorityRefreshPending = true;
        }
    };

    /**
     * Switches between automatic and manual directing. backButton's click handler runs before the
     * early-return toasts, so the panel is handled even when the mode does not change.
     */
    private View.OnClickListener directorModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.auto_director_layout:
                    backButton.callOnClick();
                    //自动填充，设置按钮模式
                    if (isScenarioActive()) {
                        WidgetUtil.showToast("当前已经是自动导播状态");
                        return;
                    }
                    // Automatic mode starts ConfScenario.current and then leaves swap mode, so
                    // leftover swap picks do not act on the scenario's layout.
                    WidgetUtil.showToast("已经切换到自动导播状态");
                    //自动填充
                    switchToScenario(ConfScenario.current);
                    //退出画面交换模式
                    exitSwapMode();
                    break;

                case R.id.manual_director_layout:
                    backButton.callOnClick();
                    //手动模式
                    if (!isScenarioActive()) {
                        WidgetUtil.showToast("当前已经是手动导播状态");
                        return;
                    }
                    // Manual mode stops the running scenario. The current layout is left as it is,
                    // and swap mode is cleared.
                    stopScenario();
                    WidgetUtil.showToast("已经切换到手动导播状态");
                    exitSwapMode();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Watches conference events. Attendance changes switch to and from an attendance layout, and
     * every event re-applies the rule that only the chairman sees the function panels.
     */
    private MHWatch4Conf.ConfWatcher confWatcher2 = new MHWatch4Conf.SimpleConfWatcher() {

        @Override
        public void onEvent(@NonNull IMHConference conf,@NonNull MHWatch4Conf.TAKE_ATTENDANCE_CHANGED event) {

            // A non-null takeAttendance means attendance is active. The first participant chosen
            // by the mainTalkingClassroomLayout role selection is then laid out alone, so that
            // selection must not be empty here.
            if(conf.getTakeAttendance()!=null){

                //课堂模式
                //进入考勤之后设置为考勤布局

                ConfLayoutWithRole confLayoutWithRole = ConfLayoutWithRole.mainTalkingClassroomLayout;
                IMHParticipant attendanceParticipant =(IMHParticipant) confLayoutWithRole.selectParticipants(conf, new ArrayList<>(conf.getParticipants())).get(0);
                layoutSingleParticipant(attendanceParticipant,false);

            } else {
                //退出考勤布局之后恢复之前的布局

                //1.关闭详情页
                if(mainFragment.detailPanel!=null){
                    // The detail panel is dismissed before the saved layout is restored.
                    mainFragment.detailPanel.dismiss();
                }

                //2.恢复之前的布局
                restoreSavedLayout();
            }
        }

        @Override
        public boolean onAnyEvent(@NonNull IMHConference conf,@NonNull WatchEvent event) {

            // Skipped while the local participant, the chairman or functionLayout is null.
            // Otherwise the panels are shown only when the chairman's member id equals the local
            // member id. Since this runs on any event, the panels follow chairman changes.
            if(conf.getMyself()!=null&&conf.getChairman()!=null&&functionLayout!=null){
                if(conf.getChairman().getMemberId()!=conf.getMyself().getMemberId()){
                    functionLayout.setVisibility(View.GONE);
                } else {
                    functionLayout.setVisibility(View.VISIBLE);
                }
            }

            return super.onAnyEvent(conf, event);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every call below, because those calls use the panel and label fields
        // that snapshotCallbacks assigns.
        snapshotCallbacks();
        // courseMode is set before the first panel refresh.
        courseMode = true;
        // Shows the panel that matches the starting flags, which is the simple panel since
        // simpleDirectorMode starts true.
        muteIfAudioConf();
        refreshSpeakModeViews();
        onRecordStateChanged();
        // Guide conferences get their echo-cancellation and QoS changes here. onDestroy undoes
        // them through setupMemberClickListeners.
        initConferenceState();
        // Registered after the views exist, so onAnyEvent finds functionLayout bound. onDestroy
        // calls confWatcher2.removeAll.
        conference.addConfWatcher(confWatcher2);

        //如果当前为课堂，按照之前的默认主讲人布局
        if(conference.isCourseConf()){
            // Only course conferences get the default-role layout when the activity is created.
            layoutDefaultRole(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without mainFragment there is nothing to show, so the activity finishes.
        if (mainFragment == null) {
            finish();
        } else {
            mainFragment.onShow();
            // previewAdjusted is used up once. It makes the next resume refresh the member views
            // directly instead of scheduling a refresh.
            if (previewAdjusted) {
                previewAdjusted = false;
                mainFragment.refreshMemberViews();
            } else {
                scheduleRefresh();
            }

        }
    }

    /**
     * After the superclass refresh, makes sure the main lecturer is unmuted unless the mode is
     * free speech. If the lecturer is not yet a known member, it queries by user id and unmutes
     * when the reply arrives. The mainLecturer field is assigned both here and in that callback.
     */
    @Override
    protected void refreshMembers(@Nullable IMHParticipant participant){
        MxLog.info("participantInConfEvent---");
        super.refreshMembers(participant);

        if (speakMode == LayoutDirectorBaseActivity. SpeakMode.FREE_SPEAK) {
            return;
        }

        //获取主讲老师
        mainLecturer = conference.getMemberByUserId(group.getMainLecturerId());
        // Null means the lecturer was not found among the conference members by user id, so
        // contact details are fetched from the group's lecturer id.
        if (mainLecturer == null) {

            List<MHIContact> contacts = new ArrayList<>();

            //添加主讲老师
            contacts.add(ContactUtil.getContactById(group.getMainLecturerId()));

            // The default main screen id is parsed with Long.valueOf. It is added to the query
            // only when it has no member or has a non-positive member id.
            if(!StringUtil.isEmpty( conference.getDefaultMainScreen())){
                //添加默认主讲人
                IMHParticipant defaultMainScreen = conference.getMemberByUserId(Long.valueOf(conference.getDefaultMainScreen()));
                if(defaultMainScreen==null||defaultMainScreen.getMemberId()<=0){
                    contacts.add(ContactUtil.getContactById(Long.valueOf(conference.getDefaultMainScreen())));
                }
            }

            //查询成员信息
            MHCore.getInstance().
                    getConferenceService().
                    queryParticipantsByUid(conference, contacts, false,
                            new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
                                @Override
                                public void onSuccess(@Nullable List<IMHParticipant> result) {
                                    // Only the entry whose contact id equals the lecturer id is
                                    // used from the result. Other entries, such as the default
                                    // main screen, are not acted on here.
                                    if (result == null) {
                                        return;
                                    }

                                    //设置主讲老师
                                    for (IMHParticipant participant : result) {
                                        if (participant != null && participant.getContactId() == group.getMainLecturerId()) {
                                            mainLecturer = participant;
                                            conferenceModel.muteParticipant(mainLecturer, false);
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {

                                }
                            });
        } else{
            MxLog.info("participantInConfEvent---mMainLecturer.isInConf()="+mainLecturer.isInConf());
            // A lecturer that is known but not in the conference is left as is. The next refresh
            // tries again.
            if(mainLecturer.isInConf()){
                conferenceModel.muteParticipant(mainLecturer, false);
        }}



    }

    /**
     * Applies the panel state to the seven panels, then the guide-conference and delay-entry
     * rules. In simple mode exactly one of the five simple-mode panels is made visible, by the
     * flag priority. In senior mode the else branch changes only the simple panel, the senior
     * panel and the frame-combination panel.
     */
    private void muteIfAudioConf() {
        if (simpleDirectorMode) {

            // The order of this else-if chain is the flag priority. For example, liveShareShown
            // and speakModeShown both true shows the live-share panel.
            if(liveShareShown){
                directorFunctionSimpleView.setVisibility(View.GONE);
                directorFunctionView.setVisibility(View.GONE);
                frameCombinaFunctionView.setVisibility(View.GONE);
                liveStartOrShareView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
                lessonIdShareView.setVisibility(View.GONE);
                speakModelView.setVisibility(View.GONE);
            }else if(moreShown) {
                directorFunctionSimpleView.setVisibility(View.GONE);
                directorFunctionView.setVisibility(View.GONE);
                frameCombinaFunctionView.setVisibility(View.GONE);
                liveStartOrShareView.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
                lessonIdShareView.setVisibility(View.GONE);
                speakModelView.setVisibility(View.GONE);
            } else if(lessonIdShown) {
                directorFunctionSimpleView.setVisibility(View.GONE);
                directorFunctionView.setVisibility(View.GONE);
                frameCombinaFunctionView.setVisibility(View.GONE);
                liveStartOrShareView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                lessonIdShareView.setVisibility(View.VISIBLE);
                speakModelView.setVisibility(View.GONE);

            } else if(speakModeShown) {
                directorFunctionSimpleView.setVisibility(View.GONE);
                directorFunctionView.setVisibility(View.GONE);
                frameCombinaFunctionView.setVisibility(View.GONE);
                liveStartOrShareView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                lessonIdShareView.setVisibility(View.GONE);
                speakModelView.setVisibility(View.VISIBLE);
            } else {
                directorFunctionSimpleView.setVisibility(View.VISIBLE);
                directorFunctionView.setVisibility(View.GONE);
                frameCombinaFunctionView.setVisibility(View.GONE);
                liveStartOrShareView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                lessonIdShareView.setVisibility(View.GONE);
                speakModelView.setVisibility(View.GONE);
            }
        } else {
            if (!combineMode) {
                directorFunctionSimpleView.setVisibility(View.GONE);
                directorFunctionView.setVisibility(View.VISIBLE);
                frameCombinaFunctionView.setVisibility(View.GONE);

            } else {
                directorFunctionSimpleView.setVisibility(View.GONE);
                directorFunctionView.setVisibility(View.GONE);
                frameCombinaFunctionView.setVisibility(View.VISIBLE);
            }}

        // In guide conferences the lesson-ID entry is replaced by the guide toggle. Its label
        // names the mode a tap would switch to: manual while automatic guiding is on, and the
        // reverse.
        if(conference!=null&&conference.isGuide()){
            moreView.findViewById(R.id.lesson_id_btn).setVisibility(View.GONE);
            lessonGuideBtn.setVisibility(View.VISIBLE);
            if(conference.isAutoGuide()){
                lessonGuideBtn.setText("手动导播");
            } else{
                lessonGuideBtn.setText("自动导播");
            }
        } else {
            moreView.findViewById(R.id.lesson_id_btn).setVisibility(View.VISIBLE);
            lessonGuideBtn.setVisibility(View.GONE);
        }
        // Runs after every panel change, so the delay entry follows the QR layout's visibility as
        // of the latest refresh. The showLiveScreenCaseDelay preference must also be on.
        WidgetUtil.setVisibleOrGone(liveStartOrShareView.findViewById(R.id.layout_offset),MHAppPreference.getInstance().showLiveScreenCaseDelay.get()&&liveQrCodeLayout.getVisibility()==View.VISIBLE);

    }

    /**
     * Changes the Linphone core's audio settings only in guide conferences.
     */
    private void initConferenceState() {

        if(conference!=null&&conference.isGuide()){
            MxLog.info();
            // getLc can return null, so each use is guarded. The preference value for echo
            // cancellation is applied first and then replaced with false, so the result is echo
            // cancellation and QoS adjustment both off.
            LinphoneCore lc = LinphoneManager.getLc();
            if (lc != null)
                lc.enableEchoCancellation(MHLinphonePreference.getInstance().AEC_MODE.get(true));
            //关闭回声抵消
            if (lc != null) {
                lc.enableEchoCancellation(false);
                lc.enableQosAdjust(false);
            }
        }
    }

    /**
     * Puts the core's audio settings back from preferences: echo cancellation from AEC_MODE, and
     * QoS adjustment from qosSwitch. onDestroy calls it to reverse initConferenceState.
     */
    private void setupMemberClickListeners() {
        //恢复回声抵消设置
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.enableEchoCancellation(MHLinphonePreference.getInstance().AEC_MODE.get(true));
            if (MHAppPreference.getInstance().qosSwitch.get()) {
                lc.enableQosAdjust(true);
            } else {
                lc.enableQosAdjust(false);
            }
        }
    }

    private void refreshSpeakModeViews() {
        // Each button is selected only when speakMode equals its mode. The status label shows the
        // control and free texts for those two modes, and the director-area text for any other
        // value, null included.
        directorAreaSpeakBtn.setSelected(speakMode== LayoutDirectorBaseActivity. SpeakMode.DIRECTOR_AREA_SPEAK);
        controlSpeakBtn.setSelected(speakMode== LayoutDirectorBaseActivity. SpeakMode.CONTROL_SPEAK);
        freeSpeakBtn.setSelected(speakMode== LayoutDirectorBaseActivity. SpeakMode.FREE_SPEAK);

        //设置状态
        if(speakMode==LayoutDirectorBaseActivity.SpeakMode.CONTROL_SPEAK) {
            speakStatusTv.setText("控制发言");
        } else if(speakMode==LayoutDirectorBaseActivity.SpeakMode.FREE_SPEAK) {
            speakStatusTv.setText("自由发言");
        } else {
            speakStatusTv.setText("导播区发言");
        }
    }

    /**
     * 处理{@link MHMemberCommonView.SingleClickEvent}
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHMemberCommonView.SingleClickEvent event) {
        // Single click on a member view. In swap mode it collects picks and swaps on the second.
        // In combine mode it places a preview member into the chosen preset. Otherwise it enters
        // swap mode with this view as the first pick. Events without a participant, or from views
        // that are not VISIBLE, are ignored.
        if (event == null) {
            return;
        }
        IMHMemberView view = event.view;
        if (view.getParticipant() == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any accepted single click marks the layout as changed by the user.
        if(conference!=null){
            conference.setUserChangeLayout(true);
        }

        IMHParticipant participant = view.getParticipant();
        MxLog.info("单击事件: " + participant.getName());

        if (swapModeView.isSelected()) {
            // Only the first two picks are swapped. The simulated click that follows leaves swap
            // mode, which clears swapInfos and removes member focus.
            swapInfos.add(new SwapMemberViewInfo(event.position, event.view));
            //是否选择了2个view
            if (swapInfos.size() >= 2) {
                //重置画面状态
                resetLayoutState();

                //交换画面，最多支持2个成员交换
                swapMemberViews(swapInfos.get(0), swapInfos.get(1));

                //退出画面交换模式
                swapModeView.callOnClick();
                // Cancels the timeout posted when swap mode was entered by a click, so it cannot
                // reset the finished swap.
                getProgressHandler().removeCallbacks(resetTask);
            } else {
                //获取焦点
                View sourceView = (View) view;
                sourceView.setFocusableInTouchMode(true);
                sourceView.requestFocus();
            }
            // Runs after the first pick too. In director-area mode it re-applies the mute set for
            // the members now on screen.
            onLayoutRefreshed();
        } else if (combineMode) {
            // pendingReset is set only by the frame-combination preset buttons, so a member cannot
            // be placed before a preset is picked.
            if (!pendingReset) {
                WidgetUtil.showToast("请先选择组合画面预定布局");
                return;
            }
            // Members already on screen are refused, so only preview members can be added to the
            // combination.
            if (getDisplayedContactIds().contains(participant.getContactId())) {
                WidgetUtil.showToast("请在预览区选择成员");
                return;
            }

            resetLayoutState();
            // The window count is captured before assignLayoutForParticipant runs. Example: if the
            // current type has 2 windows and the returned type has 3, reserveSlots gets 1 and the
            // participant is assigned again into the larger layout.
            int prevWinCount = layoutType.getWinCount();
            IMHConference.LayoutType type = assignLayoutForParticipant(participant);
            // A null type means no layout fits. The member range is then re-queried with -1, -1
            // and the layout is left unchanged.
            if (type == null) {
                queryParticipantsRange(-1, -1);
            } else {
                reserveSlots(type.getWinCount() - prevWinCount);
                assignLayoutForParticipant(participant);
                switchLayoutType(type, true);
            }

        } else {
            // Entering swap mode by a plain click starts with this view as the first pick.
            swapModeView.setSelected(true);
            swapInfos.clear();
            WidgetUtil.showToast("已经进入画面交换模式");

            swapInfos.add(new SwapMemberViewInfo(event.position, event.view));
            //获取焦点
            View sourceView = (View) view;
            sourceView.setFocusableInTouchMode(true);
            sourceView.requestFocus();
            // resetTask fires after 3000 ms unless a second pick completes the swap first, which
            // removes it.
            getProgressHandler().postDelayed(resetTask, 3000);
        }
    }


    /**
     * 处理{@link MHMemberCommonView.DoubleClickEvent}
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHMemberCommonView.DoubleClickEvent event) {
        // Double click lays out the clicked member in a larger view. It is refused while in swap
        // or combine mode, so it cannot mix with a half-finished pick.
        if (event == null) {
            return;
        }
        IMHMemberView view = event.view;
        if (view.getParticipant() == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        IMHParticipant participant = view.getParticipant();
        MxLog.info("双击事件: " + participant.getName());
        if (swapModeView.isSelected()) {
            WidgetUtil.showToast("当前处于画面交换模式下");
            return;
        }
        if (combineMode) {
            WidgetUtil.showToast("当前处于组合布局模式下");
            return;
        }
        // priorityDoubleClicked is set before the layout calls below run.
        priorityDoubleClicked = true;
        List<IMHParticipant> mutedAudioParticipants = new ArrayList<>();

        // Matching is by user id for the lecturer and the local user, but by reference for the PPT
        // presenter. Any of the three gets a single full layout with the lecturer and the local
        // participant kept audible.
        if (StringUtil.isEqual(participant.getUserId(), String.valueOf(group.getMainLecturerId())) || StringUtil.isEqual(participant.getUserId(), ContactUtil.getMyIdString()) || conference.getPptShower() == participant) {
            //主讲老师或课件演示者，大画面显示
            layoutSingleParticipant(participant, true);
            mutedAudioParticipants.add(conference.getMemberByUserId(group.getMainLecturerId()));
            mutedAudioParticipants.add(conference.getMyself());
        } else {
            //布局双画面后也不禁音
            List<IMHParticipant> participants = new ArrayList<>();
            // Any other member goes into a two-window PIP with the lecturer, and that member joins
            // the lecturer and the local participant in the audible set.
            participants.add(conference.getMemberByUserId(group.getMainLecturerId()));
            participants.add(participant);
            layoutParticipantsPip2(participants,true);
            mutedAudioParticipants.add(conference.getMemberByUserId(group.getMainLecturerId()));
            mutedAudioParticipants.add(conference.getMyself());
            mutedAudioParticipants.add(participant);
        }

        //如果当前是控制发言,就需要修改禁言
        if (speakMode== LayoutDirectorBaseActivity. SpeakMode.CONTROL_SPEAK && mutedAudioParticipants.size() > 0) {
            // Only control-speech mode turns the audible set into a mute-everyone-else call. Other
            // modes leave mutes unchanged.
            MHCore.getInstance().
                    getConferenceService().muteAllExceptConfMember(conference, mutedAudioParticipants, null);
        }
    }


    /**
     * 查询当前直播二维码以及开播状态
     */
    protected void queryLiveQrInfo() {
        // Asks the device for its QR code and live state, keyed by conference id. With no device
        // id, nothing is sent and the panel keeps its last state.
        long modelId = getModelId();
        if (modelId > 0) {

            Set<String> userIds = Collections.singleton(String.valueOf(modelId));

            HashMap<String, String> m = new HashMap<>();
            m.put("conf_id", conference.getId());
            MHCore.getInstance().getPushService().sendMessageToMembers(IMHPushService.P2PMessage.MX_CONF_REQUIRE_LIVE_QR_INFO, userIds, m);
        }
    }

    /**
     * 查询直播盒子的二维码以及开播状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LiveQRInfoHandlerMessage message) {
        // clearProgress runs before any check, so even a null or unusable reply removes the
        // start-live progress.
        getProgressHandler().clearProgress();
        if (message == null) {
            return;
        }
        if (newStartLiveView == null || liveQrCodeLayout ==null) {
            return;
        }

        // "noconf" means the device is not in the conference, so live is shown as off. The status
        // tests ignore case, and a null status matches neither.
        if ("noconf".equalsIgnoreCase(message.status)) {
            WidgetUtil.showToast("直播终端没有入会");
            newStartLiveView.setSelected(false);
            liveQrCodeLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // For "ok", only a liveState of "living" shows the QR code. Any other state shows live as
        // off. Statuses other than "noconf" and "ok" leave the panel unchanged.
        if ("ok".equalsIgnoreCase(message.status)) {
            if ("living".equalsIgnoreCase(message.liveState)) {
                newStartLiveView.setSelected(true);
                liveQrCodeLayout.setVisibility(View.VISIBLE);
                generateQrCodeAndShow(message.qrCode, liveQrCodeIv);
            } else {
                newStartLiveView.setSelected(false);
                liveQrCodeLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }


    }


    /**
     * Asks the server to flip between guide and auto-guide scenes. The button text changes only
     * after success, so on failure it still names the mode the next tap would try.
     */
    private void toggleGuideMode() {
        if (conference == null) {
            WidgetUtil.showToast("会议数据异常，操作失败");
            return;
        }

        // The target scene is the opposite of the current isAutoGuide value, chosen once before
        // the request and reused in the callback.
        final String scene = conference.isAutoGuide() ? IMHConference.ConfScenes.GUIDE.getValue() : IMHConference.ConfScenes.AUTO_GUIDE.getValue();

        MHCore.getInstance().getConferenceService().requestUpdateGinfo(conference, null, scene, 3, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                super.onSuccess();
                if(StringUtil.isEqual(scene,IMHConference.ConfScenes.AUTO_GUIDE.getValue())){

                    lessonGuideBtn.setText("手动导播");
                } else {
                    lessonGuideBtn.setText("自动导播");

                }
            }

            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                WidgetUtil.showToast("操作失败" + code);
            }
        });
    }

    /**
     * Turns control mode on, and when that succeeds unmutes the main lecturer, the local
     * participant and the in-conference members on screen, up to six members in total.
     */
    @Override
    protected void onBeforeLayoutHook() {
        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();

        conferenceService.setControlMode(conference, true,new CallbackX<Object, RequestSetControlMode.FailureRsp>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                super.onSuccess(data);
                Set<IMHParticipant> participants = new HashSet<>();
                participants.add(conference.getMemberByUserId(group.getMainLecturerId()));
                participants.add(conference.getMyself());
                // The displayed list is read inside the callback, so it reflects the screen when
                // the server answers, not when the hook was called.
                List<IMHParticipant> previewParticipants = mainFragment.getDisplayedParticipants();
                for (IMHParticipant participant : previewParticipants) {
                    if (participant == null || !participant.isInConf()) {
                        continue;
                    }
                    // Example: with a distinct lecturer and local participant (size 2) and
                    // displayed [A, null, B, C, D, E], A to D are added to reach 6, the null entry
                    // is skipped and E is left out.
                    if (participants.size() < 6) {
                        MxLog.info("participant.getName()---=" + participant.getName());
                        participants.add(participant);
                    }
                }
                conferenceService.muteConfMembers(conference, participants, false, null);
            }
        });

    }

    /**
     * Pushes the group info once sharing is enabled. It stops with a toast when no network is
     * available, and the success toast reads the share id from the activity's group field.
     */
    private void shareGroupId(@NonNull MHIGroup group) {
        if (!MHNetworkUtil.isNetworkAvailable(MHAppRuntimeInfo.getApplication())) {
            WidgetUtil.showToast("网络不可用");
            return;
        }
        MHCore.getInstance().getGroupService().updateGroupInfo(group, new MHOperationCallback.SimpleCallback(){

            @Override
            public void onSuccess() {
                WidgetUtil.showToast("成功分享ID:"+EduLayoutDirectorBaseActivity.this.group.getShareId());
            }

            @Override
            public void onFailure(int errorCode) {

                WidgetUtil.showToast("获取shareID失败" );
            }
        });
    }

    /**
     * Maps isRecording and isLiving to each button's text, selection and icon. Live and record
     * share the stop icon, while each has its own start icon.
     */
    @Override
    protected void onRecordStateChanged() {
        if (isRecording) {
            directorStartRecordTv.setSelected(true);
            directorStartRecordTv.setText("停止录制");
            recordIv.setImageResource(R.drawable.director_stop_live_or_record_bg_selector);
        } else {
            directorStartRecordTv.setSelected(false);
            directorStartRecordTv.setText("开始录制");
            recordIv.setImageResource(R.drawable.record_bg_selector);
        }
        if (isLiving) {
            directorStartLiveTv.setSelected(true);
            directorStartLiveTv.setText("停止直播");
            liveIv.setImageResource(R.drawable.director_stop_live_or_record_bg_selector);
        } else {
            directorStartLiveTv.setSelected(false);
            directorStartLiveTv.setText("开始直播");
            liveIv.setImageResource(R.drawable.director_live_bg_selector);
        }
    }

    /**
     * Handles a web start-live command. It only ever starts live: if already living it just shows
     * a toast, otherwise it runs liveLayout's click handler, which flips isLiving to true and
     * sends livingControl.
     */
    void onWebStartLive() {
        if (isLiving) {
            WidgetUtil.showToast("web下发直播指令，当前已经直播");
            return;
        }
        //通过直播按钮开启直播
        if (liveLayout != null) {
            // The toast is shown only when liveLayout exists, so without it the command does
            // nothing.
            liveLayout.callOnClick();
            WidgetUtil.showToast("web下发直播指令");
        }
    }

    /**
     * Inflates the four scene views off the main thread with no parent. Each callback stores its
     * view in the cache field, so a callback that finishes after showSceneView has already
     * inflated its own copy replaces the cached one.
     */
    void preInflateItems() {
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(MHAppRuntimeInfo.getApplication());
        inflater.inflate(R.layout.director_common_schedule_scene_item, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                commonScheduleSceneView = view;
            }
        });
        inflater.inflate(R.layout.director_content_item, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                directorContentView = view;
            }
        });
        inflater.inflate(R.layout.director_exchange_layout_item, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                directorExchangeLayoutView = view;
            }
        });

        inflater.inflate(R.layout.director_more_item, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                directorMoreView = view;
            }
        });
    }

    //显示场景视图
    private void showSceneView(int visibility, String title) {
        // Opens the function panel with the scene that matches the title by string equality
        // against the resources. A title with no match leaves the container empty. Each scene view
        // is cached after first use, and its listeners are bound again on every open, which only
        // replaces the same listeners.
        WidgetUtil.setVisibleOrGone(functionPanelLayout, visibility == View.VISIBLE);
        WidgetUtil.setVisibleOrGone(transparentLayout, visibility == View.VISIBLE);
        functionTitleTv.setText(title);
        // Every open clears the container before adding. A cached scene view is then no longer a
        // child here, and addView would throw for a view that still had a parent.
        functionContainerLayout.removeAllViews();
        View sceneView = null;
        if (getString(R.string.director_commom_schedule_scene).equals(title)) {
            if (commonScheduleSceneView == null) {
                sceneView = LayoutInflater.from(MHAppRuntimeInfo.getApplication()).inflate(R.layout.director_common_schedule_scene_item, null);
                commonScheduleSceneView = sceneView;
            } else {
                sceneView = commonScheduleSceneView;
            }

            // The twelve scene buttons all go to largeScreenListener, which tells them apart by
            // id.
            sceneView.findViewById(R.id.lecture_single_large_screen_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.material_single_large_screen_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.remote_terminal_in_large_screen_2_pip_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.metrial_in_large_screen_2_pip_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.metrial_in_large_screen_surround_3_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.lecture_in_large_screen_surround_3_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.metrial_in_large_screen_surround_4_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.lecture_in_large_screen_surround_4_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.lecture_in_large_screen_surround_6_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.metrial_in_large_screen_surround_6_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.lecture_in_large_screen_surround_8_layout).setOnClickListener(largeScreenListener);
            sceneView.findViewById(R.id.metrial_in_large_screen_surround_8_layout).setOnClickListener(largeScreenListener);
        } else if (getString(R.string.director).equals(title)) {

            if (directorContentView == null) {
                sceneView = LayoutInflater.from(MHAppRuntimeInfo.getApplication()).inflate(R.layout.director_content_item, null);
                directorContentView = sceneView;
            } else {
                sceneView = directorContentView;
            }
            View autoButton=sceneView.findViewById(R.id.auto_director_layout);
            autoButton.setOnClickListener(directorModeListener);
            View manualButton= sceneView.findViewById(R.id.manual_director_layout);
            manualButton.setOnClickListener(directorModeListener);

            // The two director mode buttons mirror isScenarioActive() each time the panel opens.
            autoButton. setSelected(isScenarioActive());
            // Both buttons are re-marked each open, so the selection matches isScenarioActive even
            // if the scenario changed while the panel was closed.
            manualButton.setSelected(!isScenarioActive());
        } else if (getString(R.string.director_exchange_layout).equals(title)) {

            if (directorExchangeLayoutView == null) {
                sceneView = LayoutInflater.from(MHAppRuntimeInfo.getApplication()).inflate(R.layout.director_exchange_layout_item, null);
                directorExchangeLayoutView = sceneView;
            } else {
                sceneView = directorExchangeLayoutView;
            }
            sceneView.findViewById(R.id.single_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id._2_pip_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id._1_add_2_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id._1_add_3_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id._1_add_5_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id._1_add_7_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id.pip_layout).setOnClickListener(exchangeLayoutListener);
            sceneView.findViewById(R.id._9_sourround_layout).setOnClickListener(exchangeLayoutListener);

        } else if (getString(R.string.director_more).equals(title)) {
            if (directorMoreView == null) {
                sceneView = LayoutInflater.from(MHAppRuntimeInfo.getApplication()).inflate(R.layout.director_more_item, null);
                directorMoreView = sceneView;
            } else {
                sceneView = directorMoreView;
            }

            // The sync row is re-marked from autoSyncDirector each open, after autoSyncListener
            // may have flipped it.
            View syncDirectorView =sceneView.findViewById(R.id.auto_sync_director_layout);
            syncDirectorView.setOnClickListener(autoSyncListener);
            syncDirectorView.setSelected(autoSyncDirector);
        }

        // sceneView stays null only when no title matched.
        if (sceneView != null) {
            functionContainerLayout.addView(sceneView);
        }
    }

    @Override
    protected synchronized void onParticipantsChanged(){
        IMHConferenceService service = MHCore.getInstance().getConferenceService();
        MxLog.info("被同步布局的成员：全场控");
        // Pushes the current layout type and the displayed participants to the conference in one
        // call. The -1 target goes with the log line's whole-venue label, and the remaining flags
        // are passed in order as given.
        service.syncScreenLayout(conference, -1, getLayoutType(),true, IMHConference.PollType.TYPE_NO, mainFragment.getDisplayedParticipants(), null, null, true, true, false, false, false, null);

    }

    /**
     * Runs only in director-area mode. It mutes everyone but the lecturer and the local
     * participant, then unmutes the on-screen members, capped at six in total.
     */
    @Override
    protected void onLayoutRefreshed() {
        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
        //如果当前是导播区发言，需要设置预览成员可以说话
        if(speakMode == LayoutDirectorBaseActivity. SpeakMode.DIRECTOR_AREA_SPEAK){
            // Unlike onBeforeLayoutHook, the displayed list is taken before the request, so the
            // unmute set matches the screen at the time of the refresh.
            final List<IMHParticipant> participants = mainFragment.getDisplayedParticipants();

            //全员禁言+口播人员发言
            Set<IMHParticipant> members = new HashSet<>();
            members.add(conference.getMemberByUserId(group.getMainLecturerId()));
            members.add(conference.getMyself());
            conferenceService.muteAllExceptConfMember(conference, new ArrayList<>(members), new CallbackX<Object, RequestMuteMember.FailureRsp>() {
                @Override
                protected void onSuccess(Object o) {
                    for (IMHParticipant participant : participants) {
                        if (participant == null || !participant.isInConf()) {
                            continue;
                        }
                        // The same cap of six as in onBeforeLayoutHook. With the lecturer and the
                        // local participant distinct, at most four members on screen are added.
                        if (members.size() < 6) {
                            MxLog.info("participant.getName()---=" + participant.getName() + "  participant---=" + participant);
                            members.add(participant);
                        }
                    }
                    conferenceService.muteConfMembers(conference, members, false, null);
                }
            });



        }
    }

    /**
     * PPT共享事件
     *
     * @param messageEventPPTShared PPT共享事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventPPTShared messageEventPPTShared) {
        // Only the shared state triggers a reload and a refresh. When sharing stops, this handler
        // does nothing.
        if (conference.isPPTShared()) {
            //演示PPT 文本消息
            conferenceInfoModel.reloadParticipants();
            scheduleRefresh();
        }
    }

    /**
     * 发送直播和录制控制命令给盒子
     */
    void sendLiveOrRecordControl(String controlType) {
        // The payload always carries both flags as "1" or "0", so callers set isLiving or
        // isRecording before calling. Example: live on, record off and "livingControl" send
        // isRecording "0", isLiving "1".
        HashMap<String, String> params = new HashMap<>(1);

        params.put("isRecording", isRecording?"1":"0");
        params.put("isLiving", isLiving?"1":"0");
        params.put("controlType", controlType);
        // recordStyle is copied from recordStoreLoc without a check, and a HashMap also accepts a
        // null value.
        params.put("recordStyle", recordStoreLoc);

        // With no device id, nothing is sent, but the caller's UI and flags have already changed.
        long modelId = getModelId();
        if (modelId > 0) {
            Set<String> userIds = Collections.singleton(String.valueOf(modelId));
            MHCore.getInstance().
                    getPushService().
                    sendMessageToMembers(IMHPushService.P2PMessage.MX_BOX_NOTIFY_MAINCLASS_LIVE_OR_RECORD_CONTROL, userIds, params);
        }
    }

    @Override
    protected void onDestroy() {
        // The watcher is cleared before super.onDestroy, so conference events stop reaching views
        // of a finishing activity.
        confWatcher2.removeAll();
        // Restores the core audio settings that initConferenceState changed in guide conferences.
        setupMemberClickListeners();
        super.onDestroy();
    }
}
