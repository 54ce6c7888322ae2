/*
 * Shows the week's lessons in a grid and opens a lesson's details on click. navigateUp loads the
 * schedule on a background thread, stores the built lessons in the MHLessonManager instance, then
 * either fills the grid focused on the lesson chosen by findCurrentLessonIndex or shows the empty
 * layout. It reruns on each resume, on group conference start and end, and on a tap of
 * mLessonLayout. Clicks read lessons from the manager by grid position, and the selection listener
 * restyles the old and new cells. App builds also run a delayed permission check through the
 * dispatcher.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.lesson.MxLessonListAdapter;
import cn.com.dormetra.ui.widget.LessonGridView;
import cn.com.dormetra.ui.widget.MarqueeTextView;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MHLessonManager;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.lesson.GetPrimaryScheduleService;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.lesson.LessonCallBack;
import com.telvilix.mhsdk.lesson.LessonCourseInfo4;
import com.telvilix.mhsdk.lesson.TimeTableInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * Function:   显示本周课程
 */
@RuntimePermissions
public class EduLessonCourseActivity extends BaseActivity {
    @BindView(R.id.mx_lesson_gridview)
    LessonGridView lessonGridView;

    @BindView(R.id.mx_lesson_list_relativeLayout)
    RelativeLayout mx_all_lesson_layout;

    @BindView(R.id.mx_lesson_no_lesson)
    RelativeLayout mx_no_lesson_layout;

    @BindView(R.id.mx_session_ll_lession)
    ViewGroup mLessonLayout;

    @BindView(R.id.session_list_name_tv)
    TextView session_list_name_tv;

    @BindView(R.id.mx_session_ll_lession_tv)
    TextView mx_session_ll_lession_tv;

    @BindView(R.id.mx_lesson_week00)
    TextView mx_lesson_week00;

    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;

    /**
     * Holds the lesson list that the click listener indexes by grid position; navigateUp replaces
     * its contents on every successful load.
     */
    protected MHLessonManager lessonManager;

    private AlertDialog permissionDialog;
    /**
     * Reset and recounted on each permission result; once it reaches the number of requested
     * permissions, the denied dialog is dismissed.
     */
    int grantedPermissionCount;

    /**
     * Created anew on each non-empty load and null until then, so the lesson-state event handler
     * does nothing before the first load.
     */
    protected MxLessonListAdapter lessonAdapter;
    /**
     * Taken from MHCore when the activity is constructed; this same instance registers the watcher
     * in onCreate and unregisters it in onDestroy.
     */
    protected IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();

    /**
     * Used as the prefix of the toast shown when a clicked lesson has no course id.
     */
    protected String courseName = "课程";
    /*上课下课表述默认是上课*/
    protected String classLabel = "上课";
    /**
     * Passed unchanged to loadSchedule on every load.
     */
    protected int scheduleMode = 0;

    @Override
    public int getResID() {
        return R.layout.mx_layout_lesson_course;
    }

    @Override
    protected void initSystemBar() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the listeners below are attached to them.
        ButterKnife.bind(this);
        MHAppRuntimeInfo.setBusinessName(MHAppRuntimeInfo.BusinessType.BusinessType_EDU.getValue());
        lessonGridView.setOnItemClickListener(lessonClickListener);
        lessonGridView.setOnItemSelectedListener(lessonSelectedListener);

        lessonManager = MHLessonManager.getInstance();

        mLessonLayout.setOnClickListener(refreshClickListener);

