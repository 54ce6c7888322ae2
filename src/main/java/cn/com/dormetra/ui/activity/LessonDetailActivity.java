/*
 * Lists the lessons of one course and starts a lesson conference from the chosen row. The list
 * comes from the static map LessonCourseInfo4.lessonsByCourse. A row click and the adapter's
 * startLesson callback share one two-second click guard, and both lead to enterLesson, which asks
 * GetPrimaryScheduleService for the course config. handleCourseConfig copies that config's
 * settings into fields, optionally asks for confirmation, and then startConference has
 * MHLessonManager create the conference. setConference attaches confWatcher, which reads those
 * fields when the conference connects, so they must be set before that event.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.lesson.MxLessonDetailActivityAdapter;
import cn.com.dormetra.ui.widget.MyListView;
import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHLessonManager;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.lesson.GetPrimaryScheduleService;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.lesson.LessonCourseConfig;
import com.telvilix.mhsdk.lesson.LessonCourseInfo4;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.List;

/**
 * Lists the lessons stored under the "uniquerId" extra and starts a lesson conference, then hands
 * its settings to EduLayoutDirectorActivity (EduInstructActivity for a non-interactive lesson).
 */
public class LessonDetailActivity extends BaseActivity implements MxLessonDetailActivityAdapter.StartLessonInterface {

    /**
     * Wording inserted into the service request, toasts, the dialog's confirm button and the error
     * text; the fields are protected and non-final, so a subclass may assign other values.
     */
    protected String lessonLabel = "课程";
    protected String classLabel = "上课";
    protected int selectedIndex = 0;
    /**
     * Elapsed-realtime of the last accepted click, where 0 means none yet; shared by
     * itemClickListener and startLesson.
     */
    private long lastClickTime = 0;
    @BindView(R.id.lessonConfListView)
    MyListView lessonConfListView;
    @BindView(R.id.iv_lesson_detail_down)
    ImageView iv_lesson_detail_down;
    @BindView(R.id.rl_lesson_layout)
    RelativeLayout rl_lesson_layout;

    private MxLessonDetailActivityAdapter adapter;
    private MHLessonManager lessonManager;
    @Nullable
    private IMHConference conference;

    /**
     * These fields, down to recordScreen, are copied from the course config in handleCourseConfig
     * (bussinessId in startConference) and are only read when confWatcher builds its intent.
     */
    private boolean recording;
    private boolean living;
    private String recordStoreLoc;
    private boolean instructCourse;
    private String bussinessId;
    private String courseId;
    private String coverInfoJson;
    private String speakStyle;
    private String recordScreen;
    /**
     * Key into LessonCourseInfo4.lessonsByCourse, taken from the "uniquerId" extra.
     */
    private String lessonUniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        lessonUniqueId = getIntent().getStringExtra("uniquerId");
        // Shared manager instance; startConference uses it to create the lesson conference.
        lessonManager = MHLessonManager.getInstance();
        navigateUp();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int getResID() {
        return R.layout.mx_layout_lesson_detail;
    }


