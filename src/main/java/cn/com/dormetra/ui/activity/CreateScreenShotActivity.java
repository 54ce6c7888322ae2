/*
 * Lets the user set up a screenshot task for the conference whose id arrives in the "conferenceId"
 * intent extra. On creation it asks the server whether a task already exists and, if so, reveals a
 * panel with that task's folder and time points. The user picks capture times through a date-time
 * dialog, which are kept as epoch-second strings in timePoints. The user also picks an FTP server
 * from a list fetched on demand and enters a name and an optional description. The OK button
 * validates these and submits the task, and each server call goes through ScreenShotUtil with an
 * HttpJsonObjectCallback whose handlers update the views.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.quickaction.DateTimepickerDialog;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.screenshot.FtpBean;
import com.telvilix.mhsdk.screenshot.ScreenShotUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CreateScreenShotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Identifies the conference for the query, create and delete calls; it is read once from the
     * launching intent and is null if the extra is absent.
     */
    private String conferenceId;
    private Button screenTimeButton;
    private Button cleanTimeButton;
    private TextView screenShotText;
    private Button ftpButton;
    private TextView uploadAddText;
    private Button cancelButton;
    private Button okButton;
    private EditText describeEdit;
    private EditText confNameEdit;
    private LinearLayout hasShotLayout;
    private TextView hasShotText;
    private Button deleteButton;
    /**
     * Set only by the FTP dialog, as the chosen server's host and port joined by a colon;
     * createScreenShot refuses to submit while it is empty.
     */
    private String uploadAddress;
    /**
     * Readable list of the picked times shown in screenShotText, in pick order and separated by
     * spaces; null until the first pick.
     */
    private String selectedTimesText;
    /**
     * Picked capture times as epoch seconds in decimal strings; the same list serves the duplicate
     * check and is sent as the task's time list.
     */
    private List<String> timePoints;
    private List<String> ftpAddresses;
    private List<FtpBean> ftpServers;
    /**
     * Bean of the server chosen in the dialog, sent together with uploadAddress when the task is
     * created.
     */
    private FtpBean selectedFtp;

    @Override
    public int getResID() {
        return R.layout.layout_screen_shot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        conferenceId = intent.getStringExtra("conferenceId");
        screenTimeButton = (Button) findViewById(R.id.btn_screen_time);
        cleanTimeButton = (Button) findViewById(R.id.btn_clean_time);
        screenShotText = (TextView) findViewById(R.id.tv_screen_shot);
        ftpButton = (Button) findViewById(R.id.btn_select_ftp);
        uploadAddText = (TextView) findViewById(R.id.tv_select_upload_add);
        cancelButton = (Button) findViewById(R.id.btn_cancel_create_shot);
        okButton = (Button) findViewById(R.id.btn_ok_create_shot);
        describeEdit = (EditText) findViewById(R.id.et_add_describe);
        confNameEdit = (EditText) findViewById(R.id.et_add_conf_name);
        hasShotText = (TextView) findViewById(R.id.tv_has_screen_shoting);
        hasShotLayout = (LinearLayout) findViewById(R.id.ll_has_screen_shot);
        deleteButton = (Button) findViewById(R.id.btn_delete_shoting);
        screenTimeButton.setOnClickListener(this);
        cleanTimeButton.setOnClickListener(this);
        ftpButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Created before navigateUp and before any click can reach the picker or validation, so
        // neither of them sees a null list.
        timePoints = new ArrayList<>();
        navigateUp();
    }

    private void navigateUp() {
        // A ret of 0 is treated as "a task exists" and reveals the existing-task panel; any other
        // ret hides it.
        ScreenShotUtil.queryScreenShotTask(conferenceId, new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                int ret = GsonUtil.getInt(data, "ret", 0);
                if (ret == 0) {
                    hasShotLayout.setVisibility(View.VISIBLE);
                    hasShotText.setVisibility(View.VISIBLE);
                    JsonObject dataObject = GsonUtil.getJsonObject(data, "data");
                    String floderName = GsonUtil.getString(dataObject, "floderName");
                    GsonUtil.getString(dataObject, "confName");
                    GsonUtil.getString(dataObject, "creatorName");
                    formatTime(String.valueOf(GsonUtil.getLong(dataObject, "createTime", 0L)));
                    // Builds a two-line summary: the folder name, then each time point converted
                    // from epoch seconds by formatTime and prefixed with a space.
                    String timesText = "目录：" + floderName + "\n时间：";
                    JsonArray jsonArray = GsonUtil.getJsonArray(dataObject, "pointsInTime");
                    // A missing or empty pointsInTime array leaves the time line blank and skips
                    // the loop.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        Iterator<JsonElement> iterator = jsonArray.iterator();
                        while (iterator.hasNext()) {
                            JsonElement next = iterator.next();
                            String timeString = next.getAsString();
                            timesText = timesText + " " + formatTime(timeString);
                        }
                    }
                    hasShotText.setText(timesText);
                } else {
                    hasShotLayout.setVisibility(View.GONE);
                    hasShotText.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailure(int httpCode, @Nullable JsonObject data) {
                super.onFailure(httpCode, data);
            }
        });
    }

    /**
     * Opens the picker at the current time. The listener converts the chosen "yyyy-MM-dd HH:mm"
     * text to epoch seconds and appends it only if that value is not already in timePoints.
     * Picking the same minute twice therefore shows a toast and changes nothing.
     */
    private void showTimePicker() {
        DateTimepickerDialog dateTimepickerDialog = new DateTimepickerDialog(this, System.currentTimeMillis());
        dateTimepickerDialog.setOnDateTimeSetListener(new DateTimepickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DialogInterface dialog, String dateString) {
                if (dateString != null) {
                    long time = parseTimeToSeconds(dateString);
                    if (timePoints.contains(String.valueOf(time))) {
                        WidgetUtil.showToast("该时间点已经添加");
                        return;
                    }
                    if (selectedTimesText == null) {
                        selectedTimesText = dateString;
                    } else {
                        // The display text and timePoints grow together, so both keep the same
                        // pick order.
                        selectedTimesText = selectedTimesText + " " + dateString;
                    }
                    screenShotText.setText(selectedTimesText);
                    timePoints.add(String.valueOf(time));
                }
            }
        });
        dateTimepickerDialog.show();
    }

    /**
     * Empties timePoints in place and blanks the display, so createScreenShot again rejects
     * submission until a new time is picked.
     */
    private void clearTimes() {
        selectedTimesText = "";
        List<String> tempList = new ArrayList<>(timePoints);
        timePoints.removeAll(tempList);
        screenShotText.setText("");
    }


    /**
     * Parses at minute precision in the device's default time zone, then integer-divides the
     * milliseconds by 1000. For example, 1,500,000,000,000 ms becomes 1,500,000,000 s. It uses the
     * same pattern as formatTime, so a stored value formats back to the same text.
     */
    private long parseTimeToSeconds(String dateString) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date selectedDate = null;
        try {
            selectedDate = sf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return selectedDate.getTime() / 1000;
    }

    private void loadFtpServers() {

        // Fetches the server list on every tap of the FTP button and shows it as a choice list.
        // Names are added in ftpList order, so the tapped index "which" selects the matching bean.
        ScreenShotUtil.getFtpServers(new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                ftpServers = new ArrayList<>();
                // Recreated on each successful response, so names from an earlier tap do not pile
                // up in the dialog.
                ftpAddresses = new ArrayList<>();
                JsonObject dataObject = GsonUtil.getJsonObject(data, "data");
                JsonArray ftpservers = GsonUtil.getJsonArray(dataObject, "ftpservers");
                // Without an ftpservers array no dialog or toast appears; only a debug log records
                // it.
                if (ftpservers == null) {
                    MxLog.debug("ftpservers is null");
                    return;
                }
                final List<FtpBean> ftpList = MHConstants.gson.fromJson(ftpservers, new TypeToken<List<FtpBean>>() {
                }.getType());
                if (ftpList != null) {
                    for (FtpBean bean : ftpList) {
                        ftpAddresses.add(bean.getName());
                    }
                    android.app.AlertDialog.Builder builder = new MyAlertDialogBuilder(CreateScreenShotActivity.this);
                    builder.setTitle("选择一个地址");
                    builder.setItems(ftpAddresses.toArray(new String[ftpAddresses.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FtpBean ftpBean = ftpList.get(which);
                            selectedFtp = ftpBean;
                            // For example, host "h" with port 21 gives "h:21", which is then shown
                            // after the server name.
                            uploadAddress = ftpBean.getHost() + ":" + ftpBean.getPort();
                            uploadAddText.setText(ftpBean.getName() + " " + uploadAddress);
                        }
                    });
                    builder.show();
                } else {
                    MxLog.debug("服务器列表为空");
                }
            }

            @Override
            protected void onFailure(int httpCode, @Nullable JsonObject data) {
                super.onFailure(httpCode, data);
                WidgetUtil.showToast("获取上传地址失败");
            }
        });
    }

    /**
     * Checks, in order, that at least one time was picked, that a server was chosen and that a
     * file name was entered. The first failing check shows its toast and stops. The description
     * may be empty.
     */
    private void createScreenShot() {
        String describeText = describeEdit.getText().toString();
        String confNameText = confNameEdit.getText().toString();
        if (timePoints.size() <= 0) {
            WidgetUtil.showToast("请选择截图时间");
            return;
        }
        if (StringUtil.isEmpty(uploadAddress)) {
            WidgetUtil.showToast("请选择截图上传地址");
            return;
        }
        if (StringUtil.isEmpty(confNameText)) {
            WidgetUtil.showToast("请输入文件名称");
            return;
        }
        // On ret 0 the activity closes, 10001 and 10002 get their own toasts, and any other ret
        // leaves the screen open with no message.
        ScreenShotUtil.createScreenShotTask(conferenceId, confNameText, timePoints, uploadAddress, describeText, new ArrayList<>(), selectedFtp, new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                int ret = GsonUtil.getInt(data, "ret", 0);
                if (ret == 0) {
                    WidgetUtil.showToast("添加成功");
                    finish();
                } else if (ret == 10001) {
                    WidgetUtil.showToast("添加失败，已存在截图任务");
                } else if (ret == 10002) {
                    WidgetUtil.showToast("会议不存在");
                }
            }

            @Override
            protected void onFailure(int httpCode, @Nullable JsonObject data) {
                super.onFailure(httpCode, data);
                WidgetUtil.showToast("添加失败");
            }
        });
    }


    /**
     * A successful response hides the existing-task panel and shows a toast; this callback adds no
     * change on screen on failure.
     */
    private void deleteScreenShot() {
        ScreenShotUtil.deleteScreenShotTask(conferenceId, new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                hasShotLayout.setVisibility(View.GONE);
                hasShotText.setVisibility(View.GONE);
                WidgetUtil.showToast("删除成功");
            }

            @Override
            protected void onFailure(int httpCode, @Nullable JsonObject data) {
                super.onFailure(httpCode, data);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes each button registered in onCreate to its action; cancel just closes the
        // activity.
        switch (v.getId()){
            case R.id.btn_screen_time:
                showTimePicker();
                break;
            case R.id.btn_clean_time:
                clearTimes();
                break;
            case R.id.btn_select_ftp:
                loadFtpServers();
                break;
            case R.id.btn_cancel_create_shot:
                finish();
                break;
            case R.id.btn_ok_create_shot:
                createScreenShot();
                break;
            case R.id.btn_delete_shoting:
                deleteScreenShot();
                break;
            default:
                break;
        }
    }

    /**
     * Works in reverse of parseTimeToSeconds: it multiplies epoch seconds by 1000 for Date, so
     * "90" becomes 90000 ms, then formats as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    private static String formatTime(String timeString) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long timeLong = Long.parseLong(timeString) * 1000;
        String time = sf.format(new Date(timeLong));
        return time;
    }
}