        //设置头部标题
        session_list_name_tv.setText("会议");
        // Balanced by unregisterWatcher in onDestroy; each conference start or end reloads the
        // timetable.
        conferenceService.registerWatcher(conferenceWatcher);
    }


    @Override
    public void initLayout() {
        super.initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conferenceService != null) {
            conferenceService.unregisterWatcher(conferenceWatcher);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the timetable each time the screen returns to the foreground.
        navigateUp();

        if (MHConstants.isApp()) {
            // The permission check runs one second after resume on the main thread; when all three
            // permissions are already held, it goes straight to onPermissionGranted without a
            // system prompt.
            ThreadUtil.postMainDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    EduLessonCourseActivityPermissionsDispatcher.requestPermissionsWithCheck(EduLessonCourseActivity.this);
                }
            });
        }
    }

    @OnClick(R.id.bt_logout)
    void onClickLogout() {
        logout();
    }

    /**
     * 退出当前账号
     */
    private void logout() {
        PhoneCallApplication.logout();
        MxNotification.clearAllNotifications();
        finish();
    }


    /**
     * Both callbacks only log the ids and reload; which conference started or ended does not
     * change what is loaded.
     */
    IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String confId, String groupId) {
            MxLog.info(confId, groupId);
            navigateUp();
        }

        @Override
        public void onGroupConferenceEnd(String confId, String groupId) {
            MxLog.info(confId, groupId);
            navigateUp();
        }
    };

    protected void navigateUp() {
        // The empty-state layout is hidden first, so an earlier empty result is not shown during
        // the new load; the grid layout keeps its old contents until the callback decides.
        mx_no_lesson_layout.setVisibility(View.GONE);

        progress_bar.setVisibility(View.VISIBLE);
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                GetPrimaryScheduleService.getInstance().loadSchedule(scheduleMode, new LessonCallBack() {
                    @Override
                    public void onSuccess(TimeTableInfo timeTableInfo, LessonCourseInfo4 lessonCourseInfo4, String timetableId, String schoolId) {
                        MxLog.info("--->> XYZ  schoolUUID :" + schoolId);
                        // The school id from the callback is stored as the manager's term id,
                        // alongside the timetable id.
                        lessonManager.setLessonTimetableId(timetableId);
                        lessonManager.setLessonTermId(schoolId);

                        final List<LessonBean> lessons = lessonManager.buildLessons(timeTableInfo, lessonCourseInfo4, timetableId);
                        // Stored before the emptiness check, so the manager always holds the
                        // latest result that the click listener indexes.
                        lessonManager.setLessons(lessons);
                        if (lessons != null && lessons.size() > 0) {
                            // The same list goes to the adapter and the manager, which keeps grid
                            // positions and click lookups aligned.
                            int currentIndex = findCurrentLessonIndex(lessons);

                            lessonAdapter = new MxLessonListAdapter(EduLessonCourseActivity.this, lessons, currentIndex);
                            lessonGridView.setAdapter(lessonAdapter);

                            lessonGridView.requestFocus();
                            lessonGridView.setSelection(currentIndex);

                            mx_all_lesson_layout.setVisibility(View.VISIBLE);//展示课表
                        } else {
                            mx_no_lesson_layout.setVisibility(View.VISIBLE);
                            mx_all_lesson_layout.setVisibility(View.GONE);
                        }
                        progress_bar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String errorInfo) {
                        // A failure looks the same as a successful load with no lessons: the
                        // empty-state layout is shown and the grid is hidden.
                        mx_no_lesson_layout.setVisibility(View.VISIBLE);
                        mx_all_lesson_layout.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Returns the grid index to preselect. The first lesson flagged current or upcoming wins
     * outright; otherwise the lesson with the smallest key still ahead this week is chosen. If no
     * lesson qualifies, 1 is returned. Lessons without a course name, begin time or weekday never
     * become candidates.
     */
    protected int findCurrentLessonIndex(List<LessonBean> lessons) {
        Calendar cal = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7; this remaps to Monday 1 through Sunday 7
        // before comparing with each lesson's weekday, e.g. Sunday 1 becomes 7 and Wednesday 4
        // becomes 3.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == 1) {
            day = 7;
        } else {
            day = day - 1;
        }
        // -1 means no candidate key is recorded yet; keys come only from same-day or later
        // weekdays, so they are never negative.
        long minLesson = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.CHINA);
        int currentIndex = 1;
        for (int i = 0; i < lessons.size(); i++) {
            LessonBean lesson1 = lessons.get(i);
            if (lesson1.isCurrent() || lesson1.isUpcoming()) {
                currentIndex = i;
                break;
            }

            MxLog.info("EduLessonCourseActivity", "lessionBean : ", lesson1.toString());

            if (TextUtils.isEmpty(lesson1.getCourseName()))
                continue;
            if (StringUtil.isEmpty(lesson1.getBeginTime()))
                continue;
            if (StringUtil.isEmpty(lesson1.getWeekDay()))
                continue;
            // The weekday text is parsed as a number; non-numeric text throws
            // NumberFormatException.
            int ld = Long.valueOf(lesson1.getWeekDay()).intValue();
            String lessonNow = lesson1.getBeginTime();
            lessonNow = lessonNow.replace(":", "");
            // the key is the day offset followed by the HHmm start time
            if (day == ld) {
                // Same-day lessons whose start has passed are skipped by comparing HHmm as
                // numbers, e.g. a 09:30 lesson (930) at 14:05 (1405).
                if (Long.valueOf(lessonNow) < Long.valueOf(sdf.format(new Date()))) {
                    continue;
                }
                if (minLesson == -1) {
                    // ld - day is an int joined to a String, so on the same day offset 0 and
                    // "0930" give "00930", i.e. 930.
                    minLesson = Long.valueOf(ld - day + lessonNow);
                    currentIndex = i;
                } else {
                    // A larger key is skipped, but an equal key falls through and replaces the
                    // candidate, so among ties the last lesson in the list wins.
                    if (Long.valueOf(ld - day + lessonNow) - minLesson > 0) {
                        continue;
                    }
                    minLesson = Long.valueOf(ld - day + lessonNow);
                    currentIndex = i;
                }

            } else {
                // The same weekday is handled above, so this skips only earlier weekdays;
                // later-day lessons are not checked against the current time.
                if (ld <= day) {
                    continue;
                }
                if (minLesson == -1) {
                    // Example: on Monday (1), a Wednesday (3) 08:00 lesson gives "2" + "0800" =
                    // 20800, beating a Thursday 07:00 lesson at 30700 but losing to any lesson
                    // still ahead today, whose key is just its HHmm.
                    minLesson = Long.valueOf(ld - day + lessonNow);
                    currentIndex = i;
                } else {
                    if (Long.valueOf(ld - day + lessonNow) - minLesson > 0) {
                        continue;
                    }
                    minLesson = Long.valueOf(ld - day + lessonNow);
                    currentIndex = i;
                }
            }

        }
        return currentIndex;
    }

    protected View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            navigateUp();
        }
    };

    protected AdapterView.OnItemClickListener lessonClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows and null entries are ignored.
            if (lessonManager.getLessons().size() > 0) {
                LessonBean lesson = lessonManager.getLessons().get(position);
                if (null == lesson) return;
                if (lesson.isHeader()) return;
                MxLog.info("当前点击的position " + position + "名字：" + lesson.getCourseName());

                // A lesson with no course id only gets a toast; otherwise its course id goes to
                // LessonDetailActivity under the extra key "uniquerId".
                if (StringUtil.isEmpty(lesson.getCourseId())) {
                    WidgetUtil.showToast(courseName + "尚未安排");
                } else {
                    Intent lessonDetailIntent = new Intent(EduLessonCourseActivity.this, LessonDetailActivity.class);
                    lessonDetailIntent.putExtra("uniquerId", lesson.getCourseId());
                    startActivity(lessonDetailIntent);
                }
            }
        }
    };


    /**
     * Remembers the last selected cell and position, so the previous cell's marquee and colour can
     * be reset when the selection moves.
     */
    protected AdapterView.OnItemSelectedListener lessonSelectedListener = new AdapterView.OnItemSelectedListener() {
        private View lastSelectedView;
        // Starts at 0, so the first callback looks up lesson 0 as the previous one; no restore
        // happens then because lastSelectedView is still null.
        private int lastSelectedPosition = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int viewId, long position) {
            MxLog.debug("当前positon：" + viewId);

            LessonBean lastSelectLesson = lessonAdapter.getLesson(lastSelectedPosition);
            // The restore runs only when the selection moved, a previous view exists, and the
            // adapter has a lesson at the old position.
            if (lastSelectedPosition != viewId
                    && lastSelectedView != null
                    && lastSelectLesson != null) {
                //恢复上一个选中的item
                MxLog.debug("lastSelectView不为空，上一次的值：" + lastSelectedPosition);
                final MarqueeTextView marqueeText = ((MarqueeTextView) lastSelectedView.findViewById(R.id.tv_lesson_item_text));

                // The old cell goes back to end-ellipsized text, and both the row and its text
                // lose their selected and focusable state, which stops the marquee.
                marqueeText.setEllipsize(TextUtils.TruncateAt.END);
                lastSelectedView.setSelected(false);
                lastSelectedView.setFocusable(false);
                marqueeText.setSelected(false);
                marqueeText.setFocusable(false);

                // The restored text colour is chosen by project type.
                if (MHAppRuntimeInfo.isDjProject()) {
                    if (!lastSelectLesson.isHeader()
                            && !TextUtils.isEmpty(lastSelectLesson.getCourseName())) {
                        if (StringUtil.isEqual("未安排", lastSelectLesson.getCourseName())) {
                            marqueeText.setTextColor(Color.parseColor("#95CEFF"));
                        } else {
                            marqueeText.setTextColor(Color.parseColor("#95CEFF"));
                        }
                    } else {
                        marqueeText.setTextColor(Color.parseColor("#95CEFF"));
                    }
                } else {
                    if (!StringUtil.isEqual("未安排", lastSelectLesson.getCourseName())) {
                        if (lessonManager.isLessonUpcoming(lastSelectLesson)) {
                            marqueeText.setTextColor(Color.parseColor("#9B9B9B"));
                        } else {
                            marqueeText.setTextColor(Color.parseColor("#9B9B9B"));
                        }
                    } else {
                        marqueeText.setTextColor(Color.parseColor("#9B9B9B"));
                    }
                }

            }
            //做新选中的item的显示处理
            {
                if (view != null) {
                    MarqueeTextView currenton = ((MarqueeTextView) view.findViewById(R.id.tv_lesson_item_text));
                    String currentTxt = currenton.getText().toString();

                    // Only a view that reports itself selected is highlighted. Text of three or
                    // more characters scrolls, and -1 repeats the marquee without limit; shorter
                    // text only changes colour.
                    if (view.isSelected()) {
                        if (!TextUtils.isEmpty(currentTxt) && currentTxt.length() >= 3) {
                            currenton.setSelected(true);
                            currenton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            currenton.setMarqueeRepeatLimit(-1);
                        }
                        currenton.setTextColor(Color.parseColor("#FF6A00"));
                    }
                }
            }

            // Recorded even when view is null; the next restore is then skipped because
            // lastSelectedView is null.
            lastSelectedPosition = viewId;
            lastSelectedView = view;


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Once the listener is detached, later selections are not styled until a listener is
            // set again, which in this class happens only in onCreate.
            parent.setOnItemSelectedListener(null);
            lastSelectedPosition = 0;
        }
    };

    /**
     * Delivered on the main thread; redraws the current adapter so lesson state changes show
     * without reloading the schedule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHLessonManager.LessonStateChange event) {
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Non-app builds return before super or the dispatcher runs, so no permission handler is
        // reached.
        if (!MHConstants.isApp()) return; // 非App项目

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The dispatcher acts only on request code 1, the code it uses when requesting.
        EduLessonCourseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

        // grantResults is indexed in step with permissions. A CAMERA entry reloads the Linphone
        // core's video devices whether or not it was granted, but only when a core exists.
        grantedPermissionCount = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissionCount++;
            }

            if (StringUtil.isEqual(permissions[i], android.Manifest.permission.CAMERA)) {
                //重新调起自己的相机...
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.reloadVideoDevices();
                }
            }
        }

        // Dismisses the denied dialog once every requested permission came back granted, e.g. 3 of
        // 3.
        if (grantedPermissionCount >= permissions.length && null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            grantedPermissionCount = 0;
        }
    }

    @OnPermissionDenied
    void onPermissionDenied() {
        MxLog.info("onPermissionDenied");
        showPermissionDeniedDialog();
    }

    @OnNeverAskAgain
    void handlePermissionNeverAskAgain() {
        // The first never-ask-again result after install, or any result on releases before Android
        // M, only clears the first-install flag and shows no dialog; later results show the denied
        // dialog.
        if (MHAppPreference.getInstance().firstInstall.get()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MHAppPreference.getInstance().firstInstall.setAndCommit(false);
            return;
        }
        MxLog.info("onPermissionNeverAskAgain");
        showPermissionDeniedDialog();
    }

    private void showPermissionDeniedDialog() {
        if (!MHConstants.isApp()) return; // 非App项目

        // Keeps a second dialog from stacking when another denial arrives while one is showing.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        String title = "权限不足";
        String message = "相机，录音或存储等必要权限被禁用，程序将无法正常使用。请您前往授权后返回";
        permissionDialog = DialogUtil.showMessageDialog(this, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The button opens the system app-details settings page for this package, where
                // the permissions can be granted.
                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                final Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Called by the dispatcher when all permissions are held or newly granted; its body is empty.
     */
    @NeedsPermission
    void onPermissionGranted() {

    }
}