    private void navigateUp() {
        // A missing key or an empty list returns before the adapter and listeners are set, leaving
        // the list empty and unclickable.
        List<LessonBean> lessonBeanList = LessonCourseInfo4.lessonsByCourse.get(lessonUniqueId);
        if (lessonBeanList == null) {
            MxLog.info("lessonBeanList");
            return;
        }

        if (lessonBeanList.size() <= 0) {
            MxLog.info("lessonBeanList.size() <= 0");
            return;
        }

        //根据课程的数量动态调整背景的高度和背景图片
        ViewGroup.LayoutParams layoutParams = rl_lesson_layout.getLayoutParams();
        // One lesson gets a 330 dp panel with the small background; two or more lessons get 525 dp
        // with the large one.
        if (lessonBeanList.size() == 1) {
            layoutParams.height = DensityUtil.dp2px(330);
            rl_lesson_layout.setBackgroundResource(R.drawable.mx_layout_lesson_bg_small);
        } else {
            layoutParams.height = DensityUtil.dp2px(525);
            rl_lesson_layout.setBackgroundResource(R.drawable.mx_layout_lesson_bg);
        }
        // Setting the params again makes the new height take effect.
        rl_lesson_layout.setLayoutParams(layoutParams);

        // Passing this as the StartLessonInterface routes the adapter's own start actions to
        // startLesson.
        adapter = new MxLessonDetailActivityAdapter(this, lessonBeanList, this);
        lessonConfListView.setAdapter(adapter);
        lessonConfListView.setOnItemClickListener(itemClickListener);
        lessonConfListView.setOnItemSelectedListener(onItemSelectedListener);

        // 如果课程数目不少于2，向下滚动的箭头就显示，否则隐藏
        if (lessonBeanList.size() >= 2) {
            iv_lesson_detail_down.setVisibility(View.VISIBLE);
        }else {
            iv_lesson_detail_down.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误信息，确认后关闭页面
     *
     * @param mErrorMessage
     */
    private void showErrorDialog(String mErrorMessage) {
        // Empty title; the page finishes only after the user confirms.
        DialogUtil.showMessageDialog(this, "", mErrorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * 点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //2秒内只处理一次点击
            if (0 != lastClickTime && SystemClock.elapsedRealtime() - lastClickTime <= 2000) {
                MxLog.info("2秒内只处理一次点击");
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (adapter != null) {
                LessonBean lessonBean = adapter.getLesson(position);
                if (lessonBean != null) {
                    enterLesson(lessonBean);
                }
            }


        }
    };

    /**
     * The first callback reports a failed start, and the second delivers the course config, which
     * may be null.
     */
    private void enterLesson(@NonNull LessonBean lessonBean) {
        GetPrimaryScheduleService.getInstance()
                .startLesson(lessonLabel, lessonBean
                        , new MHOperationCallback.ErrorMessageCallback() {
                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMessage) {
                                super.onFailure(errorCode, errorMessage);
                                // Code 10002 shows a dialog that closes the page on confirm; any
                                // other code only shows the message as a toast.
                                if (10002 == errorCode) {
                                    showErrorDialog(errorMessage);
                                } else {
                                    WidgetUtil.showToast(errorMessage);
                                }
                            }
                        }, new SundryUtil.IGenericCallback1<LessonCourseConfig>() {
                            @Override
                            public void onResult(LessonCourseConfig courseConfig) {
                                if (courseConfig == null) {
                                    WidgetUtil.showToast("获取" + lessonLabel + "详情失败");
                                } else {
                                    handleCourseConfig(courseConfig);
                                }

                            }
                        });

    }

    private void handleCourseConfig(@NonNull final LessonCourseConfig courseConfig) {
        final MHIGroup groupOfConf = courseConfig.getGroup();
        LessonBean bean = courseConfig.getBean();
        // Without a group or a lesson bean, no conference is started and nothing is stored in the
        // fields.
        if (groupOfConf == null || bean == null) {
            WidgetUtil.showToast(classLabel + "属性获取异常，无法发起业务");
            return;
        }

        // Empty when the bean lacks a begin time, closing time or weekday, so the dialog then
        // shows no time line.
        String msg = buildTimeText(courseConfig.getBean());

        String className = bean.getGroupName();
        StringBuilder showClassName = new StringBuilder();
        // Names longer than 12 characters are cut to 12 plus "..."; shorter names are shown in
        // full.
        if (!StringUtil.isEmpty(className) && className.length() > 12) {
            // substring(0, 12) keeps indices 0 to 11, so a 15-character name becomes its first 12
            // characters followed by "...".
            showClassName.append(className.substring(0, 12));
            showClassName.append("...");
        } else if (!StringUtil.isEmpty(className)) {
            showClassName.append(className);
        }

        // These assignments happen before startConference because confWatcher reads them when the
        // conference connects.
        courseId = bean.getCourseId();
        // The auto-record flag is stored as recording and the auto-live flag as living; both are
        // forwarded under those names.
        recording = courseConfig.isRecordAuto();
        living = courseConfig.isLiveAuto();
        coverInfoJson = courseConfig.getCoverParams();
        recordStoreLoc = courseConfig.getShared();
        instructCourse = courseConfig.isNonInteractive();
        speakStyle = courseConfig.getSpeakStyle();// 讲话模式
        recordScreen = courseConfig.getRecordResolution();// 录制分辨率

        // When MHAppRuntimeInfo.isMainDisplayed() is true the conference starts at once; otherwise
        // the user confirms in a dialog first.
        if (MHAppRuntimeInfo.isMainDisplayed()) {
            progressHandler.showProgressMessage("正在进入...");
            startConference(progressHandler, lessonLabel, classLabel, courseConfig);
        } else {

            // The title is the shortened class name and the message is the time text; "取消" closes
            // without action, the classLabel button starts the conference, and Color.WHITE is
            // passed as the last argument.
            DialogUtil.showAlertButtonsDialog(this
                    , showClassName.toString()
                    , msg
                    , "取消"
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
                    , classLabel
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressHandler.showProgressMessage("正在进入...");
                            startConference(progressHandler, lessonLabel, classLabel, courseConfig);
                        }
                    }
                    , Integer.valueOf(Color.WHITE));
        }


    }

