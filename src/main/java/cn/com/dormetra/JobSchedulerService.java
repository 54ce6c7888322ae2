package cn.com.dormetra;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.MxLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    int notificationId = 19;

    @Override
    public void onCreate() {
        super.onCreate();
        startKeepAlive();
    }

    public void startKeepAlive()
    {
        try
        {
            // Job id 1 is fixed, so scheduling again replaces the earlier job and does not add a
            // second one.
            JobInfo.Builder builder = new JobInfo.Builder(1,new ComponentName(getPackageName(),JobSchedulerService.class.getName()));
            // Period 1800000 ms is 30 minutes.
            builder.setPeriodic(1800000);// 定时时间
            // A persisted job needs the RECEIVE_BOOT_COMPLETED permission, or schedule throws; the
            // catch below logs that and goes on.
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Foreground starts only on API 26 or higher, with channel "19" taken from notificationId.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setSmallIcon(R.drawable.logo);
            mBuilder.setContentText(getString(com.telvilix.mhapp.R.string.app_name) + "正在运行");
            mBuilder.setShowWhen(false);
            if (Build.VERSION.SDK_INT >= 26) {
                mBuilder.setChannelId("" + notificationId);
            }
            startForeground(notificationId, mBuilder.build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        MxLog.info("JobSheduler try to keep alive");
        // Returning false marks the job done at once; the run itself only logs.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