    private void startConference(final ProgressHandler progressHandler
            , String label, String classLabel
            , LessonCourseConfig courseConfig) {
        // On failure the message is toasted and the progress cleared. On success only a non-null
        // conference is kept, and bussinessId is stored before setConference so the watcher finds
        // it when the conference connects.
        lessonManager.startLessonConference(progressHandler
                , label, classLabel, courseConfig
                , new MHOperationCallback.ErrorMessageCallback() {
                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage) {
                        super.onFailure(errorCode, errorMessage);
                        WidgetUtil.showToast(errorMessage);
                        progressHandler.clearProgress();
                    }
                }, new SundryUtil.IGenericCallback2<IMHConference, String>() {
                    @Override
                    public void onResult(IMHConference iMHConference, String mBussinessID) {
                        if (iMHConference != null) {
                            bussinessId = mBussinessID;
                            setConference(iMHConference);
                        }
                    }
                });
    }

    /**
     * Needs a non-null bean and returns "" if any of the three parts is empty. Example: weekday
     * "1", begin "08:00" and closing "09:30" give "时间: 星期一 08:00-09:30\n".
     */
    private String buildTimeText(LessonBean detailInfo) {
        String time = "";
        if (StringUtil.isEmpty(detailInfo.getBeginTime()) || StringUtil.isEmpty(detailInfo.getClosingTime())
                || StringUtil.isEmpty(detailInfo.getWeekDay())) {
            return time;
        }

        String day = toChineseWeekday(detailInfo.getWeekDay());

        time = "时间: 星期" + day + " "
                + detailInfo.getBeginTime() + "-" + detailInfo.getClosingTime() + "\n";
        return time;
    }

    /**
     * Maps "1" to "6" to the Chinese numerals and "7" to 天; any other value yields "", so the text
     * reads "星期" followed directly by a space. It is called only after buildTimeText has checked
     * the weekday with StringUtil.isEmpty.
     */
    private String toChineseWeekday(String day) {
        String chineseWeekday = "";
        switch (day) {
            case "1":
                chineseWeekday = "一";
                break;
            case "2":
                chineseWeekday = "二";
                break;
            case "3":
                chineseWeekday = "三";
                break;
            case "4":
                chineseWeekday = "四";
                break;
            case "5":
                chineseWeekday = "五";
                break;
            case "6":
                chineseWeekday = "六";
                break;
            case "7":
                chineseWeekday = "天";
                break;
            default:
                break;
        }
        return chineseWeekday;

    }


    //等待业务创建
    public void setConference(IMHConference conference) {
        MxLog.debug(conference);
        if (this.conference != conference) {
            if (this.conference != null)
                this.conference.removeWatcher(confWatcher);
            this.conference = conference;
            if (this.conference != null)
                this.conference.addConfWatcher(confWatcher);
        }
    }

    /**
     * Clears the progress and opens the director (or instruct) screen with the fields saved in
     * handleCourseConfig and startConference.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {

            progressHandler.clearProgress();
            // The receiving screens look values up by these exact keys, including spellings such
            // as "isRrecording" and "bussinessID".
            Intent intent = new Intent(LessonDetailActivity.this, instructCourse ? EduInstructActivity.class : EduLayoutDirectorActivity.class);
            intent.putExtra("conferenceId", conf.getId());
            intent.putExtra("bussinessID", bussinessId);
            intent.putExtra("courseID", courseId);
            intent.putExtra("isRrecording", recording);
            intent.putExtra("isLiving", living);
            intent.putExtra("recordStoreLoc", recordStoreLoc);
            intent.putExtra("coverInfoJson", coverInfoJson);
            intent.putExtra("mIsToInstructInterface", instructCourse);
            intent.putExtra("groupID", conf.getGroupId());
            intent.putExtra("mSpeakStyle", speakStyle);
            intent.putExtra("recordScreen", recordScreen);
            startActivity(intent);
            MxLog.info("mIsInstructCourse--" + instructCourse
                    + " mBussinessID--" + bussinessId
                    + " mCourseID--" + courseId
                    + " mIsRrecording--" + recording
                    + " mIsLiving--" + living
                    + " mRecordStoreLoc--" + recordStoreLoc
                    + " mCoverInfoJson=" + coverInfoJson);
        }
    };

    public AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Last highlighted row view, kept so the next selection can restore its text colours; null
        // until the first selection.
        View selView;


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Resets the previous row's eight labels to the normal colour before the new row gets
            // the highlight colour; every row layout must contain all eight ids, or findViewById
            // returns null and the cast call fails.
            if (selView != null) {

                ((TextView) selView.findViewById(R.id.tv_lesson_name)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_name_left)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_class)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_class_left)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_time)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_time_left)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_teacher)).setTextColor(Color.parseColor("#4A4A4A"));
                ((TextView) selView.findViewById(R.id.tv_lesson_teacher_left)).setTextColor(Color.parseColor("#4A4A4A"));


            }
            ((TextView) view.findViewById(R.id.tv_lesson_name)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_name_left)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_class)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_class_left)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_time)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_time_left)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_teacher)).setTextColor(Color.parseColor("#DF614C"));
            ((TextView) view.findViewById(R.id.tv_lesson_teacher_left)).setTextColor(Color.parseColor("#DF614C"));

            selView = view;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Same two-second guard as itemClickListener and sharing lastClickTime, so an accepted click
     * through either path blocks the other for 2 s.
     */
    @Override
    public void startLesson(int position) {
        //2秒内只处理一次点击
        if (0 != lastClickTime && SystemClock.elapsedRealtime() - lastClickTime <= 2000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (adapter != null) {
            LessonBean lessonBean = adapter.getLesson(position);
            if (lessonBean != null) {
                enterLesson(lessonBean);
            }
        }
    }
}
